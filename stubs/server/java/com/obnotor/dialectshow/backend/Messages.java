// Part of the stand-in DialectShow backend: the message centre (summary per kind, notices of likes,
// comments, shares and replies on the caller's things, system messages) and the co-op invitations
// (type-5 notices made by a dub upload with cooUserId: list, accept, delete).
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.backend.Backend.Fail;
import com.obnotor.dialectshow.config.HttpConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Messages {
    /** A subtitle line's speaker: "[王掌柜]…", "（王掌柜）…", "王掌柜》…" or "王掌柜：…". */
    private static final Pattern ROLE = Pattern.compile("^[\\[（]?([^\\[\\]（）》:：]+)[\\]）》:：]");
    private final State s;

    Messages(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_MYMESSAGELIST, this::summary);
        b.on(HttpConfig.GET_MYNOTICES, this::notices);
        b.on(HttpConfig.GET_SYSTEMMSGLIST, this::system);
        b.on(HttpConfig.GET_COOPER_INVITATIONS, this::invitations);
        b.on(HttpConfig.POST_COOPER_ACCEPT, this::accept);
        b.on(HttpConfig.POST_COOPER_DELETE, this::deleteInvitation);
    }

    /** MessageItems: per notice type its unread count and latest entry; type 8 counts system messages after `date`. */
    private Object summary(Req r) {
        State.User me = r.me();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int type = 1; type <= 5; type++) {
            int t = type;
            List<State.Notice> list = s.notices.values().stream().filter(n -> n.user_id == me.user_id && n.type == t)
                    .sorted(Comparator.comparingLong((State.Notice n) -> n.notice_id).reversed()).collect(Collectors.toList());
            if (list.isEmpty()) continue;
            State.Notice last = list.get(0);
            out.add(Backend.obj("type", t, "count", list.stream().filter(n -> !n.read).count(),
                    "content", s.user(last.from_user_id).user_name + "：" + last.content, "date", last.date.substring(0, 16)));
        }
        List<State.SysMsg> sys = system(me);
        if (!sys.isEmpty()) {
            String after = r.str("date");
            out.add(Backend.obj("type", 8, "count", sys.stream().filter(m -> m.date.substring(0, 16).compareTo(after) > 0).count(),
                    "content", sys.get(0).title, "date", sys.get(0).date.substring(0, 16)));
        }
        return out;
    }

    /** CompositeItems of one type, by the noticeId cursor; the ones listed count as read. */
    private Object notices(Req r) {
        State.User me = r.me();
        int type = r.num("type", 1);
        return Backend.cursor(r, "noticeId", s.notices.values().stream().filter(n -> n.user_id == me.user_id && n.type == type)
                .collect(Collectors.toList()), n -> n.notice_id).stream().map(n -> {
            n.read = true;
            Map<String, Object> m = r.who(n.from_user_id);
            m.put("notice_id", String.valueOf(n.notice_id));
            m.put("content", n.content);
            m.put("date", n.date.substring(0, 16));
            m.put("object_id", String.valueOf(n.object_id));
            m.put("object_user_id", String.valueOf(n.object_user_id));
            return m;
        }).collect(Collectors.toList());
    }

    private List<State.SysMsg> system(State.User me) {
        return s.system.values().stream().filter(m -> m.user_id == 0 || m.user_id == me.user_id)
                .sorted(Comparator.comparingLong((State.SysMsg m) -> m.notice_id).reversed()).collect(Collectors.toList());
    }

    /** All system messages for the caller (after `date` when given), newest first, in one answer. */
    private Object system(Req r) {
        String after = r.str("date");
        return system(r.me()).stream().filter(m -> m.date.substring(0, 16).compareTo(after) > 0).map(m -> Backend.obj(
                "notice_id", String.valueOf(m.notice_id), "type", m.type, "title", m.title, "content", m.content,
                "url", m.url, "date", m.date.substring(0, 16))).collect(Collectors.toList());
    }

    /**
     * CooperInviterItems by page, newest first; status 2 once the source is deleted (deleting the inviter's take
     * removes its notices). Listed ones count as read.
     */
    private Object invitations(Req r) {
        State.User me = r.me();
        return Backend.page(r, s.notices.values().stream().filter(n -> n.user_id == me.user_id && n.type == 5)
                .sorted(Comparator.comparingLong((State.Notice n) -> n.notice_id).reversed()).collect(Collectors.toList())).stream().map(n -> {
            n.read = true;
            State.Film f = s.films.get(n.object_id);
            State.Source x = s.sources.get(f.source_id);
            Map<String, Object> m = r.who(n.from_user_id);
            m.put("notice_id", String.valueOf(n.notice_id));
            m.put("date", n.date.substring(0, 16));
            m.put("content", n.content);
            m.put("status", x == null ? 2 : n.status);
            m.put("source_info", Backend.obj("source_id", String.valueOf(f.source_id), "source_user_id", String.valueOf(f.source_user_id),
                    "title", x == null ? "" : x.title, "img_url", x == null ? "" : r.url(x.img), "video_time", f.video_time, "gender", 0,
                    "use_count", s.films.values().stream().filter(y -> y.source_id == f.source_id).count()));
            return m;
        }).collect(Collectors.toList());
    }

    private State.Notice invitation(Req r) {
        State.Notice n = s.notices.get(r.id("noticeId"));
        if (n == null || n.type != 5 || n.user_id != r.me().user_id) throw new Fail(5001, "邀请不存在");
        return n;
    }

    /** The co-op is the inviter's take: its id, the other role of the source for the invitee, and the take's audio. */
    private Object accept(Req r) throws IOException {
        State.Notice n = invitation(r);
        State.Film f = s.films.get(n.object_id);
        State.Source x = s.sources.get(f.source_id);
        if (x == null) throw new Fail(5002, "合作已取消");
        if (n.status != 0) throw new Fail(5003, "已经接受过该邀请");
        String mine = f.roles.stream().filter(o -> o.user_id == n.from_user_id).map(o -> o.role).findFirst().orElse(""), other = "";
        for (String line : x.srt == null ? List.<String>of() : Files.readAllLines(s.root.resolve("files").resolve(x.srt))) {
            Matcher m = ROLE.matcher(line.trim());
            if (other.isEmpty() && !line.contains("-->") && m.find() && !m.group(1).trim().equals(mine)) other = m.group(1).trim();
        }
        n.status = 1;
        r.msg = "已接受邀请";
        return Backend.obj("coo_id", String.valueOf(f.film_id), "rec_role", other, "audio_url", r.url(f.dub));
    }

    private Object deleteInvitation(Req r) {
        s.notices.remove(invitation(r).notice_id);
        r.msg = "删除成功";
        return null;
    }
}
