/*
 * Checks each cue rule on a single document of numbered lines, where every line has a "w" hit and
 * chosen lines also have a "but" cue. Each check lists the lines whose "w" hit modifyInstance
 * returns. Rules run either on the full table, where every line has its hit, or on the blank copy
 * with no hits, with the full table as the original source. The static minimumLineCount is reset
 * to 3 before each test.
 */
package wrapper.rules;

import static org.junit.Assert.assertEquals;

import edu.cmu.side.model.data.DocumentList;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.Feature;
import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** One document whose every line holds the word "w", with the cue "but" on one line. */
public class CueRuleTest {
	static final Feature W = new Feature("w");
	static final Feature BUT = new Feature("but");

	FeatureTable full = table(5, 2);
	/**
	 * blank is cloned before setUp removes its hits, so it has the same document and annotations
	 * as full.
	 */
	FeatureTable blank = full.clone();

	@Before
	public void setUp() {
		CueRule.minimumLineCount = 3;
		blank.setHits(new HashSet<FeatureHit>());
	}

	/**
	 * The mergeCount annotation records the line count as text.
	 */
	static FeatureTable table(int lineCount, int... cueLines) {
		List<FeatureHit> hits = new ArrayList<FeatureHit>();
		for (int line = 0; line < lineCount; line++)
			hits.add(new RegroupFeatureHit(W, 0, line));
		for (int cueLine : cueLines)
			hits.add(new RegroupFeatureHit(BUT, 0, cueLine));
		Map<String, List<String>> annotations = new LinkedHashMap<String, List<String>>();
		annotations.put("class", Arrays.asList("NA"));
		annotations.put("mergeCount", Arrays.asList("" + lineCount));
		return new FeatureTable(new DocumentList(Arrays.asList("text"), Arrays.asList("file"), annotations), hits);
	}

	/** The lines whose "w" the rule keeps. */
	static String kept(CueRule rule, FeatureTable current, FeatureTable original) {
		TreeSet<Integer> lines = new TreeSet<Integer>();
		// The rule is applied for the cue BUT on document 0, and only W hits are listed, by the
		// line they came from.
		for (FeatureHit hit : rule.modifyInstance(current, original, BUT, 0))
			if (hit.getFeature().equals(W))
				lines.add(((RegroupFeatureHit) hit).getOriginalIndex());
		return lines.toString();
	}

	@Test
	public void ignoreAndAddSplitTheDocumentAtTheCue() {
		assertEquals("[2, 3, 4]", kept(new IgnoreHistory(), full, full));
		assertEquals("[0, 1, 2]", kept(new IgnoreFuture(), full, full));
		assertEquals("[0, 1, 2]", kept(new AddHistory(), blank, full));
		assertEquals("[2, 3, 4]", kept(new AddFuture(), blank, full));
	}

	@Test
	public void localRulesWorkAroundTheCue() {
		assertEquals("[0, 1, 2, 3, 4]", kept(new HighlightLocal(1), full, full));
		assertEquals("[1, 2, 3]", kept(new HighlightLocal(1), blank, full));
		assertEquals("[1, 2, 3]", kept(new HighlightLocal(1, true), full, full));
		assertEquals("[2, 3]", kept(new HighlightLocalDirectional(1), blank, full));
		assertEquals("[1, 2]", kept(new HighlightLocalDirectional(-1), blank, full));
		assertEquals("[0, 4]", kept(new SuppressLocal(1), full, full));
		assertEquals("[0, 1, 4]", kept(new SuppressLocalDirectional(1), full, full));
		assertEquals("[0, 3, 4]", kept(new SuppressLocalDirectional(-1), full, full));
	}

	@Test
	public void suppressingDropsTheWindowOfEveryOccurrence() {
		FeatureTable twoCues = table(7, 1, 5);
		assertEquals("[0, 3, 4]", kept(new SuppressLocalDirectional(1), twoCues, twoCues));
		assertEquals("[2, 3, 6]", kept(new SuppressLocalDirectional(-1), twoCues, twoCues));
	}

	@Test
	public void documentsShorterThanTheMinimumAreLeftAlone() {
		FeatureTable twoLines = table(2, 1);
		assertEquals("[0, 1]", kept(new IgnoreHistory(), twoLines, twoLines));
		CueRule.minimumLineCount = 2;
		assertEquals("[1]", kept(new IgnoreHistory(), twoLines, twoLines));
	}

	@Test
	public void cuePositionsComeFromTheTableAtHand() {
		assertEquals("[2, 3, 4]", kept(new IgnoreHistory(), full, full));
		FeatureTable cueFirst = table(5, 0);
		assertEquals("[0, 1, 2, 3, 4]", kept(new IgnoreHistory(), cueFirst, cueFirst));
	}
}
