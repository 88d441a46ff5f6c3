/*
 * Trains cue wrappers on fold 0 of a three-fold split of the sample table by file and checks what
 * the wrapped tables hold. setUp resets CueWrapper's static options and empties folds/ before each
 * test, because those statics and the ranking files cached there are shared between wrapper
 * instances and would otherwise carry over. Learning must come before wrapping: learn switches the
 * wrapper on, trains it and returns the rules stored for fold 0.
 */
package wrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import chef.TestData;

import edu.cmu.side.control.BuildModelControl;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.FeatureHit;

import java.io.FileWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import wrapper.rules.CueRule;
import wrapper.rules.RankedCueRule;
import wrapper.rules.RulesetFactory;

public class CueWrapperTest {
	FeatureTable table;
	Map<Integer, Integer> foldsMap;

	@Before
	public void setUp() throws Exception {
		TestData.emptyFolds();
		CueWrapper.setDefaultRuleSet(RulesetFactory.RuleSet.PITT.rules);
		CueWrapper.fixedWidth = 10;
		CueWrapper.minimumFrequencyThreshold = .4;
		CueWrapper.minimumImprovementThreshold = .01;
		CueWrapper.subfold = -1;
		CueRule.minimumLineCount = 3;
		table = TestData.sampleTable();
		foldsMap = BuildModelControl.getFoldsMapByFile(table.getDocumentList(), 3);
	}

	/**
	 * The union of all documents' hits, used to compare tables by content.
	 */
	static Set<FeatureHit> hits(FeatureTable table) {
		Set<FeatureHit> hits = new HashSet<FeatureHit>();
		for (int i = 0; i < table.getSize(); i++)
			hits.addAll(table.getHitsForDocument(i));
		return hits;
	}

	List<RankedCueRule> learn(CueWrapper wrapper) {
		wrapper.setActive(true);
		wrapper.learnFromTrainingData(table, 0, foldsMap, null);
		List<RankedCueRule> rules = wrapper.allFoldsCueMap.get(0);
		// Every test that learns expects at least one rule for the fold.
		assertFalse(rules.isEmpty());
		return rules;
	}

	@Test
	public void backwardLearnsRulesAndRewritesTheFullTable() {
		CueWrapper wrapper = new BackwardCueWrapper();
		learn(wrapper);
		FeatureTable wrapped = wrapper.wrapTableForSubclass(table, 0, foldsMap, null);
		// The backward wrapper starts from the full hits and must change some of them without
		// emptying the table.
		assertNotEquals(hits(table), hits(wrapped));
		assertTrue(hits(wrapped).size() > 0);
	}

	@Test
	public void forwardAppliesItsSelectedRulesInTurnToTheBlankTable() {
		CueWrapper wrapper = new ForwardCueWrapper();
		List<RankedCueRule> rules = learn(wrapper);
		assertTrue(rules.size() > 1);
		FeatureTable expected = table.clone();
		expected.setHits(new HashSet<FeatureHit>());
		// Rebuilds the forward result by hand: starting from a copy with no hits, each selected
		// rule is applied in order with the original table as source, and the wrapper's own output
		// must match exactly.
		for (RankedCueRule rule : rules)
			expected = wrapper.alterFeatureTable(expected, table.getDocumentList(), rule.getCue(), rule.getRule(), table, expected);
		Set<FeatureHit> wrapped = hits(wrapper.wrapTableForSubclass(table, 0, foldsMap, null));
		assertTrue("the wrapped hits differ from the rules applied in turn", hits(expected).equals(wrapped));
	}

	@Test
	public void aSmallTableWithFewerCandidatesThanTheWidthStillGivesRules() {
		// Keeps fold 0 of a four-fold split by file, then splits what remains into three folds.
		// With a width of 100 and a threshold of 1, there are fewer candidates than the width, and
		// learning must still give rules.
		table = table.cloneTrainingFold(BuildModelControl.getFoldsMapByFile(table.getDocumentList(), 4), 0, false);
		foldsMap = BuildModelControl.getFoldsMapByFile(table.getDocumentList(), 3);
		CueWrapper.fixedWidth = 100;
		CueWrapper.minimumFrequencyThreshold = 1;
		CueWrapper wrapper = new BackwardCueWrapper();
		wrapper.setUseZScore(false);
		learn(wrapper);
	}

	@Test(expected = IllegalStateException.class)
	public void anUnreadableCachedRankingFailsTheFold() throws Exception {
		// Writes text that is not a serialized ranking at the file the wrapper reads as its cached
		// first pass for sub-fold 1 of the current macro fold. Learning fold 1 must then throw
		// IllegalStateException.
		try (FileWriter cache = new FileWriter("folds/serializedInitialPass_big" + CueWrapper.macroFoldNum + "_small1.ser")) {
			cache.write("not a ranking");
		}
		CueWrapper wrapper = new BackwardCueWrapper();
		wrapper.setActive(true);
		wrapper.learnFromTrainingData(table, 1, foldsMap, null);
	}

	@Test
	public void inactiveWrapperReturnsTheTableItself() {
		CueWrapper wrapper = new BackwardCueWrapper();
		// The wrapper is never switched on, so learning leaves it off and wrapping returns the
		// very same table object.
		wrapper.learnFromTrainingData(table, 0, foldsMap, null);
		assertSame(table, wrapper.wrapTableForSubclass(table, 0, foldsMap, null));
	}
}
