// Part of the stand-in DialectShow backend: its state, in memory, seeded from the data folder.
// The data folder is copied into the working folder at start; files/ there is what /files/ serves.
// Seed accounts (all with password "abc123", stored as its MD5): 13800138000 (user 1001),
// 13800138001 (1002, stored in upper-case hex), 13800138002 (1003, refuses co-op invitations).
// 13800138003 (1004, 东城区) and 13800138004 (1005, 徐汇区) are the authors of more films for the home feeds.
package com.obnotor.dialectshow.backend;

import com.google.gson.reflect.TypeToken;
import com.obnotor.dialectshow.backend.Backend.Fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

final class State {
    static final class User {
        long user_id;
        String phone, password, user_name, user_head, token;
        String latitude = "", longitude = "", local_code = "";
        int coopera_right;
        List<Long> follows = new ArrayList<>();
        /** "<login type>:<account id>" of a QQ (1), Sina (2) or WeChat (3) sign-in user; the push kinds switched off. */
        String oauth = "";
        Set<Integer> push_off = new HashSet<>();
    }

    /** An SMS code: for registration (type ""), "reset" or "bind"; sent at (ms). */
    static final class Sms {
        String code, type;
        long sent;
    }

    static final class Source {
        long source_id, user_id;
        String title, time, video, img, srt, audio, video_scale, video_time;
        String srt_id = "0", audio_id = "0";
    }

    static final class Film {
        long film_id, user_id, source_id, source_user_id;
        String title, time, local_code, video, img, video_scale, video_time, dub;
        int play_count, share_count, privacy;
        List<Long> likes = new ArrayList<>();
        List<Role> roles = new ArrayList<>();
    }

    static final class Role {
        String role;
        long user_id;
    }

    static final class Comment {
        long comment_id, film_id, user_id, reply_comment_id;
        String content, date;
    }

    /** To user_id, from from_user_id; type 1 like, 2 comment, 3 share, 4 post reply, 5 co-op invitation. */
    static final class Notice {
        long notice_id, user_id, from_user_id, object_id, object_user_id;
        int type;
        String content, date;
        boolean read;
        /** A co-op invitation's state: 0 open, 1 accepted. */
        int status;
    }

    /** A system message to user_id (0 = everyone). */
    static final class SysMsg {
        long notice_id, user_id;
        int type;
        String title, content, url, date;
    }

    /** A community post; film_id/film_user_id name the attached film (0 = none). */
    static final class Post {
        long topic_id, user_id, film_id, film_user_id;
        String title, content, date;
        int is_top;
        List<PostFile> file_list = new ArrayList<>();
        List<Comment> replies = new ArrayList<>();
    }

    static final class PostFile {
        int type;
        String url, title, date;
    }

    static final class Ad {
        String id, uid, img, url;
        int type;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Path root;
    /** Whether root is a temp folder of our own, removed at stop. */
    final boolean temp;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Source> sources = new LinkedHashMap<>();
    final Map<Long, Film> films = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Notice> notices = new LinkedHashMap<>();
    final Map<Long, SysMsg> system = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final List<Ad> ads;
    final Map<String, Object> app;
    final List<Map<String, Object>> reports = new ArrayList<>();
    /** How often each keyword was searched, seeded from hot.json. */
    final Map<String, Integer> hot;
    /** The last SMS code sent to each phone. */
    final Map<String, Sms> sms = new HashMap<>();
    private long seq = 10000;

