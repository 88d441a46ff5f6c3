/*
 * Checks ExcuseMeWrapper against the document texts. With the wrapper on, each document whose text
 * has a first-person word keeps all its hits, and every other document has none.
 */
package wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import chef.TestData;

import edu.cmu.side.model.data.FeatureTable;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExcuseMeWrapperTest {

	@Test
	public void activeWrapperEmptiesDocumentsWithoutFirstPerson() throws Exception {
		FeatureTable table = TestData.sampleTable();
		ExcuseMeWrapper wrapper = new ExcuseMeWrapper();
		Map<String, String> settings = wrapper.generateConfigurationSettings();
		// The wrapper is switched on through its settings, so the string "true" is what turns it
		// on.
		settings.put("active", "true");
		wrapper.configureFromSettings(settings);
		FeatureTable wrapped = wrapper.wrapTableForSubclass(table, 0, new HashMap<Integer, Integer>(), null);
		int excused = 0;
		for (int i = 0; i < table.getSize(); i++) {
			// Padding with spaces and turning line breaks into spaces lets the pattern find a
			// first-person word at the start or end of a line: "i think" becomes " i think ".
			String text = " " + table.getDocumentList().getPrintableTextAt(i).replace('\n', ' ') + " ";
			if (text.matches(".* (i|me|my|myself|mine) .*")) {
				assertEquals(table.getHitsForDocument(i).size(), wrapped.getHitsForDocument(i).size());
			} else {
				assertTrue(wrapped.getHitsForDocument(i).isEmpty());
				excused++;
			}
		}
		assertTrue(excused > 0);
		// Excused documents stay in the table, only without hits.
		assertEquals(table.getSize(), wrapped.getSize());
	}

	@Test
	public void inactiveWrapperReturnsTheTableItself() throws Exception {
		FeatureTable table = TestData.sampleTable();
		// A new wrapper is off, so the same table object comes back.
		assertSame(table, new ExcuseMeWrapper().wrapTableForSubclass(table, 0, new HashMap<Integer, Integer>(), null));
	}
}
