/*
 * Tests how SubFoldingCueWrapper learns rules for each fold and keeps them in allFoldsCueMap, and
 * that wrapping applies only the rules of the fold asked for. setUp sets the width and frequency
 * options through the wrapper instance and fixes the minimum line count before each test.
 */
package wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import chef.TestData;

import edu.cmu.side.control.BuildModelControl;
import edu.cmu.side.model.data.FeatureTable;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import wrapper.rules.CueRule;

public class SubFoldingCueWrapperTest {
	FeatureTable table;
	Map<Integer, Integer> foldsMap;
	SubFoldingCueWrapper wrapper = new SubFoldingCueWrapper();

	@Before
	public void setUp() throws Exception {
		CueRule.minimumLineCount = 3;
		table = TestData.sampleTable();
		foldsMap = BuildModelControl.getFoldsMapByFile(table.getDocumentList(), 3);
		wrapper.fixedWidth = 10;
		wrapper.minimumFrequencyThreshold = .4;
	}

	@Test
	public void activeWrapperLearnsAndAppliesTheFoldsRules() {
		Map<String, String> settings = wrapper.generateConfigurationSettings();
		settings.put("active", "true");
		wrapper.configureFromSettings(settings);
		wrapper.learnFromTrainingData(table, 0, foldsMap, null);
		assertFalse(wrapper.allFoldsCueMap.get(0).isEmpty());
		// Fold 0's rules change the hits, while fold 99, which has no learned rules, leaves the
		// hits as they were.
		assertNotEquals(CueWrapperTest.hits(table), CueWrapperTest.hits(wrapper.wrapTableForSubclass(table, 0, foldsMap, null)));
		assertEquals(CueWrapperTest.hits(table), CueWrapperTest.hits(wrapper.wrapTableForSubclass(table, 99, foldsMap, null)));
	}

	@Test
	public void eachFoldIsWrappedWithItsOwnRulesEvenWithFewCandidates() {
		// A frequency threshold above 1 leaves few candidate rules.
		wrapper.minimumFrequencyThreshold = 1.5;
		foldsMap = BuildModelControl.getFoldsMapByFile(table.getDocumentList(), 4);
		wrapper.setActive(true);
		wrapper.learnFromTrainingData(table, 1, foldsMap, null);
		wrapper.learnFromTrainingData(table, 3, foldsMap, null);
		// Key 3*3+2 = 11 holds the rules of fold 3's last sub-fold. Fold 3 itself must point to
		// that same list, not to one left over from learning fold 1.
		assertSame("fold 3 keeps the rules of its own last sub-fold", wrapper.allFoldsCueMap.get(3 * 3 + 2),
				wrapper.allFoldsCueMap.get(3));
	}

	@Test
	public void inactiveWrapperReturnsTheTableItself() {
		// Learning without switching the wrapper on leaves it off, so wrapping hands back the same
		// table object.
		wrapper.learnFromTrainingData(table, 0, foldsMap, null);
		assertSame(table, wrapper.wrapTableForSubclass(table, 0, foldsMap, null));
	}
}