    @SuppressWarnings("unchecked")
    State(Path data, String dir) throws IOException {
        temp = dir == null;
        root = temp ? Files.createTempDirectory("dialectshow-backend") : Files.createDirectories(Path.of(dir));
        try (Stream<Path> all = Files.walk(data)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path t = root.resolve(data.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        for (User u : load("users.json", User[].class)) users.put(seen(u.user_id), u);
        for (Source s : load("sources.json", Source[].class)) {
            if (s.video_scale == null) mp4(s);
            sources.put(seen(s.source_id), s);
        }
        for (Film f : load("films.json", Film[].class)) films.put(seen(f.film_id), from(f, sources.get(f.source_id)));
        for (Comment c : load("comments.json", Comment[].class)) comments.put(seen(c.comment_id), c);
        for (Notice n : load("notices.json", Notice[].class)) notices.put(seen(n.notice_id), n);
        for (SysMsg m : load("system.json", SysMsg[].class)) system.put(seen(m.notice_id), m);
        for (Post p : load("posts.json", Post[].class)) posts.put(seen(p.topic_id), p);
        ads = Arrays.asList(load("ads.json", Ad[].class));
        app = Backend.GSON.fromJson(Files.readString(root.resolve("app.json")), Map.class);
        hot = Backend.GSON.fromJson(Files.readString(root.resolve("hot.json")), new TypeToken<LinkedHashMap<String, Integer>>() {
        }.getType());
    }

    private <T> T load(String name, Class<T> type) throws IOException {
        return Backend.GSON.fromJson(Files.readString(root.resolve(name)), type);
    }

    private long seen(long id) {
        seq = Math.max(seq, id);
        return id;
    }

    long next() {
        return ++seq;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Counts a search (its first page) for the hot keywords. */
    void searched(Req r, String keywords) {
        if (!keywords.isEmpty() && r.num("page", 1) == 1) hot.merge(keywords, 1, Integer::sum);
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null) throw new Fail(2009, "用户不存在");
        return u;
    }

    User byPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
    }

    /** The films the caller may see: the public ones and the caller's own. */
    Stream<Film> visible(User me) {
        return films.values().stream().filter(f -> f.privacy == 0 || me != null && me.user_id == f.user_id);
    }

    /** A film takes its cover, shape and length from its source, and its own video file films/<id>.mp4 (a copy of the source's). */
    Film from(Film f, Source s) throws IOException {
        if (s == null) return f;
        f.source_user_id = s.user_id;
        if (f.video == null) {
            f.video = "films/" + f.film_id + ".mp4";
            Path files = root.resolve("files");
            Files.createDirectories(files.resolve("films"));
            Files.copy(files.resolve(s.video), files.resolve(f.video), StandardCopyOption.REPLACE_EXISTING);
        }
        if (f.img == null) f.img = s.img;
        f.video_scale = s.video_scale;
        f.video_time = s.video_time;
        return f;
    }

    /** The relation code of the caller to another user: 0 following, 1 mutual, 3 not following, 2 no caller. */
    int relation(User me, long other) {
        if (me == null) return 2;
        boolean mine = me.follows.contains(other), theirs = user(other).follows.contains(me.user_id);
        return mine ? (theirs ? 1 : 0) : 3;
    }

    void notice(int type, long to, User from, long objectId, long objectUserId, String content) {
        if (from == null || from.user_id == to) return;
        Notice n = new Notice();
        n.notice_id = next();
        n.user_id = to;
        n.from_user_id = from.user_id;
        n.type = type;
        n.object_id = objectId;
        n.object_user_id = objectUserId;
        n.content = content;
        n.date = now();
        notices.put(n.notice_id, n);
    }

    /** video_scale ("1:1" or "16:9") from the first video track's tkhd box, video_time ("mm:ss") from mvhd. */
    void mp4(Source s) throws IOException {
        byte[] b = Files.readAllBytes(root.resolve("files").resolve(s.video));
        s.video_scale = "16:9";
        s.video_time = "00:00";
        boolean track = false;
        for (int i = 4; i + 100 < b.length; i++) {
            boolean v1 = b[i + 4] == 1;
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                long scale = u32(b, i + (v1 ? 24 : 16)), sec = scale == 0 ? 0 : Math.round(u32(b, i + (v1 ? 32 : 20)) / (double) scale);
                s.video_time = String.format("%02d:%02d", sec / 60, sec % 60);
            } else if (!track && b[i] == 't' && b[i + 1] == 'k' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                long w = u32(b, i + (v1 ? 92 : 80)) >> 16, h = u32(b, i + (v1 ? 96 : 84)) >> 16;
                if (w > 0 && h > 0) {
                    track = true;
                    s.video_scale = w == h ? "1:1" : "16:9";
                }
            }
        }
    }

    private static long u32(byte[] b, int i) {
        return (b[i] & 0xFFL) << 24 | (b[i + 1] & 0xFFL) << 16 | (b[i + 2] & 0xFFL) << 8 | b[i + 3] & 0xFFL;
    }
}
