/*
 * SplitLearner that admits a row when any of its feature hits is named me, my, myself, mine or i.
 * toString prefixes "Pronouns" to the long description.
 */
package learning;

import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.FeatureHit;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class MeSplitLearner extends SplitLearner {

	public MeSplitLearner() {
		super();
		firstPersonFeats.add("me");
		firstPersonFeats.add("my");
		firstPersonFeats.add("myself");
		firstPersonFeats.add("mine");
		firstPersonFeats.add("i");
	}

	Set<String> firstPersonFeats = new TreeSet<String>();

	@Override
	public boolean includeInstance(FeatureTable ft, int row) {
		boolean include = false;
		Collection<FeatureHit> hits = ft.getHitsForDocument(row);
		for (FeatureHit hit : hits) {
			// The match is exact and case-sensitive, so a feature named "I" or "me_bigram" does
			// not count. The loop stops at the first pronoun found.
			if (firstPersonFeats.contains(hit.getFeature().getFeatureName())) {
				include = true;
				break;
			}
		}
		return include;
	}

	@Override
	public String toString() {
		return "Pronouns" + getLongDescriptionString();
	}

}
