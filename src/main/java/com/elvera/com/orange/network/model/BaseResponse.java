/*
 * Base envelope for server replies: response classes extend it to inherit code and message. Static
 * helpers parse bytes or JSON text into a requested class with fastjson and then call the
 * afterParse hook, which subclasses override to post-process their data. isEmpty and getCount
 * inspect parsed payloads generically, and ResponseMap gives typed reads over a map-shaped reply.
 */
package com.elvera.com.orange.network.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;

public class BaseResponse implements Serializable {
    private static final int STATUS_SUCCESS = 200;
    private static final int STATUS_KEY_ERROR = 2011;
    public int code;
    public String message;


    /**
     * Null or zero-length bytes return null; otherwise the bytes are decoded with the platform
     * default charset and passed to the String overload.
     */
    public static <E> E parseResponse(byte[] data, Class<E> clazz) {
        E response = null;
        if (data != null && data.length > 0) {
            response = parseResponse(new String(data), clazz);
        }
        return response;
    }

    /**
     * Null or empty text returns null. afterParse runs only when the result is a BaseResponse, so
     * a plain model class parsed here gets no post-processing.
     */
    public static <E> E parseResponse(String result, Class<E> clazz) {
        E response = null;
        if (!TextUtils.isEmpty(result)) {
            response = JSON.parseObject(result, clazz);
            if (response instanceof BaseResponse) {
                ((BaseResponse) response).afterParse();
            }
        }
        return response;
    }

    /**
     * Null gives true; a Collection or array is empty when it has no elements; any other object
     * counts as non-empty.
     */
    public static <E> boolean isEmpty(E response){
        boolean isEmpty = true;
        if (response != null){
            if (response instanceof Collection){
                isEmpty = ((Collection) response).isEmpty();
            }else if (response.getClass().isArray()){
                isEmpty = Array.getLength(response) == 0;
            }else {
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    /**
     * Size of a Collection or length of an array, so a three-element list gives 3; null and any
     * other object give 0.
     */
    public static <E> int getCount(E response){
        int count = 0;
        if (response != null){
            if (response instanceof Collection){
                count = ((Collection) response).size();
            }else if (response.getClass().isArray()){
                count = Array.getLength(response);
            }
        }
        return count;
    }

    /**
     * Only code 200 counts as success.
     */
    public boolean isSuccess() {
        return code == STATUS_SUCCESS;
    }

    /**
     * 是否Key异常，如果异常要处理登录
     */
    public boolean isKeyError(){
        return code == STATUS_KEY_ERROR;
    }

    /**
     * Runs once per parseResponse(String, Class) call, after fastjson fills the fields; it does
     * nothing by default.
     */
    protected void afterParse(){}

    /**
     * Each getter casts the raw value, so a missing key returns null and a value of another type
     * throws ClassCastException.
     */
    public static class ResponseMap extends HashMap<String, Object> {

        public Integer getInt(String key) {
            return (Integer) get(key);
        }

        public Long getLong(String key) {
            return (Long) get(key);
        }

        public Boolean getBoolean(String key) {
            return (Boolean) get(key);
        }

        public String getString(String key) {
            return (String) get(key);
        }

        public String getMsg(){
            return getString("msg");
        }

        public String getOper(){
            return getString("oper");
        }

        public boolean isSuccess(){
            return getBoolean("success");
        }

        /**
         * A missing or null tokenStatus counts as valid; only an explicit false makes the token
         * invalid.
         */
        public boolean isTokenValid(){
            Boolean valid = getBoolean("tokenStatus");
            return valid == null || valid;
        }
    }
}
