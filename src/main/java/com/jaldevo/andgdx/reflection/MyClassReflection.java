/*
 * Reads and writes one named field that a given class declares, on a given instance, and wraps
 * reflection errors in GdxRuntimeException.
 */
package com.jaldevo.andgdx.reflection;

import com.badlogic.gdx.utils.GdxRuntimeException;

import java.lang.reflect.Field;

/**
 * Reads and writes a field that owner declares, private ones included.
 */
public class MyClassReflection {

	public static <T> T getValue(Class<?> owner, String field, Object target, Class<T> type) {
		try {
			// A primitive field comes back boxed, so type must be the wrapper class; a value of
			// another type throws ClassCastException.
			return type.cast(field(owner, field).get(target));
		} catch (IllegalAccessException e) {
			throw new GdxRuntimeException(e);
		}
	}

	public static void setValue(Class<?> owner, String field, Object target, Object value) {
		try {
			field(owner, field).set(target, value);
		} catch (IllegalAccessException e) {
			throw new GdxRuntimeException(e);
		}
	}

	/**
	 * getDeclaredField looks only at owner itself, not its superclasses, so owner must be the
	 * declaring class even when target is a subclass.
	 */
	private static Field field(Class<?> owner, String name) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new GdxRuntimeException(e);
		}
	}
}
