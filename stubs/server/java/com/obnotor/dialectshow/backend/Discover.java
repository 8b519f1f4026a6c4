// Part of the stand-in DialectShow backend: the home page's banner ads and the hot search keywords
// (counted by Film/Search and Source/Search).
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.config.HttpConfig;

import java.util.Map;
import java.util.stream.Collectors;

final class Discover {
    private final State s;

    Discover(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_ADS, this::ads);
        b.on(HttpConfig.GET_HOT_KEYWORDS, this::hotKeywords);
    }

    /** The seeded ads whose film or source can still be opened. */
    private Object ads(Req r) {
        r.need("localCode");
        return s.ads.stream().filter(a -> a.type == 1 ? s.visible(r.user).anyMatch(f -> a.id.equals(String.valueOf(f.film_id)))
                : a.type != 2 || s.sources.containsKey(Long.parseLong(a.id)))
                .map(a -> Backend.obj("img_url", r.url(a.img), "url", r.url(a.url), "id", a.id, "type", a.type, "uid", a.uid))
                .collect(Collectors.toList());
    }

    /** The ten most searched keywords, most searched first. */
    private Object hotKeywords(Req r) {
        return s.hot.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(10)
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
