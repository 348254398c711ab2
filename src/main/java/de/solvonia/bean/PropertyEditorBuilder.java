/*
 * Lays out a JGoodies form that edits a bean, with one label and editor row per property entry.
 * craetePropertyPanel collects the entries through PropertyEditorUtils, sorts them, and adds
 * separators and description rows from field annotations. It asks the PropertyComponentFactory for
 * each editor and binds enabled states to the bean property named in the entry's enable setting.
 * Each component is remembered per entry for later lookup, and dispose releases every binding
 * through the factory. The private static helpers at the end find a bean's PropertyChangeListener
 * event set by introspection and call its add method, wrapping failures in
 * PropertyResolutionException.
 */
package de.solvonia.bean;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.solvonia.bean.anotations.PropertyDescription;
import de.solvonia.bean.anotations.PropertySeparator;
import de.solvonia.bean.validator.ValidationErrorHandler;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.PropertyResolutionException;

public class PropertyEditorBuilder<T> {

	private PropertyComponentFactory<T> componentFactory;

	private DefaultFormBuilder panelBuilder;

	private Map<PropertyEntry<T>, JComponent> entryComponents;

	/**
	 * Creates a new PropertyEditorBuilder for creating panels to edit the state
	 * of the objects
	 * 
	 * @param validator
	 *            the handler notified about validation errors
	 */
	public PropertyEditorBuilder(ValidationErrorHandler validator) {
		// Chains to the factory constructor, so the handler reaches every binding the factory
		// makes.
		this(new PropertyComponentFactory<T>(validator));
	}

	/**
	 * Creates a new PropertyEditorBuilder for creating panels to edit the state
	 * of the objects
	 * 
	 * @param factory
	 *            the factory creating the editor components
	 */
	public PropertyEditorBuilder(PropertyComponentFactory<T> factory) {

		componentFactory = factory;
		// Filled by createPropertyComponent; lookups and dispose use it.
		entryComponents = new HashMap<PropertyEntry<T>, JComponent>();
	}

	/**
	 * Creates a panel whith all desired editor entries
	 * 
	 * @param id
	 *            the current id
	 * @param bean
	 *            the destination object that holds the actual state
	 */
	public JComponent craetePropertyPanel(String id, Object bean) {

		// Reuses an existing builder, so a second call, or a builder set earlier with
		// setPanelBuilder, keeps appending to the same form.
		panelBuilder = getPanelBuilder();

		List<PropertyEntry> props = PropertyEditorUtils
				.collectPropertyEntries(id, bean);
		// Sorting uses PropertyEntry's natural order, which fixes the row order.
		Collections.sort(props);

		for (PropertyEntry entry : props) {

			if (entry.getField().isAnnotationPresent(PropertySeparator.class)) {
				String groupLabel = entry.getField().getAnnotation(
						PropertySeparator.class).value();
				panelBuilder.appendSeparator(groupLabel);
			}

			if (entry.getField().isAnnotationPresent(PropertyDescription.class)) {
				String description = entry.getField().getAnnotation(
						PropertyDescription.class).value();
				// After an earlier row or separator the cursor stands past the last column, so the
				// description starts on a fresh line.
				if (panelBuilder.getColumn() > 1) {
					panelBuilder.nextLine();
				}
				// Adds a row that fills vertically at preferred height to hold the description.
				panelBuilder.appendRow("f:p");

				// Spans from the first column across all columns, so the description takes the
				// full row width.
				CellConstraints cc = new CellConstraints(panelBuilder
						.getColumn(), panelBuilder.getRow(), panelBuilder
						.getColumnCount(), 1);

				panelBuilder.add(new JLabel(description), cc);
				panelBuilder.nextLine();

				// An empty seperator value adds nothing; a whitespace-only value adds an untitled
				// separator; other text becomes the separator title after trimming.
				if (!entry.getField().getAnnotation(PropertyDescription.class)
						.seperator().equals("")) {
					String sepString = entry.getField().getAnnotation(
							PropertyDescription.class).seperator();
					sepString = sepString.trim();

					if (sepString.length() == 0) {
						panelBuilder.appendSeparator();
					} else {
						panelBuilder.appendSeparator(sepString);
					}
				}

			}

			JComponent component = createPropertyComponent(entry);
			JLabel label = null;

			// A labeled component goes in with an empty-text label, so it still lands in the
			// editor column.
			if (componentFactory.isLabeled(component)) {
				panelBuilder.append("", component);
			} else {
				panelBuilder.append(label = componentFactory
						.createLabel(entry));
				panelBuilder.append(component);
			}

			// The named bean property drives the enabled state of both the editor and its label.
			// With READ_WRITE, changes to the component's enabled state are written back to the
			// bean too.
			if (!entry.getProperty().enable().equals("")) {
				String enableProperty = entry.getProperty().enable();

				final Binding componentBinding = Bindings
						.createAutoBinding(
								AutoBinding.UpdateStrategy.READ_WRITE,
								bean,
								BeanProperty
										.create(enableProperty),
								component, BeanProperty
										.create("enabled"));

				componentBinding.bind();
				// Stored in the factory's list, so factory.unbind() in dispose releases it with
				// the editor bindings.
				componentFactory.bindings.add(componentBinding);

				if (label != null) {
					final Binding labelBinding = Bindings
							.createAutoBinding(
									AutoBinding.UpdateStrategy.READ_WRITE,
									bean,
									BeanProperty
											.create(enableProperty),
									label, BeanProperty
											.create("enabled"));
					labelBinding.bind();
					componentFactory.bindings.add(labelBinding);
				}
			}

		}

		return panelBuilder.getPanel();
	}

