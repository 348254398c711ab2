/*
 * Builds Swing editor components for the fields described by PropertyEntry objects and ties each
 * one to its bean property with Beans Binding. createComponent chooses the component from a
 * builder registered for the field type, a builder registered for the declared component type, a
 * builder registered by key, or a default derived from the field type, and then calls one of the
 * create methods. Each create method builds the component, sets its name and tooltip through
 * postJComponent and hands its binding to bind. bind records the binding, adds a validator when a
 * handler is set, and checks the starting value. The builder registries are static and so are
 * shared by every factory. Bindings and button groups belong to one factory instance, and unbind
 * releases that instance's bindings together.
 */
package de.solvonia.bean;

import de.solvonia.bean.anotations.PropertyCollection;
import de.solvonia.bean.anotations.PropertyCollectionProvider;
import de.solvonia.bean.components.FileSelectionPanel;
import de.solvonia.bean.validator.PropertyEntryValidator;
import de.solvonia.bean.validator.ValidationErrorHandler;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.hibernate.validator.Range;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingbinding.JComboBoxBinding;
import org.jdesktop.swingbinding.SwingBindings;

/**
 * 
 * This class creates components for displaying @PropertyEntry instances.
 * 
 * If no component type is given, the component is chosen by the field type;
 * anything not otherwise handled is returned as JTextField.
 * 
 * Custom builders can be registered with addComponentBuilder() (by builder
 * key) or addBuilder() (by class).
 * 
 */
public class PropertyComponentFactory<T> {

	/**
	 * The map containing all builders for they key encoded builder id
	 */
	protected static Map<String, ComponentBuilder> componentBuilder = new HashMap<String, ComponentBuilder>();

	/**
	 * The map containing all builders for they value classes
	 */
	protected static Map<Class, ComponentBuilder> builder = new HashMap<Class, ComponentBuilder>();

	/**
	 * Holds all button groups to assign AbstractButtons
	 */
	protected Map<String, ButtonGroup> buttonGroups;

	/**
	 * A validator listening for violations
	 */
	protected ValidationErrorHandler validator;

	/**
	 * Every binding made through bind(), the combo box list bindings and the editor's enable
	 * bindings, in creation order; unbind() releases them all.
	 */
	protected List<Binding> bindings;

	/**
	 * Creates a new PropertyComponentFactory for creating property entries.
	 * 
	 * @param validator
	 *            the handler notified about validation errors, may be null
	 */
	public PropertyComponentFactory(ValidationErrorHandler validator) {
		super();

		// Stores the handler through the setter; a null handler means bind attaches no validator.
		setValidationErrorHandler(validator);

		// Starts empty; bind, createJComboBox and the editor's enable bindings append to this
		// list.
		bindings = new ArrayList<Binding>();
	}

	/**
	 * Registers into a static map, so the builder is visible to every factory; a second call with
	 * the same key replaces the earlier builder.
	 */
	public static void addComponentBuilder(String builderKey,
			ComponentBuilder builder) {
		componentBuilder.put(builderKey, builder);
	}

	/**
	 * Keyed by class. createComponent looks this map up first with the field's type when no
	 * component type is declared, then with the declared component type.
	 */
	public static void addBuilder(Class cls, ComponentBuilder builder) {
		PropertyComponentFactory.builder.put(cls, builder);
	}

	public void setValidationErrorHandler(ValidationErrorHandler validator) {
		this.validator = validator;
	}

	public ValidationErrorHandler getValidator() {
		return validator;
	}

	/**
	 * Always false here, so the editor gives every component a separate JLabel; an override
	 * returning true gets an empty-text label cell instead.
	 */
	public boolean isLabeled(JComponent component) {
		return false;
	}

