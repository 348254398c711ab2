/*
 * Callback receiving each entry's validation message, where null means the entry passed;
 * StdOutHandler prints non-null messages to standard error.
 */
package de.solvonia.bean.validator;

import de.solvonia.bean.PropertyEntry;

public interface ValidationErrorHandler {
	public void handleValidationError(PropertyEntry<?> entry, String message);
	
	public static class StdOutHandler implements ValidationErrorHandler{
		public void handleValidationError(PropertyEntry<?> entry, String message) {
			if(message != null){
				System.err.println(message);
			}
		}
	}
}