	protected JComponent createPropertyComponent(PropertyEntry<T> entry) {
		JComponent component = componentFactory.createComponent(entry);

		// Null components are not recorded, so lookups for that entry return null.
		if (component != null) {
			entryComponents.put(entry, component);
		}

		return component;
	}

	/**
	 * Passes a null id to the panel method.
	 */
	public JComponent createPropertyPanel(Object bean) {
		return craetePropertyPanel(null, bean);
	}

	public DefaultFormBuilder getPanelBuilder() {
		if (panelBuilder == null) {
			// Columns: label at preferred width, a 2dlu gap, then the editor, which fills and
			// grows. Rows are appended as content is added.
			panelBuilder = new DefaultFormBuilder(new FormLayout(
					"p,2dlu,f:d:g", ""));
		}

		return panelBuilder;
	}

	public void setPanelBuilder(DefaultFormBuilder panelBuilder) {
		this.panelBuilder = panelBuilder;
	}

	public void dispose() {

		// Releases every binding recorded in the factory, the enable bindings included, and forgets
		// the components.
		componentFactory.unbind();
		entryComponents.clear();
	}

	public JComponent getComponentFor(PropertyEntry<T> entry) {
		return entryComponents.get(entry);
	}

	public JComponent getComponentByFieldName(String field) {

		// Linear search by field name; if several entries share a name, the HashMap's iteration
		// order decides which component is returned.
		for (PropertyEntry<T> entry : entryComponents.keySet()) {
			if (entry.getField().getName().equals(field)) {
				return entryComponents.get(entry);
			}
		}

		return null;
	}

	// ***************************************************************************
	// **************************************************** BINDING
	// ***************************************************************************
	// * beansbinding utility methods
	// *
	// --------------------------------------------------------------------------

	private static EventSetDescriptor getEventSetDescriptor(Object object) {
		// The assertion only runs with assertions enabled; otherwise a null object fails inside
		// getBeanInfo.
		assert object != null;
		EventSetDescriptor[] eds = getBeanInfo(object)
				.getEventSetDescriptors();
		for (EventSetDescriptor ed : eds) {
			// Returns the first event set whose listener type is PropertyChangeListener, or null
			// if the class has none.
			if (ed.getListenerType() == PropertyChangeListener.class) {
				return ed;
			}
		}
		return null;
	}

	private static BeanInfo getBeanInfo(Object object) {
		assert object != null;
		try {
			// IGNORE_ALL_BEANINFO makes introspection use reflection only, skipping any explicit
			// BeanInfo classes.
			return Introspector.getBeanInfo(object.getClass(),
					Introspector.IGNORE_ALL_BEANINFO);
		} catch (IntrospectionException ie) {
			throw new PropertyResolutionException(
					"Exception while introspecting " + object.getClass().getName(),
					ie);
		}
	}

	private static Object invokeMethod(Method method, Object object,
			Object... args) {
		Exception reason = null;
		try {
			// The three checked reflection failures are collected and rethrown as one unchecked
			// PropertyResolutionException that keeps the cause.
			return method.invoke(object, args);
		} catch (IllegalArgumentException ex) {
			reason = ex;
		} catch (IllegalAccessException ex) {
			reason = ex;
		} catch (InvocationTargetException ex) {
			reason = ex;
		}
		throw new PropertyResolutionException("Exception invoking method "
				+ method + " on " + object, reason);
	}

	private static void addPropertyChangeListener(Object object,
			PropertyChangeListener listener) {
		EventSetDescriptor ed = getEventSetDescriptor(object);
		Method addPCMethod = null;
		// Objects without a property-change event set or add method are skipped silently instead
		// of failing.
		if (ed == null || (addPCMethod = ed.getAddListenerMethod()) == null) {
			return;
		}
		invokeMethod(addPCMethod, object, listener);
	}

}
