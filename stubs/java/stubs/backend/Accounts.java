package stubs.backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import stubs.backend.BackendServer.ApiError;
import stubs.backend.BackendServer.Call;

import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.route;

/**
 * Stand-in for the vendor backend's account side: SMS codes, register, login, password, profile,
 * settings, feedback and the message list.
 */
class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register() {
        route("user/sendSms", false, Accounts::sendSms);
        route("user/register", false, Accounts::signUp);
        route("user/login", false, Accounts::login);
        route("user/findPwd", false, Accounts::findPwd);
        route("user/cityList", false, c -> c.db.regions);
        route("user/info", true, c -> c.user);
        route("user/modifyPwd", true, Accounts::modifyPwd);
        route("user/modifyName", true, c -> {
            c.user.nickName = c.need("nickName", "请输入昵称");
            return null;
        });
        route("user/saveSettings", true, c -> {
            c.user.msgAudio = c.num("msgAudio");
            c.user.msgShake = c.num("msgShake");
            return null;
        });
        route("user/feedback", true, c -> {
            c.db.feedbacks.add(c.need("content", "请输入反馈内容"));
            return null;
        });
        route("message/list", true, Accounts::messages);
    }

    /** sendType 1: register (the phone must be new), 2: find password (the phone must be known). */
    private static Object sendSms(Call c) {
        String phone = c.need("phone", "请输入手机号");
        boolean known = c.db.userByPhone(phone) != null;
        if ("1".equals(c.str("sendType")) && known) {
            throw new ApiError(2015, "该手机号已注册");
        }
        if ("2".equals(c.str("sendType")) && !known) {
            throw new ApiError(2012, "该手机号未注册");
        }
        // Nothing in this method or useCode times the code out; the 60 seconds is a fixed value.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        c.db.codes.put(phone, code);
        // No text message goes out: the code is only kept in outbox, where BackendServer.lastSms
        // reads it back.
        c.db.outbox.put(phone, code);
        return obj("expireSeconds", 60);
    }

    /** A code works once. */
    private static void useCode(Call c, String phone) {
        String code = c.db.codes.get(phone);
        if (code == null || !code.equals(c.str("vcode"))) {
            throw new ApiError(2011, "验证码错误");
        }
        c.db.codes.remove(phone);
    }

    private static Db.User signUp(Call c) {
        String phone = c.need("phone", "请输入手机号");
        String pwd = c.need("password", "请输入密码");
        if (c.db.userByPhone(phone) != null) {
            throw new ApiError(2015, "该手机号已注册");
        }
        useCode(c, phone);
        Db.User user = new Db.User();
        user.uid = String.valueOf(c.db.nextId++);
        user.phone = phone;
        user.pwd = pwd;
        user.nickName = "";
        user.msgAudio = user.msgShake = 1;
        c.db.users.add(user);
        return signIn(user);
    }

    /** The token stays until the password changes. */
    private static Db.User signIn(Db.User user) {
        if (user.loginToken == null) {
            user.loginToken = UUID.randomUUID().toString().replace("-", "");
        }
        return user;
    }

    private static Db.User login(Call c) {
        Db.User user = c.db.userByPhone(c.str("phone"));
        if (user == null) {
            throw new ApiError(2012, "该手机号未注册");
        }
        if (!user.pwd.equals(c.str("password"))) {
            throw new ApiError(2013, "密码错误");
        }
        return signIn(user);
    }

    private static Object findPwd(Call c) {
        Db.User user = c.db.userByPhone(c.str("phone"));
        if (user == null) {
            throw new ApiError(2012, "该手机号未注册");
        }
        String pwd = c.need("password", "请输入新密码");
        useCode(c, user.phone);
        user.pwd = pwd;
        user.loginToken = null;
        return null;
    }

    private static Object modifyPwd(Call c) {
        if (!c.user.pwd.equals(c.str("oldPassword"))) {
            throw new ApiError(2013, "原密码错误");
        }
        c.user.pwd = c.need("password", "请输入新密码");
        c.user.loginToken = null;
        return null;
    }

    /** Newest first. */
    private static Object messages(Call c) {
        List<JSONObject> mine = c.db.messages.stream().filter(m -> c.user.uid.equals(m.getString("uid")))
                .sorted(Comparator.comparingLong((JSONObject m) -> m.getLongValue("createTime")).reversed())
                .collect(Collectors.toList());
        return page(mine, c.num("offset"), c.num("limit"));
    }
}
