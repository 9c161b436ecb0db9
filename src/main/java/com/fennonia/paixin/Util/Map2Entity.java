package com.fennonia.paixin.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills model objects from the maps JsonUtils makes: each public field named like a map key gets
 * that value converted to the field's type. Keys without a field, and values that do not convert,
 * are left out.
 */
public class Map2Entity {

	/**
	 * A new instance of className (a class with a public no-argument constructor) filled from map.
	 */
	public static Object map2Entity(String className, Map<String, Object> map) {
		try {
			Object entity = Class.forName(className).newInstance();
			setEntityFromMap(className, map, entity);
			return entity;
		} catch (Exception e) {
			LogUtil.i("map2Entity " + className + ": " + e);
			return null;
		}
	}

	/**
	 * Sets the fields of an existing entity from map; fields whose key is absent keep their value.
	 */
	public static void setEntityFromMap(String className, Map<String, Object> map, Object entity) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			setField(className, entry.getKey(), entry.getValue(), entity);
		}
	}

	/**
	 * Sets one field from its text form, e.g. "age" to "23" on a UserDataModel gives age 23.
	 */
	public static void setEntityValueByFieldName(String className, String fieldName, String value,
			Object entity) {
		setField(className, fieldName, value, entity);
	}

	private static void setField(String className, String fieldName, Object value, Object entity) {
		try {
			Field field = Class.forName(className).getField(fieldName);
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				return;
			}
			Object converted = convert(value, field.getType(), field.getGenericType());
			// A JSON null leaves a number or boolean field at its value.
			if (converted != null || !field.getType().isPrimitive()) {
				field.set(entity, converted);
			}
		} catch (NoSuchFieldException e) {
			// the model does not keep this key
		} catch (Exception e) {
			LogUtil.i("Map2Entity " + className + "." + fieldName + " = " + value + ": " + e);
		}
	}

	/**
	 * value as an instance of type: text, numbers and booleans from their JSON or text forms,
	 * lists and arrays element by element, and model classes from JSON objects.
	 */
	private static Object convert(Object value, Class<?> type, Type genericType) throws Exception {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			return number(value).intValue();
		}
		if (type == long.class || type == Long.class) {
			return number(value).longValue();
		}
		if (type == double.class || type == Double.class) {
			return number(value).doubleValue();
		}
		if (type == float.class || type == Float.class) {
			return number(value).floatValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			String text = value.toString().trim();
			return "true".equalsIgnoreCase(text) || (!"false".equalsIgnoreCase(text) && number(value).signum() != 0);
		}
		if (List.class.isAssignableFrom(type) || type.isArray()) {
			JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
			Class<?> elementType = type.isArray() ? type.getComponentType() : listElementType(genericType);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), elementType, elementType));
			}
			if (!type.isArray()) {
				return list;
			}
			Object result = Array.newInstance(elementType, list.size());
			for (int i = 0; i < list.size(); i++) {
				Array.set(result, i, list.get(i));
			}
			return result;
		}
		if (type.isInstance(value)) {
			return value;
		}
		if (type.getName().startsWith("com.fennonia.paixin.")) {
			return map2Entity(type.getName(), JsonUtils.jsonObject2Map(value.toString()));
		}
		throw new IllegalArgumentException("no conversion to " + type.getName());
	}

	/**
	 * An empty text counts as 0.
	 */
	private static BigDecimal number(Object value) {
		String text = value.toString().trim();
		return text.length() == 0 ? BigDecimal.ZERO : new BigDecimal(text);
	}

	private static Class<?> listElementType(Type genericType) {
		if (genericType instanceof ParameterizedType) {
			Type element = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			if (element instanceof Class) {
				return (Class<?>) element;
			}
		}
		return Object.class;
	}
}
