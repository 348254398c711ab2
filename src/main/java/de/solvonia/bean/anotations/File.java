/*
 * Runtime field annotation that makes the file chooser directory-only and restricts it to
 * comma-separated extensions.
 */
package de.solvonia.bean.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface File {

	public boolean directory() default false;

	public String filter() default "";

}
