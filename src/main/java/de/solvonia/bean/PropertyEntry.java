/*
 * Binds one Property-annotated field to the bean it belongs to, derives a display label, and
 * orders entries by id, then group, then sortKey.
 */
package de.solvonia.bean;

import de.solvonia.bean.anotations.Property;

import java.lang.reflect.Field;

public class PropertyEntry<T> implements Comparable<PropertyEntry<T>> {
	private Property property;
	private T bean;
	private Field field;

	public PropertyEntry(T bean, Property property, Field field) {
		this.bean = bean;
		this.property = property;
		this.field = field;
	}

	public Property getProperty() {
		return property;
	}

	public T getBean() {
		return bean;
	}

	public Field getField() {
		return field;
	}

	public String getLabel() {
		// The label falls back from label() to value() to the field name; e.g. @Property("Name")
		// on a field n yields Name.
		String label = (property.label().equals("")) ? property.value()
				: property.label();
		if (label.equals("")) {
			label = field.getName();
		}

		return label;
	}

	public int compareTo(PropertyEntry<T> o) {
		int c = this.property.id().compareTo(o.property.id());
		if (c == 0) {
			c = this.property.group().compareTo(o.getProperty().group());
			if (c == 0) {
				c = this.property.sortKey().compareTo(o.getProperty().sortKey());
			}
		}
		return c;
	}
}
