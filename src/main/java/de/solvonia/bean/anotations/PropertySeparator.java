/*
 * Runtime-retained field annotation holding one optional string value, empty unless given.
 */
package de.solvonia.bean.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface PropertySeparator {
	public String value() default "";
}
