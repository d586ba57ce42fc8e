/*
 * Converts between objects and JSON: toJson reads public instance fields by reflection into an
 * org.json JSONObject, and fromJson parses a string with Gson.
 */
package com.allatro.startpoint.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class JsonUtils {

	// 对象的公有字段转成 JSONObject
	public static JSONObject toJson(Object obj) {
		JSONObject jo = new JSONObject();
		try {
			// getFields returns public fields only, including inherited public ones; private
			// fields are left out.
			for (Field field : obj.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					jo.put(field.getName(), field.get(obj));
				}
			}
		} catch (Exception e) {
			// Any reflection or JSON error stops the loop, and the fields added so far are
			// returned.
			e.printStackTrace();
		}
		return jo;
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		// A new Gson per call; JSON names are matched to the target class's field names.
		return new Gson().fromJson(json, clazz);
	}
}
