// Part of the stand-in DialectShow backend: accounts (SMS code, register, login by phone or QQ/Sina/
// WeChat account, password reset, logout, message settings, info, home location) and relations
// (follow, fans, follows, user search, co-op partners).
// The SMS service is the console: codes are printed there (and kept in State.sms).
package com.obnotor.dialectshow.backend;

import com.obnotor.dialectshow.backend.Backend.Fail;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obnotor.dialectshow.config.HttpConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

final class Users {
    private static final long CODE_LIFE = 10 * 60 * 1000;
    /** The push kinds of the message settings, by type 1..6. */
    private static final String[] PUSH = {"赞", "评论", "分享", "新粉丝", "系统消息", "合作邀请"};
    private final State s;
    private final SecureRandom random = new SecureRandom();

    Users(Backend b) {
        s = b.state;
        b.on(HttpConfig.GET_REGISTCODE, this::registCode);
        b.on(HttpConfig.POST_REGISTCODE, this::register);
        b.on(HttpConfig.POST_LOGIN, this::login);
        b.on(HttpConfig.POST_LOGOUT, this::logout);
        b.on(HttpConfig.POST_RESETPWD, this::resetPassword);
        b.on(HttpConfig.MSG_SETTING, this::msgSetting);
        b.on(HttpConfig.GET_USER_INFO, this::info);
        b.on("User/GpsPosition", this::gpsPosition);
        b.on(HttpConfig.POST_BINDMOBILE, this::bindMobile);
        b.on(HttpConfig.USER_FOLLOW, this::follow); // also POST_FOLLOW
        b.on(HttpConfig.USER_CANCEL_FOLLOW, this::cancelFollow); // also MAIN_PAGE_ATTENTION_CANCEL_FOLLOW
        b.on(HttpConfig.GET_GETFANS, this::fans);
        b.on(HttpConfig.GET_FOLLOWS, this::follows);
        b.on(HttpConfig.GET_SEARCHUSERS, this::search);
        b.on(HttpConfig.GET_FOLLOWSFORCOOPERA, this::cooperaFollows);
        b.on(HttpConfig.SEARCH_FOLLOWSFORCOOPERA, this::cooperaSearch);
    }

    private Object registCode(Req r) {
        String mobile = r.need("mobile"), type = r.str("type");
        if (!mobile.matches("1\\d{10}")) throw new Fail(2001, "手机号格式不正确");
        State.User owner = s.byPhone(mobile);
        if (!type.matches("|reset|bind")) throw new Fail(1004, "参数错误 type");
        if (type.isEmpty() && owner != null) throw new Fail(2002, "该手机号已注册");
        if (type.equals("reset") && owner == null) throw new Fail(2010, "该手机号未注册");
        if (type.equals("bind") && owner != null && owner != r.user) throw new Fail(2012, "该手机号已绑定其他账号");
        State.Sms sms = new State.Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.type = type;
        sms.sent = System.currentTimeMillis();
        s.sms.put(mobile, sms);
        System.out.println("[SMS] " + mobile + " 验证码 " + sms.code);
        r.msg = "验证码已发送";
        return null;
    }

    /** Checks the code against the last one sent to the phone for that purpose, then uses it up. */
    private void useCode(Req r, String mobile, String type) {
        State.Sms sms = s.sms.get(mobile);
        if (sms == null || !sms.type.equals(type) || !sms.code.equals(r.need("code"))) throw new Fail(2003, "验证码错误");
        if (System.currentTimeMillis() - sms.sent > CODE_LIFE) throw new Fail(2011, "验证码已过期");
        s.sms.remove(mobile);
    }

    private State.User newUser(String phone) {
        State.User u = new State.User();
        u.user_id = s.next();
        u.phone = phone;
        u.user_name = "用户" + (phone.isEmpty() ? String.valueOf(u.user_id) : phone.substring(phone.length() - 4));
        u.user_head = "img/head_default.png";
        s.users.put(u.user_id, u);
        return u;
    }

    private Object register(Req r) {
        String mobile = r.need("mobile"), password = r.need("password");
        if (s.byPhone(mobile) != null) throw new Fail(2002, "该手机号已注册");
        useCode(r, mobile, "");
        State.User u = newUser(mobile);
        u.password = password;
        r.msg = "注册成功";
        return account(r, u);
    }

