// Part of the stand-in DialectShow backend: sources (the clips people dub): detail, preview, deletion,
// and the segmented uploads: a finished video becomes a new source, a finished dub a new film.
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.backend.Backend.Fail;
import com.obnotor.dialectshow.config.HttpConfig;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Sources {
    private final State s;

    Sources(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_SOURCEDETAIL, this::detail);
        b.on(HttpConfig.GET_SOURCEPREVIEW, this::preview);
        b.on(HttpConfig.POST_DELETESOURCE, this::delete);
        b.on(HttpConfig.GET_SOURCE_FILMS, this::films);
        b.on(HttpConfig.UPLOAD_VIDEO, this::uploadVideo);
        b.on(HttpConfig.UPLOAD_AUDIO, this::uploadAudio);
        b.on(HttpConfig.GET_SOURCE_LIST, this::list);
        b.on(HttpConfig.SEARCH_SOURCES, this::search);
    }

    private State.Source source(Req r) {
        State.Source x = s.sources.get(r.id("sourceId"));
        if (x == null) throw new Fail(4001, "素材不存在");
        return x;
    }

    /** SourceInfo: a source in the lists, with the number of films dubbed on it. */
    private Map<String, Object> info(Req r, State.Source x) {
        return Backend.obj("source_id", String.valueOf(x.source_id), "source_user_id", String.valueOf(x.user_id),
                "title", x.title, "img_url", r.url(x.img), "video_time", x.video_time,
                "use_count", s.visible(r.user).filter(f -> f.source_id == x.source_id).count());
    }

    /** The sources whose title holds the text, newest first, by page. */
    private List<Map<String, Object>> titled(Req r, String text) {
        return Backend.page(r, s.sources.values().stream().filter(x -> x.title.contains(text))
                .sorted(Comparator.comparingLong((State.Source x) -> x.source_id).reversed()).collect(Collectors.toList()))
                .stream().map(x -> info(r, x)).collect(Collectors.toList());
    }

    private Object list(Req r) {
        return titled(r, "");
    }

    private Object search(Req r) {
        String kw = r.need("keywords").trim();
        s.searched(r, kw);
        return titled(r, kw);
    }

    /** SourceDetailInfo: the files to dub on. */
    private Object detail(Req r) {
        State.Source x = source(r);
        return Backend.obj("sourceId", String.valueOf(x.source_id), "sourceUserId", String.valueOf(x.user_id),
                "title", x.title, "img_url", r.url(x.img), "video_url", r.url(x.video), "srt_url", r.url(x.srt),
                "audio_url", r.url(x.audio), "srt_id", x.srt_id, "audio_id", x.audio_id, "video_scale", x.video_scale);
    }

    /** FilmUser: the source, its uploader and the films dubbed on it. */
    private Object preview(Req r) {
        State.Source x = source(r);
        List<State.Film> films = s.visible(r.user).filter(f -> f.source_id == x.source_id)
                .sorted(Comparator.comparingLong((State.Film f) -> f.film_id).reversed()).collect(Collectors.toList());
        Map<String, Object> m = r.who(x.user_id);
        m.put("title", x.title);
        m.put("time", x.time);
        m.put("video_url", r.url(x.video));
        m.put("video_scale", x.video_scale);
        m.put("use_count", films.size());
        m.put("film_users", films.stream().map(f -> {
            Map<String, Object> item = r.who(f.user_id);
            item.put("film_id", String.valueOf(f.film_id));
            item.put("film_good", f.likes.size());
            return item;
        }).collect(Collectors.toList()));
        return m;
    }

    /** FilmListItem list: the visible films dubbed on the source, newest first, by page. */
    private Object films(Req r) {
        long id = source(r).source_id;
        return Backend.page(r, s.visible(r.user).filter(f -> f.source_id == id)
                .sorted(Comparator.comparingLong((State.Film f) -> f.film_id).reversed())
                .map(f -> Films.item(r, f)).collect(Collectors.toList()));
    }

    private Object delete(Req r) {
        State.Source x = source(r);
        if (x.user_id != r.me().user_id) throw new Fail(4002, "这不是你的素材");
        s.sources.remove(x.source_id);
        r.msg = "删除成功";
        return null;
    }

    /** Writes the piece at its Content-Range offset into the upload fileId; the upload's file once `end` is 1. */
    private Path piece(Req r) throws IOException {
        String fileId = r.need("fileId");
        if (!fileId.matches("\\d{1,20}")) throw new Fail(1004, "参数错误 fileId");
        if (r.file == null) throw new Fail(4003, "没有收到文件");
        Path part = Files.createDirectories(s.root.resolve("uploads")).resolve(r.me().user_id + "-" + fileId);
        try (RandomAccessFile f = new RandomAccessFile(part.toFile(), "rw")) {
            f.seek(r.start >= 0 ? r.start : f.length());
            f.write(r.file);
        }
        return "1".equals(r.str("end")) ? part : null;
    }

    /** Moves a finished upload under files/ and returns its path there. */
    private String keep(Path part, String dir, String name) throws IOException {
        Files.move(part, Files.createDirectories(s.root.resolve("files").resolve(dir)).resolve(name), StandardCopyOption.REPLACE_EXISTING);
        return dir + "/" + name;
    }

    private Object uploadVideo(Req r) throws IOException {
        Path part = piece(r);
        if (part == null) return r.str("fileId");
        State.Source x = new State.Source();
        x.source_id = s.next();
        x.user_id = r.me().user_id;
        x.title = r.str("title").trim().isEmpty() ? "未命名素材" : r.str("title").trim();
        x.time = State.now();
        x.video = keep(part, "sources", x.source_id + ".mp4");
        x.img = "img/cover_default.png";
        s.mp4(x);
        s.sources.put(x.source_id, x);
        r.msg = "上传成功";
        return String.valueOf(x.source_id);
    }

    /** A finished dub becomes a film of its source, played with its own copy of the source's video. */
    private Object uploadAudio(Req r) throws IOException {
        State.User partner = s.users.get(r.id("cooUserId", 0));
        if (partner != null && partner.coopera_right != 0 && r.id("cooperaId", 0) == 0) throw new Fail(4004, "该用户设置了合作权限，暂不接受邀请哦~");
        Path part = piece(r);
        if (part == null) return r.str("fileId");
        State.User me = r.me();
        State.Source x = s.sources.get(r.id("sourceId"));
        if (x == null) {
            Files.delete(part);
            throw new Fail(21898, "素材已被删除");
        }
        State.Film f = new State.Film();
        f.film_id = s.next();
        f.user_id = me.user_id;
        f.source_id = x.source_id;
        f.title = r.str("title").trim().isEmpty() ? x.title : r.str("title").trim();
        f.time = State.now();
        f.privacy = r.num("privacy", 0) == 1 ? 1 : 0;
        f.local_code = me.local_code;
        f.dub = keep(part, "dubs", f.film_id + ".wav");
        s.from(f, x);
        State.Film co = s.films.get(r.id("cooperaId", 0));   // the inviter's film, when finishing a co-op
        if (co != null && co.source_id == x.source_id) f.roles.addAll(co.roles);
        if (!r.str("role").isEmpty()) {
            State.Role role = new State.Role();
            role.role = r.str("role");
            role.user_id = me.user_id;
            f.roles.add(role);
        }
        s.films.put(f.film_id, f);
        // a dub answering an invitation (cooperaId = the inviter's film) makes no new invitation
        if (partner != null && r.id("cooperaId", 0) == 0) s.notice(5, partner.user_id, me, f.film_id, me.user_id, r.str("cooMessage"));
        r.msg = "发布成功";
        return Backend.obj("film_id", String.valueOf(f.film_id), "share_url", r.url(f.video));
    }
}
