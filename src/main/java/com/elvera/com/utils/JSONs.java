package com.elvera.com.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON 解析（fastjson）
 */
public class JSONs {
	public static <T> T parseObject(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}
