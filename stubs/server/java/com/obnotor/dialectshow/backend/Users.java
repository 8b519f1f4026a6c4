// Part of the stand-in DialectShow backend: accounts (SMS code, register, login, logout, info, home
// location) and relations (follow, fans, follows, user search, co-op partners).
// The SMS service is the console: codes are printed there (and kept in State.sms).
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.backend.Backend.Fail;
import com.obnotor.dialectshow.config.HttpConfig;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

final class Users {
    private final State s;
    private final SecureRandom random = new SecureRandom();

    Users(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_REGISTCODE, this::registCode);
        b.on(HttpConfig.POST_REGISTCODE, this::register);
        b.on(HttpConfig.POST_LOGIN, this::login);
        b.on(HttpConfig.POST_LOGOUT, this::logout);
        b.on(HttpConfig.GET_USER_INFO, this::info);
        b.on("User/GpsPosition", this::gpsPosition);
        b.on(HttpConfig.USER_FOLLOW, this::follow); // also POST_FOLLOW
        b.on(HttpConfig.USER_CANCEL_FOLLOW, this::cancelFollow); // also MAIN_PAGE_ATTENTION_CANCEL_FOLLOW
        b.on(HttpConfig.GET_GETFANS, this::fans);
        b.on(HttpConfig.GET_FOLLOWS, this::follows);
        b.on(HttpConfig.GET_SEARCHUSERS, this::search);
        b.on(HttpConfig.GET_FOLLOWSFORCOOPERA, this::cooperaFollows);
        b.on(HttpConfig.SEARCH_FOLLOWSFORCOOPERA, this::cooperaSearch);
    }

    private Object registCode(Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail(2001, "手机号格式不正确");
        if (s.byPhone(mobile) != null) throw new Fail(2002, "该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        s.sms.put(mobile, code);
        System.out.println("[SMS] " + mobile + " 验证码 " + code);
        r.msg = "验证码已发送";
        return null;
    }

    private Object register(Req r) {
        String mobile = r.need("mobile"), password = r.need("password");
        if (s.byPhone(mobile) != null) throw new Fail(2002, "该手机号已注册");
        if (!r.need("code").equals(s.sms.get(mobile))) throw new Fail(2003, "验证码错误");
        State.User u = new State.User();
        u.user_id = s.next();
        u.phone = mobile;
        u.password = password;
        u.user_name = "用户" + mobile.substring(mobile.length() - 4);
        u.user_head = "img/head_default.png";
        s.users.put(u.user_id, u);
        r.msg = "注册成功";
        return account(r, u);
    }

    private Object login(Req r) {
        if (!"4".equals(r.str("type"))) throw new Fail(2004, "暂不支持该登录方式");
        State.User u = s.byPhone(r.need("oauthUid"));
        if (u == null || !u.password.equalsIgnoreCase(r.need("oauthToken"))) throw new Fail(2005, "手机号或密码错误");
        r.msg = "登录成功";
        return account(r, u);
    }

    /** A new token and the User the app keeps; is_complete_info 1 while no home region is set. */
    private Map<String, Object> account(Req r, State.User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> m = info(r, u);
        m.put("token", u.token);
        m.put("phone", u.phone);
        m.put("is_complete_info", u.local_code.isEmpty() ? 1 : 0);
        return m;
    }

    private Map<String, Object> info(Req r, State.User u) {
        Map<String, Object> m = r.who(u.user_id);
        m.put("local_code", u.local_code);
        m.put("latitude", u.latitude);
        m.put("longitude", u.longitude);
        return m;
    }

    private Object logout(Req r) {
        r.me().token = null;
        r.msg = "已退出登录";
        return null;
    }

    private Object info(Req r) {
        return info(r, space(r));
    }

    private Object gpsPosition(Req r) {
        State.User u = r.me();
        u.local_code = r.need("localCode");
        u.latitude = r.str("latitude");
        u.longitude = r.str("longitude");
        r.msg = "保存成功";
        return null;
    }

    private Object follow(Req r) {
        State.User me = r.me();
        long id = s.user(r.id("friendUserId")).user_id;
        if (id == me.user_id) throw new Fail(2006, "不能关注自己");
        if (me.follows.contains(id)) throw new Fail(2007, "已经关注过了");
        me.follows.add(id);
        r.msg = "关注成功";
        return null;
    }

    private Object cancelFollow(Req r) {
        if (!r.me().follows.remove(Long.valueOf(r.id("friendUserId")))) throw new Fail(2008, "还没有关注该用户");
        r.msg = "取消关注成功";
        return null;
    }

    /** spaceUserId, else the caller. */
    private State.User space(Req r) {
        return r.str("spaceUserId").isEmpty() ? r.me() : s.user(r.id("spaceUserId"));
    }

    private Object fans(Req r) {
        long id = space(r).user_id;
        List<State.User> fans = s.users.values().stream().filter(u -> u.follows.contains(id)).collect(Collectors.toList());
        Collections.reverse(fans);
        return relations(r, fans);
    }

    private Object follows(Req r) {
        return relations(r, following(space(r)));
    }

    private Object search(Req r) {
        String kw = r.str("keywords").trim();
        return relations(r, s.users.values().stream().filter(u -> u.user_name.contains(kw) || u.phone.equals(kw))
                .collect(Collectors.toList()));
    }

    private List<State.User> following(State.User u) {
        List<State.User> list = new ArrayList<>();
        for (long id : u.follows) list.add(0, s.user(id));
        return list;
    }

    private Object relations(Req r, List<State.User> users) {
        return Backend.page(r, users).stream().map(u -> {
            Map<String, Object> m = r.who(u.user_id);
            m.put("relation", s.relation(r.user, u.user_id));
            return m;
        }).collect(Collectors.toList());
    }

    private Object cooperaFollows(Req r) {
        return coopers(r, following(r.me()));
    }

    private Object cooperaSearch(Req r) {
        String kw = r.str("keywords").trim();
        return coopers(r, following(r.me()).stream().filter(u -> u.user_name.contains(kw) || String.valueOf(u.user_id).equals(kw)).collect(Collectors.toList()));
    }

    /** Partners for a co-op dub; right 0 = the user accepts invitations. */
    private Object coopers(Req r, List<State.User> users) {
        return Backend.page(r, users).stream().map(u -> {
            Map<String, Object> m = r.who(u.user_id);
            m.put("right", u.coopera_right);
            return m;
        }).collect(Collectors.toList());
    }
}
