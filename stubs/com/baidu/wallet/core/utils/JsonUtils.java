/*
 * Stand-in for the Baidu wallet SDK's JSON mapping: a JSON text into the public fields of the
 * caller's class (same names), nested objects, arrays and lists included.
 */
package com.baidu.wallet.core.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Class<T> cls) throws JSONException {
		return (T) convert(new JSONTokener(json).nextValue(), cls, cls);
	}

	private static Object convert(Object value, Class<?> cls, Type generic) throws JSONException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (cls == String.class) {
			return value.toString();
		} else if (cls == int.class || cls == Integer.class) {
			return number(value).intValue();
		} else if (cls == long.class || cls == Long.class) {
			return number(value).longValue();
		} else if (cls == double.class || cls == Double.class) {
			return number(value).doubleValue();
		} else if (cls == float.class || cls == Float.class) {
			return number(value).floatValue();
		} else if (cls == boolean.class || cls == Boolean.class) {
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
		} else if (cls.isArray() || List.class.isAssignableFrom(cls)) {
			JSONArray array = cast(value, JSONArray.class);
			Class<?> item = cls.isArray() ? cls.getComponentType() : listItem(generic);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), item, item));
			}
			if (!cls.isArray()) {
				return list;
			}
			Object result = Array.newInstance(item, list.size());
			for (int i = 0; i < list.size(); i++) {
				Array.set(result, i, list.get(i));
			}
			return result;
		}
		JSONObject object = cast(value, JSONObject.class);
		try {
			Object result = cls.getDeclaredConstructor().newInstance();
			for (Field field : cls.getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && object.has(field.getName())) {
					field.set(result, convert(object.get(field.getName()), field.getType(), field.getGenericType()));
				}
			}
			return result;
		} catch (ReflectiveOperationException e) {
			throw new JSONException("Can not make " + cls.getName() + ": " + e);
		}
	}

	private static Number number(Object value) throws JSONException {
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			return Double.valueOf(value.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("Not a number: " + value);
		}
	}

	private static <J> J cast(Object value, Class<J> type) throws JSONException {
		if (!type.isInstance(value)) {
			throw new JSONException("Expected " + type.getSimpleName() + " but was " + value);
		}
		return type.cast(value);
	}

	private static Class<?> listItem(Type generic) {
		if (generic instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				return (Class<?>) arg;
			}
		}
		return String.class;
	}
}