    /** type 4: oauthUid is the phone, oauthToken the password's MD5; 1 QQ, 2 Sina, 3 WeChat: the account's id and token. */
    private Object login(Req r) {
        String type = r.str("type"), uid = r.need("oauthUid"), token = r.need("oauthToken");
        State.User u;
        if ("4".equals(type)) {
            u = s.byPhone(uid);
            if (u == null) throw new Fail(2010, "该手机号未注册");
            if (!token.equalsIgnoreCase(u.password)) throw new Fail(2005, "密码错误");
        } else if (type.matches("[123]")) {
            String oauth = type + ":" + uid;
            u = s.users.values().stream().filter(x -> oauth.equals(x.oauth)).findFirst().orElse(null);
            if (u == null) {
                u = newUser("");
                u.oauth = oauth;
            }
        } else {
            throw new Fail(2004, "暂不支持该登录方式");
        }
        r.msg = "登录成功";
        return account(r, u);
    }

    private Object resetPassword(Req r) {
        String mobile = r.need("mobile"), password = r.need("password");
        State.User u = s.byPhone(mobile);
        if (u == null) throw new Fail(2010, "该手机号未注册");
        useCode(r, mobile, "reset");
        u.password = password;
        r.msg = "密码已重置";
        return null;
    }

    /** GET: the setting; POST coopera_right (0 accepts invitations, 1 refuses) and push (JSON array): stores it. */
    private Object msgSetting(Req r) {
        State.User u = r.me();
        if (r.p.containsKey("coopera_right") || r.p.containsKey("push")) {
            int right = r.num("coopera_right", u.coopera_right);
            if (right != 0 && right != 1) throw new Fail(1004, "参数错误 coopera_right");
            Set<Integer> off = new HashSet<>();
            try {
                for (JsonElement e : JsonParser.parseString(r.need("push")).getAsJsonArray()) {
                    int type = e.getAsJsonObject().get("type").getAsInt();
                    if (type < 1 || type > PUSH.length) throw new IllegalArgumentException();
                    if (e.getAsJsonObject().get("status").getAsInt() == 0) off.add(type);
                }
            } catch (RuntimeException e) {
                throw new Fail(1004, "参数错误 push");
            }
            u.coopera_right = right;
            u.push_off = off;
            r.msg = "保存成功";
        }
        List<Object> push = new ArrayList<>();
        for (int i = 0; i < PUSH.length; i++) {
            push.add(Backend.obj("type", i + 1, "name", PUSH[i], "status", u.push_off.contains(i + 1) ? 0 : 1));
        }
        return Backend.obj("coopera_right", u.coopera_right, "push", push);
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

    /** The profile, plus for the space page: region names, counts and the caller's relation. */
    private Object info(Req r) throws IOException {
        State.User u = space(r);
        Map<String, Object> m = info(r, u);
        m.put("local_name", localName(u.local_code));
        m.put("fans_count", s.users.values().stream().filter(x -> x.follows.contains(u.user_id)).count());
        m.put("follow_count", u.follows.size());
        m.put("film_count", s.visible(r.user).filter(f -> f.user_id == u.user_id).count());
        m.put("like_count", s.visible(r.user).filter(f -> f.likes.contains(u.user_id)).count());
        m.put("relation", s.relation(r.user, u.user_id));
        return m;
    }

    /** "province city district" of a district code, from the region list (city.json); "" if unknown. */
    @SuppressWarnings("unchecked")
    private String localName(String code) throws IOException {
        for (Map<String, Object> p : (List<Map<String, Object>>) Backend.GSON.fromJson(Files.readString(s.root.resolve("city.json")), List.class)) {
            for (Map<String, Object> c : (List<Map<String, Object>>) p.get("city")) {
                for (Map<String, Object> a : (List<Map<String, Object>>) c.get("area")) {
                    if (code.equals(a.get("code"))) return p.get("name") + " " + c.get("name") + " " + a.get("name");
                }
            }
        }
        return "";
    }

    private Object gpsPosition(Req r) {
        State.User u = r.me();
        u.local_code = r.need("localCode");
        u.latitude = r.str("latitude");
        u.longitude = r.str("longitude");
        r.msg = "保存成功";
        return null;
    }

    /** Binds the phone the code was sent to; answers the user as login does, keeping its token. */
    private Object bindMobile(Req r) {
        State.User me = r.me();
        String mobile = r.need("mobile");
        State.User owner = s.byPhone(mobile);
        if (owner != null && owner != me) throw new Fail(2002, "该手机号已绑定其他账号");
        useCode(r, mobile, "bind");
        me.phone = mobile;
        Map<String, Object> m = info(r, me);
        m.put("token", me.token);
        m.put("phone", me.phone);
        m.put("is_complete_info", me.local_code.isEmpty() ? 1 : 0);
        r.msg = "绑定成功";
        return m;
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
