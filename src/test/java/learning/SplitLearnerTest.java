/*
 * Tests the includeInstance of the two SplitLearner subclasses on a hand-made table, then checks
 * on the sample table that each document is predicted by the model of its side. On the small table
 * the expected inclusions can be read off directly. It covers a mergeCount that is not a number
 * and a table with no mergeCount at all.
 */
package learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chef.TestData;

import edu.cmu.side.model.OrderedPluginMap;
import edu.cmu.side.model.data.DocumentList;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.Feature;
import edu.cmu.side.model.feature.FeatureHit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import plugins.learning.WekaLogit;

public class SplitLearnerTest {

	/** Four documents: "i can" (3 lines), "we can" (1 line), "my" (unreadable count), "they" (2 lines). */
	static FeatureTable table(boolean withMergeCount) {
		// Document d gets one hit for each of its words. "i" and "my" are the first-person words,
		// which is why MeSplitLearner expects [true, false, true, false].
		String[][] words = { { "i", "can" }, { "we", "can" }, { "my" }, { "they" } };
		List<FeatureHit> hits = new ArrayList<FeatureHit>();
		for (int d = 0; d < words.length; d++)
			for (String word : words[d])
				hits.add(new FeatureHit(new Feature(word), d));
		Map<String, List<String>> annotations = new LinkedHashMap<String, List<String>>();
		annotations.put("class", Collections.nCopies(4, "NA"));
		if (withMergeCount)
			annotations.put("mergeCount", Arrays.asList("3", "1", "x", "2"));
		// Four empty texts, all from one file, with the annotations as document columns.
		return new FeatureTable(new DocumentList(Collections.nCopies(4, ""), Collections.nCopies(4, "file"),
				annotations), hits);
	}

	static String includes(SplitLearner learner, FeatureTable table) {
		List<Boolean> included = new ArrayList<Boolean>();
		for (int i = 0; i < table.getSize(); i++)
			included.add(learner.includeInstance(table, i));
		return included.toString();
	}

	@Test
	public void meSplitIncludesDocumentsWithFirstPersonHits() {
		assertEquals("[true, false, true, false]", includes(new MeSplitLearner(), table(true)));
	}

	@Test
	public void linesSplitIncludesReadableMergeCountsAboveOne() {
		assertEquals("[true, false, false, true]", includes(new LinesSplitLearner(), table(true)));
		assertEquals("[false, false, false, false]", includes(new LinesSplitLearner(), table(false)));
	}

	@Test
	public void eachDocumentIsPredictedByTheModelOfItsSide() throws Exception {
		FeatureTable sample = TestData.sampleTable();
		MeSplitLearner learner = new MeSplitLearner();
		learner.train(sample, new HashMap<String, String>(), new HashMap<String, Serializable>(),
				new OrderedPluginMap(), null);
		boolean sidesDiffer = false;
		for (int i = 0; i < sample.getSize(); i++) {
			boolean included = learner.includeInstance(sample, i);
			// The inner models are read through package access, so the split's answer can be
			// compared with the model of the document's side.
			WekaLogit side = included ? learner.includedLogit : learner.excludedLogit;
			WekaLogit other = included ? learner.excludedLogit : learner.includedLogit;
			double[] predicted = learner.predictLabel(i, sample, sample, null);
			// With a delta of 0, the distribution must be exactly the side model's.
			assertArrayEquals(side.predictLabel(i, sample, sample, null), predicted, 0);
			// Records whether the other side ever predicts differently, which shows the two models
			// are not the same fit.
			sidesDiffer |= !Arrays.equals(other.predictLabel(i, sample, sample, null), predicted);
		}
		assertTrue(sidesDiffer);
	}
}
