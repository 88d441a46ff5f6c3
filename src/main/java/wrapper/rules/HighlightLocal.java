/*
 * Keeps the original regrouped hits lying within range indexes either side of any cue occurrence.
 * These are added on top of the current hits, or replace them when exclude is set, and original
 * hits of other kinds are always kept.
 */
package wrapper.rules;

import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.util.Collection;
import java.util.HashSet;

public class HighlightLocal extends CueRule
{
	int range;
	boolean exclude;
	public HighlightLocal(int r)
	{
		range = r;
		exclude = false;
	}
	public HighlightLocal(int r, boolean excludeOthers)
	{
		range = r;
		exclude = excludeOthers;
	}
	@Override
	protected Collection<FeatureHit> alter(Collection<Integer> occurrences, Collection<FeatureHit> currentHits, Collection<FeatureHit> originalHits)
	{
		Collection<FeatureHit> outHits;
		if (exclude)
		{
			outHits = new HashSet<FeatureHit>();
		}
		else
		{
			outHits = new HashSet<FeatureHit>(currentHits);
		}
		for(int index : occurrences)
		{
			// With range 2 and a cue at 5, hits at original indexes 3 through 7 are kept.
			int minRange = index-range;
			int maxRange = index+range;
			for (FeatureHit orig : originalHits)
			{
				if (orig instanceof RegroupFeatureHit)
				{
					int origIndex = ((RegroupFeatureHit) orig).getOriginalIndex();
					if (origIndex >= minRange && origIndex <= maxRange )
					{
						outHits.add(orig);
					}
				}
				else
				{
					outHits.add(orig);
				}
				
			}
		}
		return outHits;
	}
	public String toString(){return "Highlight Local +/- "+range+(exclude?" (exclude others)":"");}
}