	/**
	 * The binding is recorded before binding so unbind can release it. The validator must be set
	 * before bind() so it applies to the first sync.
	 */
	public void bind(Binding binding, PropertyEntry<T> entry) {
		bindings.add(binding);
		PropertyEntryValidator<T> propertyValidator = null;

		if (validator != null) {
			binding.setValidator(propertyValidator = new PropertyEntryValidator<T>(entry, validator));
		}

		// An AutoBinding with READ_WRITE copies the bean value into the component on bind, so the
		// target now holds the starting value.
		binding.bind();

		if (propertyValidator != null) {
			// Validating the target's starting value right away reports errors before the user
			// edits; failures here are only printed and the component is still returned.
			try {
				propertyValidator.validate(binding.getTargetProperty()
						.getValue(binding.getTargetObject()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void unbind() {
		for (Binding binding : bindings) {
			binding.unbind();
		}
	}

	public void postAbstractButton(AbstractButton button,
			PropertyEntry<T> entry) {
		// An empty group name means no group. Buttons that give the same name share one
		// ButtonGroup, so selecting one deselects the others.
		if (!entry.getProperty().group().equals("")) {
			getButtonGroup(entry.getProperty().group()).add(button);

		}
	}

	public void postJComponent(JComponent component, PropertyEntry<T> entry) {
		// The name comes from cname when it is non-empty and otherwise from the field name, e.g. a
		// field "port" with no cname gives a component named "port".
		component.setName(entry.getProperty().cname().equals("") ? entry
				.getField().getName() : entry.getProperty().cname());

		if (entry.getProperty().description().length() > 0) {
			component.setToolTipText(entry.getProperty().description());
		}
	}

	public ButtonGroup getButtonGroup(String group) {

		// Created lazily, so factories that make no grouped buttons never allocate the map.
		if (buttonGroups == null) {
			buttonGroups = new HashMap<String, ButtonGroup>();
		}

		ButtonGroup buttonGroup = buttonGroups.get(group);

		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
			buttonGroups.put(group, buttonGroup);
		}

		return buttonGroup;
	}

	public JSpinner createJSpinner(PropertyEntry<T> entry) {
		Object bean = entry.getBean();
		final Class type = entry.getField().getType();

		SpinnerNumberModel model = null;
		Comparable min = null, max = null;
		// Without @Range the spinner starts at 0 and is capped at Long.MAX_VALUE, which each
		// narrower type clamps to its own maximum below.
		Number rmin = 0, rmax = Long.MAX_VALUE;

		if (entry.getField().isAnnotationPresent(Range.class)) {

			Range range = entry.getField().getAnnotation(Range.class);

			// Range.min() and max() are longs and are boxed to Long here, so the narrowing calls
			// below run on Long values.
			rmin = range.min();
			rmax = range.max();
		}

		if ((type.isPrimitive() && type.equals(int.class))
				|| type.equals(Integer.class)) {
			if (rmin != null)
				min = new Integer(rmin.intValue());
			if (rmax != null) {
				int i = rmax.intValue();
				// Narrowing a maximum beyond int wraps it, e.g. Long.MAX_VALUE to -1, so such a
				// maximum becomes Integer.MAX_VALUE.
				if (rmax.longValue() > Integer.MAX_VALUE) {
					i = Integer.MAX_VALUE;
				}
				max = new Integer(i);
			}

			// The starting value is the minimum, e.g. @Range(min=5, max=10) on an int gives a
			// model of 5 in 5..10 with step 1; the bound field is written back right after
			// binding.
			model = new SpinnerNumberModel(Integer.valueOf(rmin.intValue()), min,
					max, new Integer(1));
		} else if ((type.isPrimitive() && type.equals(long.class))
				|| type.equals(Long.class)) {

			if (rmin != null)
				min = new Long(rmin.longValue());
			if (rmax != null)
				max = new Long(rmax.longValue());

			// Long needs no clamping, since Range already yields long bounds.
			model = new SpinnerNumberModel(Long.valueOf(rmin.longValue()), min, max,
					new Long(1));
		} else if ((type.isPrimitive() && type.equals(short.class))
				|| type.equals(Short.class)) {

			if (rmin != null)
				min = new Short(rmin.shortValue());
			if (rmax != null) {
				short s = rmax.shortValue();
				// A maximum beyond short becomes Short.MAX_VALUE, as for int.
				if (rmax.longValue() > Short.MAX_VALUE) {
					s = Short.MAX_VALUE;
				}
				max = new Short(s);
			}

			// Without @Range a short spinner runs from 0 to Short.MAX_VALUE with step 1.
			model = new SpinnerNumberModel(Short.valueOf(rmin.shortValue()), min,
					max, new Short((short) 1));
		} else if ((type.isPrimitive() && type.equals(byte.class))
				|| type.equals(Byte.class)) {

			if (rmin != null)
				min = new Byte(rmin.byteValue());
			if (rmax != null) {
				byte b = rmax.byteValue();
				// A maximum beyond byte becomes Byte.MAX_VALUE, as for int.
				if (rmax.longValue() > Byte.MAX_VALUE) {
					b = Byte.MAX_VALUE;
				}
				max = new Byte(b);
			}

			model = new SpinnerNumberModel(Byte.valueOf(rmin.byteValue()), min, max,
					new Byte((byte) 1));
		} else if ((type.isPrimitive() && type.equals(double.class))
				|| type.equals(Double.class)) {

			if (rmin != null)
				min = new Double(rmin.doubleValue());
			if (rmax != null)
				max = new Double(rmax.doubleValue());

			// Floating types have a step of 0.1. The long bounds convert to doubles, so
			// Long.MAX_VALUE becomes about 9.22e18.
			model = new SpinnerNumberModel(Double.valueOf(rmin.doubleValue()), min,
					max, new Double(0.1));
		} else if ((type.isPrimitive() && type.equals(float.class))
				|| type.equals(Float.class)) {

			if (rmin != null)
				min = new Float(rmin.floatValue());
			if (rmax != null)
				max = new Float(rmax.floatValue());

			model = new SpinnerNumberModel(Float.valueOf(rmin.floatValue()), min,
					max, new Float(0.1f));
		}

		// Spinner value and bean field are bound by field name, so the bean must expose a matching
		// property for BeanProperty to resolve.
		JSpinner spinner = new JSpinner(model);

		Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), spinner,
				BeanProperty.create("value"));

		postJComponent(spinner, entry);
		bind(binding, entry);

		return spinner;
	}

	public JSlider createJSlider(PropertyEntry<T> entry) {
		Object bean = entry.getBean();

		// Without @Range the slider covers 0 to 100. Range bounds are truncated to int by
		// intValue(), except that a maximum beyond int becomes Integer.MAX_VALUE.
		Number rmin = 0, rmax = 100;

		if (entry.getField().isAnnotationPresent(Range.class)) {

			Range range = entry.getField().getAnnotation(Range.class);

			rmin = range.min();
			rmax = range.max();

		}

		// For example, @Range(min=-5, max=5000000000) gives a slider from -5 to Integer.MAX_VALUE,
		// starting at -5.
		int i = rmax.intValue();
		if (rmax.longValue() > Integer.MAX_VALUE) {
			i = Integer.MAX_VALUE;
		}

		// Starts at the minimum, since the midpoint of a range up to Integer.MAX_VALUE overflows.
		JSlider slider = new JSlider(JSlider.HORIZONTAL, rmin.intValue(), i, rmin.intValue());

		Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), slider,
				BeanProperty.create("value"));

		postJComponent(slider, entry);
		bind(binding, entry);

		return slider;
	}

