/*
 * Finds fields carrying the Property annotation by reflection and returns them as annotations,
 * entries, id sets or a yes/no answer. Each lookup first calls collectAllFields. That method
 * gathers the annotated fields declared by the object's runtime class and then by each superclass,
 * subclass fields first. The callers then filter that list by id. The object must be non-null,
 * since each lookup starts with getClass(). findMethod walks the same class chain to find a method
 * by name and parameter types.
 */
package de.solvonia.bean;

import de.solvonia.bean.anotations.Property;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PropertyEditorUtils {

	public static List<Property> collectProperties(String id, Object object) {
		Class<?> o_class = object.getClass();
		List<Field> fields = new ArrayList<Field>();
		collectAllFields(o_class, fields);

		List<Property> properties = new ArrayList<Property>();
		for (Field field : fields) {
			Property p = field.getAnnotation(Property.class);
			if (p != null && p.id().equals(id)) {
				properties.add(p);
			}
		}
		return properties;
	}

	public static boolean hasProperties(Object object) {
		Class<?> o_class = object.getClass();
		List<Field> fields = new ArrayList<Field>();
		collectAllFields(o_class, fields);

		for (Field field : fields) {
			Property p = field.getAnnotation(Property.class);
			if (p != null) {
				return true;
			}
		}
		return false;
	}

	public static List<PropertyEntry> collectPropertyEntries(String id,
			Object object) {

		ArrayList<PropertyEntry> entries = new ArrayList<PropertyEntry>();

		Class<?> o_class = object.getClass();
		List<Field> fields = new ArrayList<Field>();
		collectAllFields(o_class, fields);

		for (Field field : fields) {
			Property p = field.getAnnotation(Property.class);
			// A null id selects every annotated field; any other id keeps only fields whose
			// Property id equals it.
			if (p != null && (id == null || p.id().equals(id))) {
				entries.add(new PropertyEntry(object, p, field));
			}
		}

		return entries;
	}

	public static Set<String> collectIDs(Object object) {
		Class<?> o_class = object.getClass();
		List<Field> fields = new ArrayList<Field>();
		collectAllFields(o_class, fields);

		// TreeSet sorts the ids and drops duplicates shared by several fields.
		Set<String> ids = new TreeSet<String>();
		for (Field field : fields) {
			Property p = field.getAnnotation(Property.class);
			String id = p.id();
			if (id != null) {
				ids.add(id);
			}
		}

		return ids;
	}

	public static void collectAllFields(Class<?> c, List<? super Field> fields) {

		if (c == null)
			return;

		Field[] f = c.getDeclaredFields();
		if (f != null) {
			for (int i = 0; i < f.length; i++) {
				Field field = f[i];
				if (field.isAnnotationPresent(Property.class)) {
					fields.add(field);
				}
			}
		}

		// Recursion stops once getSuperclass() returns null above Object.
		collectAllFields(c.getSuperclass(), fields);

	}

	public static Method findMethod(Class c, String name,
			Class... methodParameters) {
		if (c == null) {
			return null;
		}

		try {
			// getDeclaredMethod also finds non-public methods but throws when this class declares
			// no match, so the catch falls through to the superclass; null comes back once the
			// chain is exhausted.
			final Method m = c.getDeclaredMethod(name, methodParameters);
			if (m != null) {
				return m;
			}
		} catch (Exception e) {
		}

		return findMethod(c.getSuperclass(), name, methodParameters);
	}

}
