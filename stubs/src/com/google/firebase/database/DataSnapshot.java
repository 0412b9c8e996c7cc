// Stand-in for Firebase Realtime Database's DataSnapshot (not served by any registry): a node of the local JSON tree.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The value at one path: a string, number, boolean, object (JSONObject) or array (JSONArray), or
 * null when the path holds nothing.
 */
public class DataSnapshot {

	private final Object value;

	DataSnapshot(Object value) {
		this.value = value == JSONObject.NULL ? null : value;
	}

	/**
	 * The children in the file's order (an array's elements in index order).
	 */
	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> children = new ArrayList<DataSnapshot>();
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String childKey = keys.next();
				children.add(new DataSnapshot(object.opt(childKey)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++)
				children.add(new DataSnapshot(array.opt(i)));
		}
		return children;
	}

	/**
	 * The value as the given type: String, a boxed number or Boolean, or a class whose public
	 * fields are filled from the object's members of the same names (members without a field,
	 * and fields without a member, are skipped). Null when the path holds nothing.
	 */
	public <T> T getValue(Class<T> type) {
		return type.cast(convert(value, type));
	}

	private static Object convert(Object node, Class<?> type) {
		if (node == null || node == JSONObject.NULL)
			return null;
		if (type == String.class)
			return node instanceof String ? node : String.valueOf(node);
		if (type == Long.class || type == long.class)
			return ((Number) node).longValue();
		if (type == Integer.class || type == int.class)
			return ((Number) node).intValue();
		if (type == Double.class || type == double.class)
			return ((Number) node).doubleValue();
		if (type == Float.class || type == float.class)
			return ((Number) node).floatValue();
		if (type == Boolean.class || type == boolean.class)
			return (Boolean) node;
		if (!(node instanceof JSONObject))
			throw new RuntimeException("Cannot convert " + node + " to " + type.getName());
		JSONObject object = (JSONObject) node;
		try {
			Object bean = type.getDeclaredConstructor().newInstance();
			for (Field field : type.getFields()) {
				if (Modifier.isStatic(field.getModifiers()) || !object.has(field.getName()))
					continue;
				Object fieldValue = convert(object.opt(field.getName()), field.getType());
				if (fieldValue != null || !field.getType().isPrimitive())
					field.set(bean, fieldValue);
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Cannot fill " + type.getName(), e);
		}
	}
}
