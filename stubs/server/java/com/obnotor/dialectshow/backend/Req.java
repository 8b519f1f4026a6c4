// Part of the stand-in DialectShow backend: one request's parameters, uploaded piece and caller.
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.backend.Backend.Fail;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class Req {
    final Map<String, String> p = new TreeMap<>();
    final State state;
    final String host;
    /** The caller, when userId and token were sent and match. */
    State.User user;
    /** The multipart file part and its offset from Content-Range (-1 = none). */
    byte[] file;
    long start = -1;
    /** The success message. */
    String msg = "成功";

    Req(State state, String host) {
        this.state = state;
        this.host = host;
    }

    String str(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    String need(String key) {
        String v = str(key).trim();
        if (v.isEmpty()) throw new Fail(1004, "缺少参数 " + key);
        return v;
    }

    long id(String key) {
        try {
            return Long.parseLong(need(key));
        } catch (NumberFormatException e) {
            throw new Fail(1004, "参数错误 " + key);
        }
    }

    long id(String key, long def) {
        return str(key).isEmpty() ? def : id(key);
    }

    int num(String key, int def) {
        return (int) id(key, def);
    }

    State.User me() {
        if (user == null) throw new Fail(1003, "请先登录");
        return user;
    }

    /** The absolute URL of a file under the backend's files folder ("" for none). */
    String url(String rel) {
        return rel == null || rel.isEmpty() ? "" : "http://" + host + "/files/" + rel;
    }

    /** user_id, user_name and user_head of a user, the start of most list items. */
    Map<String, Object> who(long userId) {
        State.User u = state.users.get(userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(userId));
        m.put("user_name", u == null ? "" : u.user_name);
        m.put("user_head", u == null ? "" : url(u.user_head));
        return m;
    }
}
