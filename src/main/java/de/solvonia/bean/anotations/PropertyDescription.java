/*
 * Runtime-retained field annotation holding a value string and a seperator string, both empty
 * unless given.
 */
package de.solvonia.bean.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface PropertyDescription {
	public String value() default "";

	public String seperator() default "";
}
