/*
 * Runtime field annotation marking an editable property: id filters fields in the lookups, label
 * or else value names it, and id, group and sortKey order its entries.
 */
package de.solvonia.bean.anotations;

import java.awt.Component;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Property {

	public String value() default "";

	public String label() default "";

	public String description() default "";

	public String id() default "";

	public String group() default "";

	public Class<? extends Component> ctype() default Component.class;

	public String builder() default "";

	public String cname() default "";

	public String sortKey() default "";

	public String enable() default "";
}
