// Part of the stand-in DialectShow backend: films (detail, lists, search, likes, privacy, deletion,
// plays, shares, reports) and their comments.
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.backend.Backend.Fail;
import com.obnotor.dialectshow.config.HttpConfig;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Films {
    private final State s;

    Films(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_FILM_DETAIL, this::detail);
        b.on(HttpConfig.GET_MYFILMS, this::userFilms);
        b.on(HttpConfig.GET_MYLIKE, this::userLikes);
        b.on(HttpConfig.GET_SEARCH_FILMS, this::search);
        b.on(HttpConfig.GET_LOCAL_FILMS, this::local);
        b.on(HttpConfig.USER_FAVORITE, this::like);
        b.on(HttpConfig.DELETE_FAVORITE, this::unlike);
        b.on(HttpConfig.VIDEO_POST_PRIVACY, this::makePublic);
        b.on(HttpConfig.VIDEO_DELETE, this::delete);
        b.on(HttpConfig.VIDEO_COMPLETION, this::completion);
        b.on(HttpConfig.POST_SHARE, this::share);
        b.on(HttpConfig.POST_REPORT, this::report);
        b.on(HttpConfig.GET_VIDEO_COMMENT, this::comments);
        b.on(HttpConfig.POST_VIDEO_COMMENT, this::comment);
        b.on(HttpConfig.DELETE_VIDEO_COMMENT, this::deleteComment);
    }

    /** The film named by the parameter, if the caller may see it. */
    private State.Film film(Req r, String key) {
        State.Film f = s.films.get(r.id(key));
        if (f == null || f.privacy != 0 && (r.user == null || r.user.user_id != f.user_id)) throw new Fail(3001, "作品不存在或未公开");
        return f;
    }

    private State.Film own(Req r) {
        State.Film f = film(r, "filmId");
        if (f.user_id != r.me().user_id) throw new Fail(3002, "这不是你的作品");
        return f;
    }

    /** A film as list item (FilmCommonItem / FilmListItem). */
    static Map<String, Object> item(Req r, State.Film f) {
        Map<String, Object> m = r.who(f.user_id);
        m.put("film_id", String.valueOf(f.film_id));
        m.put("title", f.title);
        m.put("img_url", r.url(f.img));
        m.put("video_time", f.video_time);
        m.put("video_scale", f.video_scale);
        m.put("good_count", f.likes.size());
        return m;
    }

    private Object detail(Req r) {
        State.Film f = film(r, "filmId");
        Map<String, Object> m = item(r, f);
        m.put("film_url", r.url(f.video));
        m.put("share_url", r.url(f.video));
        m.put("time", f.time);
        m.put("play_count", f.play_count);
        m.put("comment_count", s.comments.values().stream().filter(c -> c.film_id == f.film_id).count());
        m.put("share_count", f.share_count);
        m.put("is_good", r.user != null && f.likes.contains(r.user.user_id) ? 1 : 0);
        m.put("user_relation", s.relation(r.user, f.user_id));
        m.put("privacy", f.privacy);
        m.put("source_id", String.valueOf(f.source_id));
        m.put("source_user_id", String.valueOf(f.source_user_id));
        m.put("roles", f.roles.stream().map(x -> {
            Map<String, Object> role = r.who(x.user_id);
            role.put("role", x.role);
            return role;
        }).collect(Collectors.toList()));
        return m;
    }

    private List<Map<String, Object>> items(Req r, List<State.Film> films) {
        return films.stream().map(f -> item(r, f)).collect(Collectors.toList());
    }

    private Stream<State.Film> newest(Stream<State.Film> films) {
        return films.sorted(Comparator.comparingLong((State.Film f) -> f.film_id).reversed());
    }

    /** A user's films, by the filmId cursor. */
    private Object userFilms(Req r) {
        long id = r.str("spaceUserId").isEmpty() ? r.me().user_id : r.id("spaceUserId");
        return items(r, Backend.cursor(r, "filmId", s.visible(r.user).filter(f -> f.user_id == id).collect(Collectors.toList()), f -> f.film_id));
    }

    /** The films a user liked, by page. */
    private Object userLikes(Req r) {
        long id = r.str("spaceUserId").isEmpty() ? r.me().user_id : r.id("spaceUserId");
        return items(r, Backend.page(r, newest(s.visible(r.user).filter(f -> f.likes.contains(id))).collect(Collectors.toList())));
    }

    /** The home feed: the public films of a region, newest first, by page. */
    private Object local(Req r) {
        String code = r.need("localCode");
        return items(r, Backend.page(r, newest(s.visible(null).filter(f -> code.equals(f.local_code))).collect(Collectors.toList())));
    }

    private Object search(Req r) {
        String kw = r.str("keywords").trim();
        s.searched(r, kw);
        return items(r, Backend.page(r, newest(s.visible(r.user).filter(f -> f.title.contains(kw)
                || s.user(f.user_id).user_name.contains(kw))).collect(Collectors.toList())));
    }

    private Object like(Req r) {
        State.User me = r.me();
        State.Film f = film(r, "filmId");
        if (f.likes.contains(me.user_id)) throw new Fail(3003, "已经赞过了");
        f.likes.add(me.user_id);
        s.notice(1, f.user_id, me, f.film_id, f.user_id, "赞了你的作品《" + f.title + "》");
        r.msg = "点赞成功";
        return null;
    }

    private Object unlike(Req r) {
        if (!film(r, "filmId").likes.remove(Long.valueOf(r.me().user_id))) throw new Fail(3004, "还没有赞过");
        r.msg = "已取消赞";
        return null;
    }

    private Object makePublic(Req r) {
        own(r).privacy = 0;
        r.msg = "作品已公开";
        return null;
    }

    /** The film, its comments and notices, and its files are gone. */
    private Object delete(Req r) throws java.io.IOException {
        State.Film f = own(r);
        long id = f.film_id;
        s.films.remove(id);
        for (String file : new String[]{f.video, f.dub}) if (file != null) java.nio.file.Files.deleteIfExists(s.root.resolve("files").resolve(file));
        s.comments.values().removeIf(c -> c.film_id == id);
        s.notices.values().removeIf(n -> n.type != 4 && n.object_id == id);
        r.msg = "删除成功";
        return null;
    }

    private Object completion(Req r) {
        film(r, "filmId").play_count++;
        return null;
    }

    private Object share(Req r) {
        State.Film f = film(r, "filmId");
        f.share_count++;
        s.notice(3, f.user_id, r.user, f.film_id, f.user_id, "分享了你的作品《" + f.title + "》");
        r.msg = "分享成功";
        return null;
    }

    /** type 1 feedback; 2 a source, 3 a film, 4 a comment, named by the remark "sourceUserId|sourceId",
     *  "filmUserId|filmId" or "filmId|commentId". */
    private Object report(Req r) {
        int type = r.num("type", 0);
        String content = r.need("content");
        if (type < 1 || type > 4) throw new Fail(1004, "参数错误 type");
        if (type > 1) {
            Matcher m = Pattern.compile("(\\d{1,18})\\|(\\d{1,18})").matcher(r.str("remark"));
            if (!m.matches()) throw new Fail(2013, "举报的内容不存在");
            long a = Long.parseLong(m.group(1)), b = Long.parseLong(m.group(2));
            State.Source so = s.sources.get(b);
            State.Film f = s.films.get(b);
            State.Comment c = s.comments.get(b);
            if (type == 2 ? so == null || so.user_id != a : type == 3 ? f == null || f.user_id != a : c == null || c.film_id != a) {
                throw new Fail(2013, "举报的内容不存在");
            }
        }
        s.reports.add(Backend.obj("user_id", r.user == null ? "" : String.valueOf(r.user.user_id), "type", r.need("type"),
                "content", content, "remark", r.str("remark"), "deviceinfo", r.str("deviceinfo"),
                "devicetoken", r.str("devicetoken"), "date", State.now()));
        r.msg = type == 1 ? "反馈成功" : "举报成功";
        return null;
    }

    private Object comments(Req r) {
        long id = film(r, "objectId").film_id;
        return Backend.cursor(r, "commentId", s.comments.values().stream().filter(c -> c.film_id == id).collect(Collectors.toList()),
                c -> c.comment_id).stream().map(c -> {
            Map<String, Object> m = r.who(c.user_id);
            State.Comment to = s.comments.get(c.reply_comment_id);
            m.put("comment_id", String.valueOf(c.comment_id));
            m.put("content", c.content);
            m.put("date", c.date);
            m.put("reply_user_name", to == null ? "" : s.user(to.user_id).user_name);
            m.put("reply_content", to == null ? "" : to.content);
            return m;
        }).collect(Collectors.toList());
    }

    private Object comment(Req r) {
        State.User me = r.me();
        State.Film f = film(r, "object_id");
        if (r.str("content").trim().isEmpty()) throw new Fail(3005, "评论内容不能为空");
        State.Comment to = null;
        if (r.id("reply_comment_id", 0) != 0) {
            to = s.comments.get(r.id("reply_comment_id"));
            if (to == null || to.film_id != f.film_id) throw new Fail(3006, "回复的评论不存在");
        }
        State.Comment c = new State.Comment();
        c.comment_id = s.next();
        c.film_id = f.film_id;
        c.user_id = me.user_id;
        c.reply_comment_id = to == null ? 0 : to.comment_id;
        c.content = r.str("content");
        c.date = State.now();
        s.comments.put(c.comment_id, c);
        s.notice(2, f.user_id, me, f.film_id, f.user_id, c.content);
        if (to != null && to.user_id != f.user_id) s.notice(2, to.user_id, me, f.film_id, f.user_id, c.content);
        r.msg = "评论成功";
        return String.valueOf(c.comment_id);
    }

    /** The comment's author or the film's owner may delete it. */
    private Object deleteComment(Req r) {
        State.User me = r.me();
        State.Comment c = s.comments.get(r.id("commentId"));
        if (c == null || c.film_id != r.id("objectId")) throw new Fail(3007, "评论不存在");
        State.Film f = s.films.get(c.film_id);
        if (c.user_id != me.user_id && (f == null || f.user_id != me.user_id)) throw new Fail(3008, "无权删除该评论");
        s.comments.remove(c.comment_id);
        r.msg = "删除成功";
        return null;
    }
}
