package de.solvonia.bean;

import javax.swing.JComponent;

/**
 * A factory that creates a component for the returned property. The
 * implementation of this interface should return an appropriate field like
 * JTextField, JCheckBox etc.
 * 
 */
public interface ComponentBuilder {

	/**
	 * Gets the calling factory so a builder can reuse its bind and setup helpers.
	 */
	JComponent createComponent(PropertyComponentFactory<?> factory,
			PropertyEntry<?> entry);

}
