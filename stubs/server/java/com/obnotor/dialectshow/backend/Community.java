// Part of the stand-in DialectShow backend: the community board (list, posts with an attached film,
// post detail with replies) and the app's upgrade information.
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.backend.Backend.Fail;
import com.obnotor.dialectshow.config.HttpConfig;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

final class Community {
    private final State s;

    Community(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_COMMUNITY_LIST, this::list);
        b.on(HttpConfig.POST_COMMUNITY, this::post);
        b.on(HttpConfig.GET_COMMUNITY_DETAIL, this::detail);
        b.on(HttpConfig.UPGRADE_INFO, this::upgrade);
    }

    /** CommunityItems by page: pinned first, then newest. */
    private Object list(Req r) {
        return Backend.page(r, s.posts.values().stream().sorted(Comparator.comparingInt((State.Post p) -> p.is_top)
                .thenComparingLong(p -> p.topic_id).reversed()).collect(Collectors.toList())).stream().map(p -> item(r, p))
                .collect(Collectors.toList());
    }

    /** A post as CommunityItem. */
    private static Map<String, Object> item(Req r, State.Post p) {
        Map<String, Object> m = r.who(p.user_id);
        m.put("topic_id", String.valueOf(p.topic_id));
        m.put("title", p.title);
        m.put("content", p.content);
        m.put("date", p.date);
        m.put("comment_count", p.replies.size());
        m.put("is_top", p.is_top);
        m.put("file_list", p.file_list.stream().map(f -> Backend.obj("type", f.type, "url", f.url.contains("://") ? f.url : r.url(f.url),
                "title", f.title == null ? "" : f.title, "date", f.date == null ? "" : f.date)).collect(Collectors.toList()));
        return m;
    }

    /** A new post (postId "0") or an edit of one's own: title, text, images (URLs) and one visible film. */
    private Object post(Req r) {
        State.User me = r.me();
        State.Post p = r.id("postId", 0) == 0 ? new State.Post() : s.posts.get(r.id("postId"));
        if (p == null) throw new Fail(6001, "帖子不存在");
        if (p.topic_id != 0 && p.user_id != me.user_id) throw new Fail(6002, "这不是你的帖子");
        State.Film f = null;
        if (!r.str("filmId").isEmpty()) {
            long id = r.id("filmId");
            f = s.visible(me).filter(x -> x.film_id == id).findFirst().orElse(null);
            if (f == null || f.user_id != r.id("filmUserId", f.user_id)) throw new Fail(3001, "作品不存在或未公开");
        }
        String title = r.str("title").trim(), content = r.str("content").trim();
        if (title.isEmpty() && content.isEmpty() && f == null) throw new Fail(6003, "帖子内容不能为空");
        p.title = title;
        p.content = content;
        p.file_list.clear();
        for (String url : r.str("images").split(",")) {
            if (url.trim().isEmpty()) continue;
            State.PostFile img = new State.PostFile();
            img.type = 1;
            img.url = url.trim();
            p.file_list.add(img);
        }
        p.film_id = f == null ? 0 : f.film_id;
        p.film_user_id = f == null ? 0 : f.user_id;
        if (f != null) {
            State.PostFile film = new State.PostFile();
            film.type = 2;
            film.url = f.video;
            film.title = f.title;
            p.file_list.add(film);
        }
        if (p.topic_id == 0) {
            p.topic_id = s.next();
            p.user_id = me.user_id;
            p.date = State.now();
            s.posts.put(p.topic_id, p);
        }
        r.msg = "发布成功";
        return null;
    }

    /** A post (its author given as postUserId) with its film reference and replies (CommentItems). */
    private Object detail(Req r) {
        State.Post p = s.posts.get(r.id("postId"));
        if (p == null || p.user_id != r.id("postUserId", p.user_id)) throw new Fail(6001, "帖子不存在");
        Map<String, Object> m = item(r, p);
        m.put("film_id", p.film_id == 0 ? "" : String.valueOf(p.film_id));
        m.put("film_user_id", p.film_id == 0 ? "" : String.valueOf(p.film_user_id));
        m.put("replies", p.replies.stream().map(c -> {
            Map<String, Object> reply = r.who(c.user_id);
            reply.put("comment_id", String.valueOf(c.comment_id));
            reply.put("content", c.content);
            reply.put("date", c.date);
            reply.put("reply_user_name", "");
            reply.put("reply_content", "");
            return reply;
        }).collect(Collectors.toList()));
        return m;
    }

    /** VersionInfo: the latest version of the app. */
    private Object upgrade(Req r) {
        return s.app;
    }
}
