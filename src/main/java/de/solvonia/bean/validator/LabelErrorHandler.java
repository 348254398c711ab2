/*
 * Shows one validation message at a time in a label: that of the entry whose error arrived most
 * recently and is still unresolved.
 */
package de.solvonia.bean.validator;

import de.solvonia.bean.PropertyEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.JLabel;

public class LabelErrorHandler<T> implements ValidationErrorHandler{

	private JLabel errorlabel;
	private Map<PropertyEntry,String> messages;
	private Stack<PropertyEntry> order;
	
	public LabelErrorHandler(JLabel errorLabel) {
		errorlabel = errorLabel;
		messages = new HashMap<PropertyEntry, String>();
		order = new Stack<PropertyEntry>();
	}

	public void handleValidationError(PropertyEntry entry, String message) {
		if(message == null){
			if(messages.containsKey(entry)){
				messages.remove(entry);
			}
			if(order.contains(entry)){
				order.remove(entry);
			}
		}
		else {
			messages.put(entry,message);
			// Removing before pushing moves a re-failing entry to the top; e.g. A fails, B fails,
			// B clears, and the label goes back to A's message.
			if(order.contains(entry)){
				order.remove(entry);
			}
			order.push(entry);
		}
		if(order.size() > 0){
			PropertyEntry e = order.peek();
			errorlabel.setText(e.getLabel() + ": " + messages.get(e));
		}
		else{
			errorlabel.setText("");
		}
	}
}
