// Part of the stand-in DialectShow backend: the message centre (summary per kind, notices of likes,
// comments, shares and replies on the caller's things, system messages).
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.config.HttpConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Messages {
    private final State s;

    Messages(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_MYMESSAGELIST, this::summary);
        b.on(HttpConfig.GET_MYNOTICES, this::notices);
        b.on(HttpConfig.GET_SYSTEMMSGLIST, this::system);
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
            out.add(Backend.obj("type", 8, "count", sys.stream().filter(m -> m.date.compareTo(after) > 0).count(),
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
        return system(r.me()).stream().filter(m -> m.date.compareTo(after) > 0).map(m -> Backend.obj(
                "notice_id", String.valueOf(m.notice_id), "type", m.type, "title", m.title, "content", m.content,
                "url", m.url, "date", m.date.substring(0, 16))).collect(Collectors.toList());
    }
}
