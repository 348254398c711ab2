/*
 * Exercises PropertyEditorBuilder end to end on annotated beans: each test builds a form panel
 * from a bean's @Property fields, then inspects the components, drives them and checks the bean,
 * or changes the bean and checks the components. The shared fixture in build() creates one builder
 * and panel for a Sample whose validation errors go to a JLabel, so tests can read messages as
 * plain text. Lookups go through getComponentByFieldName, while positional checks rely on the
 * panel holding a label followed by its editor for each property. Custom builders live in static
 * maps of PropertyComponentFactory, so forgetBuilders clears them after every test.
 */
package de.solvonia.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.solvonia.bean.anotations.Property;
import de.solvonia.bean.anotations.PropertyCollection;
import de.solvonia.bean.anotations.PropertyCollectionProvider;
import de.solvonia.bean.anotations.PropertyDescription;
import de.solvonia.bean.anotations.PropertySeparator;
import de.solvonia.bean.components.FileSelectionPanel;
import de.solvonia.bean.validator.LabelErrorHandler;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.hibernate.validator.Length;
import org.hibernate.validator.Range;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PropertyEditorBuilderTest {

	/**
	 * Superclass fields show that annotated properties and provider methods are found through
	 * inheritance; pcs lets the bound setters announce changes the panel listens to.
	 */
	public static class Base {
		protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		@Property(label = "Name", value = "ignored", sortKey = "a", description = "Your name")
		@Length(max = 5)
		private String name = "ann";
		/**
		 * Items for this combo box come from getColors; after setColors fires colors, the box is
		 * expected to reload its items.
		 */
		@Property(sortKey = "f")
		@PropertyCollectionProvider("getColors")
		private String pick = "b";
		/**
		 * Not annotated, so it is not among the twelve property entries; it only feeds the
		 * provider.
		 */
		private List<String> colors = Arrays.asList("a", "b");

		public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
		public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }
		public String getName() { return name; }
		/**
		 * Arguments are evaluated left to right, so the old value is read before the assignment
		 * replaces it; PropertyChangeSupport fires nothing when old and new values are equal and
		 * non-null.
		 */
		public void setName(String name) { pcs.firePropertyChange("name", this.name, this.name = name); }
		public String getPick() { return pick; }
		public void setPick(String pick) { this.pick = pick; }
		public List<String> getColors() { return colors; }
		public void setColors(List<String> c) { pcs.firePropertyChange("colors", colors, colors = c); }
		@SuppressWarnings("unused")
		private void helper() {}
	}

	public static class Sample extends Base {
		/**
		 * value supplies the label Port here, and cname names the spinner portSpinner, while
		 * active, without cname, is named after its field; the range 1 to 10 makes 50 invalid.
		 */
		@Property(value = "Port", sortKey = "b", cname = "portSpinner")
		@Range(min = 1, max = 10)
		private int port = 5;
		@Property(sortKey = "c")
		private boolean active;
		@Property(sortKey = "d")
		private File file = new File("x");
		@Property(sortKey = "e")
		@PropertyCollection(values = { "red", "green" })
		private String color = "red";
		/**
		 * Both buttons share group g, so selecting two deselects one; in the expected panel order
		 * these two come after sortKey k rather than in key order.
		 */
		@Property(sortKey = "g", ctype = JRadioButton.class, group = "g")
		private boolean one;
		@Property(sortKey = "h", ctype = JRadioButton.class, group = "g")
		private boolean two;
		/**
		 * enable names the boolean property that switches this editor and its label on and off;
		 * active starts false, so both start disabled.
		 */
		@Property(sortKey = "i", ctype = JPasswordField.class, enable = "active")
		private String secret;
		/**
		 * The label is a template over the bean's name, so it shows ann at first and follows later
		 * name changes.
		 */
		@Property(sortKey = "j", ctype = JTextArea.class, label = "${name}")
		private String notes;
		@Property(sortKey = "k", ctype = JSlider.class)
		private int level = 50;
		/**
		 * No sortKey; expected last in the full panel and the only entry for id other.
		 */
		@Property(id = "other")
		private String hidden;

		public int getPort() { return port; }
		public void setPort(int port) { this.port = port; }
		public boolean isActive() { return active; }
		public void setActive(boolean a) { pcs.firePropertyChange("active", active, active = a); }
		public File getFile() { return file; }
		public void setFile(File file) { this.file = file; }
		public String getColor() { return color; }
		public void setColor(String color) { this.color = color; }
		public boolean isOne() { return one; }
		public void setOne(boolean one) { this.one = one; }
		public boolean isTwo() { return two; }
		public void setTwo(boolean two) { this.two = two; }
		public String getSecret() { return secret; }
		public void setSecret(String secret) { this.secret = secret; }
		public String getNotes() { return notes; }
		public void setNotes(String notes) { this.notes = notes; }
		public int getLevel() { return level; }
		public void setLevel(int level) { this.level = level; }
		public String getHidden() { return hidden; }
		public void setHidden(String hidden) { this.hidden = hidden; }
	}

	/**
	 * No getters or setters; used only to check which registered builder each field gets: by
	 * builder key, by field type Color and by ctype JToggleButton.
	 */
	public static class Custom {
		@Property(sortKey = "a", builder = "key")
		private String keyed;
		@Property(sortKey = "b")
		private Color tint;
		@Property(sortKey = "c", ctype = JToggleButton.class)
		private boolean toggle;
	}

	/**
	 * Number types and ranges without a maximum: the short spinner must accept 300, the byte
	 * spinner 100, and the slider with only min 5 must reach 1000.
	 */
	public static class Small {
		@Property(sortKey = "a")
		private short retries;
		@Property(sortKey = "b")
		private byte level;
		@Property(sortKey = "c")
		@Range(min = -5)
		private int offset;
		@Property(sortKey = "d", ctype = JSlider.class)
		@Range(min = 5)
		private int gain = 7;

		public short getRetries() { return retries; }
		public void setRetries(short retries) { this.retries = retries; }
		public byte getLevel() { return level; }
		public void setLevel(byte level) { this.level = level; }
		public int getOffset() { return offset; }
		public void setOffset(int offset) { this.offset = offset; }
		public int getGain() { return gain; }
		public void setGain(int gain) { this.gain = gain; }
	}

	public static class Described {
		@Property(sortKey = "a")
		private String first;
		@Property(sortKey = "b")
		@PropertyDescription(value = "Pick one", seperator = " Sizes ")
		private String second;
		@Property(sortKey = "c")
		@PropertySeparator("Extra")
		@PropertyDescription(value = "More", seperator = " ")
		private String third;
	}

	/**
	 * JComboBox forced without values or a provider, so building the panel must fail.
	 */
	public static class NoCollection {
		@Property(ctype = JComboBox.class)
		private String choice;
	}

	/**
	 * The provider names a method the class does not have, so building the panel must fail.
	 */
	public static class NoProvider {
		@Property
		@PropertyCollectionProvider("getNothing")
		private String choice;
	}

	/**
	 * Receives validation messages through LabelErrorHandler; empty text means no error is shown.
	 */
	private JLabel errors = new JLabel();
	private Sample bean = new Sample();
	private PropertyEditorBuilder<Sample> builder;
	private JComponent panel;

	@Before
	public void build() {
		builder = new PropertyEditorBuilder<Sample>(new LabelErrorHandler(errors));
		panel = builder.createPropertyPanel(bean);
	}

	/**
	 * builder and componentBuilder are static, so a builder registered in one test would otherwise
	 * change the components every later test builds.
	 */
	@After
	public void forgetBuilders() {
		PropertyComponentFactory.builder.clear();
		PropertyComponentFactory.componentBuilder.clear();
	}

	private JComponent field(String name) {
		return builder.getComponentByFieldName(name);
	}

	@Test
	public void oneLabelAndComponentPerFieldInOrder() {
		Component[] c = panel.getComponents();
		// Expected order: sortKeys a to f, then i, j and k, then the grouped radio buttons g and
		// h, and last hidden without a key; ann is the notes label resolved from ${name}.
		String[] labels = { "Name", "Port", "active", "file", "color", "pick", "secret", "ann",
				"level", "one", "two", "hidden" };
		Class<?>[] types = { JTextField.class, JSpinner.class, JCheckBox.class,
				FileSelectionPanel.class, JComboBox.class, JComboBox.class, JPasswordField.class,
				JTextArea.class, JSlider.class, JRadioButton.class, JRadioButton.class,
				JTextField.class };
		// Two components per property: the label at the even index and its editor right after it.
		assertEquals(2 * labels.length, c.length);
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((JLabel) c[2 * i]).getText());
			assertEquals(types[i], c[2 * i + 1].getClass());
		}
		// c[3] is the editor of the second property, port, and c[5] that of the third, active.
		assertEquals("portSpinner", c[3].getName());
		assertEquals("active", c[5].getName());
		// Only the name field has a description, so the Port spinner has no tooltip.
		assertEquals("Your name", ((JComponent) c[1]).getToolTipText());
		assertNull(((JComponent) c[3]).getToolTipText());
	}

	@Test
	public void panelForOneIdHoldsOnlyItsFields() {
		// craetePropertyPanel takes an id and keeps only fields with that id, giving one label and
		// one editor.
		Component[] c = new PropertyEditorBuilder<Sample>(new LabelErrorHandler(errors))
				.craetePropertyPanel("other", bean).getComponents();
		assertEquals(2, c.length);
		assertEquals("hidden", ((JLabel) c[0]).getText());
	}

	@Test
	public void editsReachTheBeanAndBeanChangesReachTheComponents() {
		((JTextField) field("name")).setText("bob");
		((JSpinner) field("port")).setValue(7);
		((JCheckBox) field("active")).setSelected(true);
		((JComboBox) field("color")).setSelectedItem("green");
		((JSlider) field("level")).setValue(20);
		// Each editor change is written into the bean immediately through its setter.
		assertEquals("bob", bean.getName());
		assertEquals(7, bean.getPort());
		assertTrue(bean.isActive());
		assertEquals("green", bean.getColor());
		assertEquals(20, bean.getLevel());

		// setName fires a change event, which the binding copies back into the text field.
		bean.setName("eve");
		assertEquals("eve", ((JTextField) field("name")).getText());
		// Replacing the provider's list fires colors; the pick box reloads from getColors, so two
		// items become three.
		bean.setColors(Arrays.asList("x", "y", "z"));
		assertEquals(3, ((JComboBox) field("pick")).getItemCount());
		assertEquals("z", ((JComboBox) field("pick")).getItemAt(2));
	}

	@Test
	public void providerMethodInheritedFromBaseFillsComboBox() {
		// getColors is declared on Base, so the provider lookup has to search superclasses; the
		// selection mirrors pick = b.
		JComboBox box = (JComboBox) field("pick");
		assertEquals(2, box.getItemCount());
		assertEquals("b", box.getSelectedItem());
	}

	@Test
	public void invalidEditIsKeptFromTheBeanAndShownUntilMended() {
		JTextField name = (JTextField) field("name");
		// Seven characters break @Length(max = 5): the bean keeps ann and the message is prefixed
		// with the label.
		name.setText("toolong");
		assertEquals("ann", bean.getName());
		assertEquals("Name: length must be between 0 and 5", errors.getText());
		// A valid edit both reaches the bean and clears the message.
		name.setText("ok");
		assertEquals("ok", bean.getName());
		assertEquals("", errors.getText());

		((JSpinner) field("port")).setValue(50);
		// With port still invalid at 50, a name edit that fails and then passes leaves the port
		// message showing, so mending one field does not hide another field's open error.
		name.setText("toolong");
		name.setText("fine");
		assertEquals(5, bean.getPort());
		assertEquals("Port: must be between 1 and 10", errors.getText());
	}

	@Test
	public void customBuildersByKeyFieldTypeAndCtype() {
		// One-element array so the anonymous builder can record the entry it was called with.
		final PropertyEntry<?>[] seen = new PropertyEntry<?>[1];
		// Registered under the key that the keyed field names in builder.
		PropertyComponentFactory.addComponentBuilder("key", new ComponentBuilder() {
			public JComponent createComponent(PropertyComponentFactory<?> f, PropertyEntry<?> e) {
				seen[0] = e;
				return new JLabel("keyed");
			}
		});
		// Chosen by the field's type, since tint has no ctype.
		PropertyComponentFactory.addBuilder(Color.class, new ComponentBuilder() {
			public JComponent createComponent(PropertyComponentFactory<?> f, PropertyEntry<?> e) {
				return new JLabel("color");
			}
		});
		// Chosen by ctype, so the boolean toggle gets a JToggleButton and not the check box other
		// booleans get.
		PropertyComponentFactory.addBuilder(JToggleButton.class, new ComponentBuilder() {
			public JComponent createComponent(PropertyComponentFactory<?> f, PropertyEntry<?> e) {
				return new JToggleButton();
			}
		});
		PropertyEditorBuilder<Custom> b = new PropertyEditorBuilder<Custom>(new LabelErrorHandler(errors));
		Component[] c = b.createPropertyPanel(new Custom()).getComponents();
		assertEquals("keyed", ((JLabel) c[1]).getText());
		assertEquals("color", ((JLabel) c[3]).getText());
		assertTrue(c[5] instanceof JToggleButton);
		// The builder remembers the component a custom builder returned, under the entry passed to
		// it.
		assertSame(c[1], b.getComponentFor((PropertyEntry<Custom>) seen[0]));
	}

	@Test
	public void enableLabelAndGroupFollowTheBean() {
		JComponent secret = field("secret");
		// Index 12 is the label of the seventh property, secret; index 14 below is the notes
		// label.
		JLabel secretLabel = (JLabel) panel.getComponent(12);
		assertFalse(secret.isEnabled());
		assertFalse(secretLabel.isEnabled());
		bean.setActive(true);
		assertTrue(secret.isEnabled());
		assertTrue(secretLabel.isEnabled());

		// The ${name} label is re-evaluated when name changes.
		bean.setName("zed");
		assertEquals("zed", ((JLabel) panel.getComponent(14)).getText());

		((JRadioButton) field("one")).setSelected(true);
		((JRadioButton) field("two")).setSelected(true);
		// The shared group deselects one, and the bean follows: one false, two true.
		assertFalse(((JRadioButton) field("one")).isSelected());
		assertFalse(bean.isOne());
		assertTrue(bean.isTwo());
	}

	@Test
	public void disposeStopsTheBindingAndForgetsComponents() {
		JTextField name = (JTextField) field("name");
		JComponent secret = field("secret");
		// After dispose, neither direction of the binding works and the component lookup returns
		// null.
		builder.dispose();
		name.setText("gone");
		assertEquals("ann", bean.getName());
		bean.setActive(true);
		assertFalse(secret.isEnabled());
		assertNull(field("name"));
	}

	@Test
	public void enterInFilePanelSetsTheBeansFile() {
		// The file panel's first child is its text field; postActionEvent fires the same action as
		// pressing Enter.
		JTextField text = (JTextField) field("file").getComponent(0);
		text.setText("/tmp/a.txt");
		text.postActionEvent();
		assertEquals(new File("/tmp/a.txt"), bean.getFile());
	}

	@Test
	public void comboBoxWithoutCollectionOrProviderMethodIsRefused() {
		try {
			// A forced JComboBox with neither values nor provider makes the builder throw, naming
			// the field.
			new PropertyEditorBuilder<NoCollection>(new LabelErrorHandler(errors))
					.createPropertyPanel(new NoCollection());
			fail();
		} catch (RuntimeException e) {
			assertEquals("choice has to be annotated with @PropertyCollection", e.getMessage());
		}
		try {
			// A provider method that cannot be called makes the builder throw, naming the method.
			new PropertyEditorBuilder<NoProvider>(new LabelErrorHandler(errors))
					.createPropertyPanel(new NoProvider());
			fail();
		} catch (RuntimeException e) {
			assertEquals("Error while calling @PropertyCollectionProvider method getNothing",
					e.getMessage());
		}
	}

	@Test
	public void numbersWithoutRangeMaximumGetWorkingSpinnersAndSliders() {
		Small small = new Small();
		PropertyEditorBuilder<Small> b = new PropertyEditorBuilder<Small>(new LabelErrorHandler(errors));
		b.createPropertyPanel(small);
		((JSpinner) b.getComponentByFieldName("retries")).setValue((short) 300);
		((JSpinner) b.getComponentByFieldName("level")).setValue((byte) 100);
		// 300 lies above the byte maximum of 127, so the short spinner must allow the short range.
		assertEquals(300, small.getRetries());
		assertEquals(100, small.getLevel());
		// With only min -5 and value 0, the spinner still steps up: the next value is 1.
		assertEquals(1, ((JSpinner) b.getComponentByFieldName("offset")).getNextValue());
		((JSlider) b.getComponentByFieldName("gain")).setValue(1000);
		assertEquals(1000, small.getGain());
	}

	@Test
	public void descriptionsTakeAFullRowAfterEarlierRowsAndSeparators() {
		JComponent p = new PropertyEditorBuilder<Described>(new LabelErrorHandler(errors))
				.createPropertyPanel(new Described());
		// The panel uses a JGoodies FormLayout, so each component's cell constraints can be read
		// back.
		FormLayout layout = (FormLayout) p.getLayout();
		StringBuilder texts = new StringBuilder();
		int separators = 0;
		for (Component c : p.getComponents()) {
			if (c instanceof JLabel) {
				texts.append(((JLabel) c).getText()).append('|');
				CellConstraints cc = layout.getConstraints(c);
				// A label spanning three columns is a full-row description and must start at
				// column 1.
				if (cc.gridWidth == 3) {
					assertEquals(1, cc.gridX);
				}
			} else if (c instanceof JSeparator) {
				separators++;
			} else if (!(c instanceof JTextField)) {
				texts.append(((JLabel) ((JComponent) c).getComponent(0)).getText()).append('|');
			}
		}
		// Each description and its trimmed separator text come before their field, " Sizes "
		// reading Sizes, while the whitespace-only separator adds no text.
		assertEquals("first|Pick one|Sizes|second|Extra|More|third|", texts.toString());
		assertEquals(1, separators);
	}
}
