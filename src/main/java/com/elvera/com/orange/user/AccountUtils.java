package com.elvera.com.orange.user;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elvera.com.orange.model.UserInfo;
import com.elvera.com.utils.StorageCustomerInfoUtil;

/**
 * The signed-in user, kept in memory and in StorageCustomerInfoUtil ("user" as JSON, plus
 * "mobile" and "pwd" for the automatic login).
 */
public class AccountUtils {
    private static final String KEY_USER = "user";
    private static Context sContext;
    private static UserInfo sUserInfo;

    /**
     * Must run before login() or logout(), which write through sContext. A stored empty string
     * reads back as signed out.
     */
    public static void init(Context context) {
        sContext = context;
        String json = StorageCustomerInfoUtil.getInfo(KEY_USER, context);
        sUserInfo = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfo.class);
    }

    /**
     * Keeps the user, its phone and password; null signs out and forgets the password (the phone
     * stays for the next login).
     */
    public static void login(UserInfo userInfo) {
        sUserInfo = userInfo;
        // Signing out writes an empty string rather than removing the key, and init() treats that
        // as no user.
        StorageCustomerInfoUtil.putInfo(sContext, KEY_USER, userInfo == null ? "" : JSON.toJSONString(userInfo));
        if (userInfo == null) {
            StorageCustomerInfoUtil.putInfo(sContext, "pwd", "");
        } else {
            // Only this branch writes the phone, so logging out leaves the last one in place.
            StorageCustomerInfoUtil.putInfo(sContext, "mobile", userInfo.phone);
            StorageCustomerInfoUtil.putInfo(sContext, "pwd", userInfo.pwd);
        }
    }

    public static void logout() {
        login(null);
    }

    public static boolean isLogin() {
        return sUserInfo != null;
    }

    public static UserInfo getUserInfo() {
        return sUserInfo;
    }

    /**
     * The nickname, or the phone while the nickname is empty.
     */
    public static String getUserName() {
        if (sUserInfo == null) {
            return "";
        }
        // A null or empty nickname both fall back to the phone.
        return TextUtils.isEmpty(sUserInfo.nickName) ? sUserInfo.phone : sUserInfo.nickName;
    }

    public static String getPhone() {
        return sUserInfo == null ? "" : sUserInfo.phone;
    }
}
