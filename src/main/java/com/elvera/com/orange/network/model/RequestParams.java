/*
 * Collects URL-encoded key/value pairs for one API call, along with its path, and renders them as
 * a query string. putParams encodes values as it stores them, so toString only joins pairs that
 * are already encoded.
 */
package com.elvera.com.orange.network.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParams implements Serializable {
    /** 接口版本 */
    public static final int VERSION_CODE = 0x2710;

    /** 接口URL */
    private String mApiPath;

    /** 接口版本 */
    private int mVersionCode;

    /** 接口参数 */
    private Map<String, String> mParams;

    public RequestParams(String apiPath) {
        mVersionCode = VERSION_CODE;
        mParams = new HashMap<>();
        mApiPath = apiPath;
        // A null path is stored as empty, so getApiPath never returns null.
        if (mApiPath == null) {
            mApiPath = "";
        }
    }

    /**
     * Encodes the key and value with URLEncoder in UTF-8, so ("a b", "x&y") is stored as "a+b"
     * mapped to "x%26y". Null or empty strings are stored as given, and a repeated key replaces
     * the earlier value.
     */
    public void putParams(String key, String param) {
        try {
            if (!TextUtils.isEmpty(key)) {
                key = URLEncoder.encode(key, "utf-8");
            }
            if (!TextUtils.isEmpty(param)) {
                param = URLEncoder.encode(param, "utf-8");
            }
            mParams.put(key, param);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: utf-8 ", uee);
        }
    }

    public String getApiPath() {
        return mApiPath;
    }

    /**
     * Copies the other instance's pairs without encoding them again; a key present in both maps
     * takes the incoming value.
     */
    public void putParams(RequestParams params) {
        mParams.putAll(params.mParams);
    }

    @Override
    public String toString() {
        StringBuilder params = new StringBuilder();
        // HashMap order is unspecified, so the pair order is not fixed. Pairs with a null value
        // are skipped, so {a=1, b=null} gives "a=1".
        for (String key : mParams.keySet()) {
            String value = mParams.get(key);
            if (value != null) {
                params.append(key).append("=").append(value)
                        .append("&");
            }
        }
        // 删除最后一个字符
        if (params.length() > 0) {
            // Removes the '&' appended after the last pair; an empty map yields an empty string.
            params = params.deleteCharAt(params.length() - 1);
        }
        return params.toString();
    }
}
