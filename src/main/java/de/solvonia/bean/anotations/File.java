package de.solvonia.bean.anotations;

/**
 * FileSelectionPanel looks for this on the entry's field; directory() true requests
 * directories-only selection.
 */
public @interface File {

	public boolean directory() default false;

	public String filter() default "";

}
