/*
 * Checks the reflection helpers in PropertyEditorUtils against Sample and its superclass Base:
 * collecting ids and property entries across the class hierarchy, and finding methods.
 */
package de.solvonia.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.solvonia.bean.PropertyEditorBuilderTest.Base;
import de.solvonia.bean.PropertyEditorBuilderTest.Sample;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PropertyEditorUtilsTest {

	@Test
	public void collectsIdsAndEntriesIncludingInheritedFields() {
		Sample bean = new Sample();
		// ids come from @Property annotations: "" for the default and other; copying into
		// ArrayList compares elements in order whatever collection is returned.
		assertEquals(new ArrayList<String>(Arrays.asList("", "other")),
				new ArrayList<String>(PropertyEditorUtils.collectIDs(bean)));
		// A null id yields all twelve annotated fields of Sample and Base; pcs and colors lack
		// @Property.
		assertEquals(12, PropertyEditorUtils.collectPropertyEntries(null, bean).size());
		List<PropertyEntry> other = PropertyEditorUtils.collectPropertyEntries("other", bean);
		assertEquals(1, other.size());
		assertEquals("hidden", other.get(0).getField().getName());
		assertTrue(PropertyEditorUtils.hasProperties(bean));
		assertFalse(PropertyEditorUtils.hasProperties("no fields"));
	}

	@Test
	public void findMethodSearchesSuperclassesForPrivateMethods() throws Exception {
		// helper is private in Base, so the lookup must walk superclasses and declared methods.
		assertEquals(Base.class.getDeclaredMethod("helper"),
				PropertyEditorUtils.findMethod(Sample.class, "helper"));
		// Parameter types must match; there is no helper(String), so the result is null.
		assertNull(PropertyEditorUtils.findMethod(Sample.class, "helper", String.class));
	}
}
