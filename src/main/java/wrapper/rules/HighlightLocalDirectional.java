/*
 * Keeps the original regrouped hits in a one-sided window at each cue occurrence. The window
 * reaches forward by range when it is positive and back by its absolute value otherwise. Those
 * hits are added to the current hits, or replace them when exclude is set.
 */
package wrapper.rules;

import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.util.Collection;
import java.util.HashSet;

public class HighlightLocalDirectional extends CueRule
{
	int range;
	boolean exclude;
	public HighlightLocalDirectional(int r)
	{
		range = r;
		exclude = false;
	}
	public HighlightLocalDirectional(int r, boolean excludeOthers)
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
			int minRange;
			int maxRange;
			// Range 2 with a cue at 5 gives 5 to 7; range -2 gives 3 to 5; range 0 takes the else
			// branch and keeps only index 5.
			if (range > 0)
			{
				minRange = index;
				maxRange = index+range;
			}
			else
			{
				minRange = index+range;
				maxRange = index;
			}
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
	public String toString(){return "Highlight Local "+range+(exclude?" (exclude others)":"");}
}