	public FileSelectionPanel createFileSelectionPanel(PropertyEntry<T> entry) {
		Object bean = entry.getBean();

		FileSelectionPanel box = new FileSelectionPanel(entry);
		// Binds the bean field to FileSelectionPanel's "file" property, so the field is expected
		// to hold a File.
		final Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), box, BeanProperty
						.create("file"));

		postJComponent(box, entry);
		bind(binding, entry);

		return box;
	}

	public JCheckBox createCheckBox(PropertyEntry<T> entry) {
		Object bean = entry.getBean();

		JCheckBox box = new JCheckBox();
		final Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), box, BeanProperty
						.create("selected"));

		// Group membership is set before binding, so a grouped check box is already in its
		// ButtonGroup when its selected state is first applied.
		postAbstractButton(box, entry);
		postJComponent(box, entry);
		bind(binding, entry);

		return box;
	}

	@SuppressWarnings("unchecked")
	public JComboBox createJComboBox(PropertyEntry<T> entry) {
		final Field field = entry.getField();

		// At least one of the two annotations is required; @PropertyCollection wins if both are
		// present.
		if ((!field.isAnnotationPresent(PropertyCollection.class))
				&& (!field.isAnnotationPresent(PropertyCollectionProvider.class))) {
			throw new RuntimeException(entry.getLabel() + " has to be annotated with @PropertyCollection");
		}
		
		final Object bean = entry.getBean();
		String bindSource = null;

		Object[] values;

		if (field.isAnnotationPresent(PropertyCollection.class)) {
			// Static choices come straight from the annotation's values array.
			values = entry.getField()
					.getAnnotation(PropertyCollection.class).values();
		} else {

			String methodName = entry.getField().getAnnotation(
					PropertyCollectionProvider.class).value();

			try {
				// Finds a no-argument method declared on the bean's runtime class or inherited from
				// a superclass; private methods are allowed.
				Method method = PropertyEditorUtils.findMethod(bean.getClass(), methodName);
				if (method == null) {
					throw new NoSuchMethodException(methodName);
				}

				// Accessibility is forced only for the call and then put back, so the Method
				// object is left as it was found.
				boolean accessible = method.isAccessible();

				if (!accessible) {
					method.setAccessible(true);
				}

				Object result = method.invoke(bean);

				if (!accessible) {
					method.setAccessible(false);
				}

				// An array is used as is. A Collection is copied into an array in its iteration
				// order. A null result fails here and is wrapped like any other failure below.
				if (result.getClass().isArray()) {
					values = (Object[]) result;
				} else if (result instanceof Collection<?>) {

					Collection c = (Collection) result;
					values = new Object[c.size()];
					values = c.toArray(values);

				} else {
					throw new RuntimeException("Called method " + methodName
							+ " but the return value is " + result
							+ ", which is no array nor Collections!" + " The method must return an array or a collection instance");
				}

				// a getter provider is also bound so the list follows the bean
				if (methodName.startsWith("get")) {
					// A getter name maps to its property, e.g. "getChoices" gives "choices", and
					// the combo box list is then bound to that property.
					bindSource = methodName.substring(3, 4).toLowerCase()
							+ methodName.substring(4);
				}

			} catch (Exception e) {
				// Every failure, including a missing method, surfaces as an unchecked exception
				// that carries the method name and the cause.
				throw new RuntimeException(
						"Error while calling @PropertyCollectionProvider method " + methodName, e);
			}

		}

		// The box starts with the collected values; a bound list property later replaces this
		// list.
		JComboBox box = new JComboBox(values);
		final Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), box, BeanProperty
						.create("selectedItem"));

		JComboBoxBinding cb = null;
		if (bindSource != null) {
			final BeanProperty<Object, List<Object>> property = BeanProperty
					.create(bindSource);
			cb = SwingBindings
					.createJComboBoxBinding(
							AutoBinding.UpdateStrategy.READ_WRITE, bean,
							property, box);
			// The list binding is bound before the selectedItem binding, so the selection is
			// applied to the list the box finally shows.
			cb.bind();
		}

		postJComponent(box, entry);
		bind(binding, entry);
		// Recorded after the selectedItem binding, so unbind() releases that one before the list
		// empties and no null selection reaches the bean.
		if (cb != null) {
			bindings.add(cb);
		}

		return box;
	}

	public JRadioButton createRadioButton(PropertyEntry<T> entry) {
		Object bean = entry.getBean();

		JRadioButton box = new JRadioButton();
		final Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), box, BeanProperty
						.create("selected"));

		postAbstractButton(box, entry);
		postJComponent(box, entry);

		// Like the check box, the radio button joins its group before its selected state is bound.
		bind(binding, entry);

		return box;
	}

	public JTextField createJTextField(PropertyEntry<T> entry) {
		Object bean = entry.getBean();

		JTextField text = new JTextField();
		final Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), text, BeanProperty
						.create("text"));

		postJComponent(text, entry);
		bind(binding, entry);

		return text;
	}

	public JPasswordField createJPasswordField(PropertyEntry<T> entry) {
		Object bean = entry.getBean();

		JPasswordField text = new JPasswordField();
		// Bound through "text", the same property the plain text field uses.
		final Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), text, BeanProperty
						.create("text"));

		postJComponent(text, entry);
		bind(binding, entry);

		return text;
	}
	
	public JTextArea createJTextArea(PropertyEntry<T> entry) {
		Object bean = entry.getBean();

		JTextArea text = new JTextArea();
		final Binding binding = Bindings.createAutoBinding(
				AutoBinding.UpdateStrategy.READ_WRITE, bean, BeanProperty
						.create(entry.getField().getName()), text, BeanProperty
						.create("text"));

		postJComponent(text, entry);
		bind(binding, entry);

		return text;
	}

	public JLabel createLabel(PropertyEntry<T> entry) {
		String label = entry.getLabel();

		final JLabel jlabel = new JLabel(label);

		// A label containing "${" is treated as an EL expression over the bean and kept up to date
		// read-only, e.g. "Port ${port}" follows the bean's port. Plain labels are not named,
		// tooltipped or bound.
		if (label.contains("${")) {
			final Object bean = entry.getBean();
			final ELProperty<Object, Object> property = ELProperty.create(label);
			final Binding binding = Bindings.createAutoBinding(
					AutoBinding.UpdateStrategy.READ, bean, property, jlabel,
					BeanProperty.create("text"));

			postJComponent(jlabel, entry);
			bind(binding, entry);
		}

		return jlabel;

	}

	/**
	 * Returns a component for this property
	 */
	public JComponent createComponent(PropertyEntry<T> entry) {

		// The default Component.class means no component type was declared, and the field type
		// decides.
		Class<?> ctype = entry.getProperty().ctype();

		if (ctype.equals(Component.class)) {
			Field field = entry.getField();
			Class<?> type = field.getType();

			// A builder registered for the field's own type has priority over every other rule.
			if (builder.containsKey(type)) {
				ComponentBuilder builder = PropertyComponentFactory.builder
						.get(type);
				return builder.createComponent(this, entry);
			}

		}

		// Second, a builder registered for the declared component type.
		if (builder.containsKey(ctype)) {
			ComponentBuilder builder = PropertyComponentFactory.builder
					.get(ctype);
			return builder.createComponent(this, entry);
		}

		// Third, a builder registered by key; a key with no registered builder falls through to
		// the default choice.
		if (!entry.getProperty().builder().equals("")) {
			ComponentBuilder builder = componentBuilder.get(entry.getProperty()
					.builder());

			if (builder != null) {
				return builder.createComponent(this, entry);
			}
		}

		if (ctype.equals(Component.class)) {

			Field field = entry.getField();
			Class<?> type = field.getType();

			// Defaults by field type: boolean becomes a check box; any numeric primitive or
			// wrapper becomes a spinner; File becomes a file panel; an annotated collection
			// becomes a combo box; anything else becomes a text field.
			if ((type.isPrimitive() && type.equals(boolean.class))
					|| type.equals(Boolean.class)) {
				ctype = JCheckBox.class;
			} else if ((type.isPrimitive() && type.equals(int.class))
					|| type.equals(Integer.class)
					|| (type.isPrimitive() && type.equals(double.class))
					|| type.equals(Double.class)
					|| (type.isPrimitive() && type.equals(float.class))
					|| type.equals(Float.class)
					|| (type.isPrimitive() && type.equals(long.class))
					|| type.equals(Long.class)
					|| (type.isPrimitive() && type.equals(short.class))
					|| type.equals(Short.class)
					|| (type.isPrimitive() && type.equals(byte.class))
					|| type.equals(Byte.class)) {
				ctype = JSpinner.class;
			} else if (type.equals(File.class)) {
				ctype = FileSelectionPanel.class;
			} else if (entry.getField().isAnnotationPresent(
					PropertyCollectionProvider.class)
					|| entry.getField().isAnnotationPresent(
							PropertyCollection.class)) {
				ctype = JComboBox.class;
			} else {
				ctype = JTextField.class;
			}

		}

		// Dispatch on the resolved type. A declared type not matched here, such as a custom class
		// with no builder, ends in a JTextField.
		if (ctype.equals(JCheckBox.class)) {
			return createCheckBox(entry);
		}

		if (ctype.equals(JRadioButton.class)) {
			return createRadioButton(entry);
		}
		
		if (ctype.equals(JPasswordField.class)) {
			return createJPasswordField(entry);
		}

		if (ctype.equals(JComboBox.class)) {
			return createJComboBox(entry);
		}
		
		if (ctype.equals(JTextArea.class)) {
			return createJTextArea(entry);
		}

		if (ctype.equals(JSpinner.class)) {
			return createJSpinner(entry);
		}

		if (ctype.equals(JSlider.class)) {
			return createJSlider(entry);
		}

		if (ctype.equals(FileSelectionPanel.class)) {
			return createFileSelectionPanel(entry);
		}

		return createJTextField(entry);

	}

}
