package wrapper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import chef.TestData;

import edu.cmu.side.control.BuildModelControl;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.FeatureHit;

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
		assertFalse(rules.isEmpty());
		return rules;
	}

	@Test
	public void backwardLearnsRulesAndRewritesTheFullTable() {
		CueWrapper wrapper = new BackwardCueWrapper();
		learn(wrapper);
		FeatureTable wrapped = wrapper.wrapTableForSubclass(table, 0, foldsMap, null);
		assertNotEquals(hits(table), hits(wrapped));
		assertTrue(hits(wrapped).size() > 0);
	}

	@Test
	public void forwardKeepsOnlyHitsThatItsLastRuleAdds() {
		CueWrapper wrapper = new ForwardCueWrapper();
		List<RankedCueRule> rules = learn(wrapper);
		RankedCueRule last = rules.get(rules.size() - 1);
		FeatureTable wrapped = wrapper.wrapTableForSubclass(table, 0, foldsMap, null);
		assertTrue(hits(wrapped).size() < hits(table).size());
		assertTrue(hits(table).containsAll(hits(wrapped)));
		for (int i = 0; i < wrapped.getSize(); i++)
			if (!wrapped.getHitsForDocument(i).isEmpty())
				assertTrue(table.getHitsForDocument(i).stream().anyMatch(h -> h.getFeature().equals(last.getCue())));
	}

	@Test
	public void inactiveWrapperReturnsTheTableItself() {
		CueWrapper wrapper = new BackwardCueWrapper();
		wrapper.learnFromTrainingData(table, 0, foldsMap, null);
		assertSame(table, wrapper.wrapTableForSubclass(table, 0, foldsMap, null));
	}
}
