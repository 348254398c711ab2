/*
 * Runtime-retained field annotation that attaches a required array of strings to a field for
 * reflective lookup.
 */
package de.solvonia.bean.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface PropertyCollection {
	public String[] values();
}
