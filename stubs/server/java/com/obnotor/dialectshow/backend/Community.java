// Part of the stand-in DialectShow backend: the community board and the app's upgrade information.
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.config.HttpConfig;

import java.util.Comparator;
import java.util.Map;
import java.util.stream.Collectors;

final class Community {
    private final State s;

    Community(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_COMMUNITY_LIST, this::list);
        b.on(HttpConfig.UPGRADE_INFO, this::upgrade);
    }

    /** CommunityItems by page: pinned first, then newest. */
    private Object list(Req r) {
        return Backend.page(r, s.posts.values().stream().sorted(Comparator.comparingInt((State.Post p) -> p.is_top)
                .thenComparingLong(p -> p.topic_id).reversed()).collect(Collectors.toList())).stream().map(p -> {
            Map<String, Object> m = r.who(p.user_id);
            m.put("topic_id", String.valueOf(p.topic_id));
            m.put("title", p.title);
            m.put("content", p.content);
            m.put("date", p.date);
            m.put("comment_count", p.comment_count);
            m.put("is_top", p.is_top);
            m.put("file_list", p.file_list.stream().map(f -> Backend.obj("type", f.type, "url", r.url(f.url),
                    "title", f.title == null ? "" : f.title, "date", f.date == null ? "" : f.date)).collect(Collectors.toList()));
            return m;
        }).collect(Collectors.toList());
    }

    /** VersionInfo: the latest version of the app. */
    private Object upgrade(Req r) {
        return s.app;
    }
}
