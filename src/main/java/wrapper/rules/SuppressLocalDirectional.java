/*
 * Removes current regrouped hits inside a one-sided window at each cue occurrence. The window
 * reaches forward by range when it is positive and backward by its absolute value otherwise, and
 * range 0 covers the cue position alone.
 */
package wrapper.rules;

import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.util.Collection;
import java.util.HashSet;

public class SuppressLocalDirectional extends CueRule
{
	int range;
	public SuppressLocalDirectional(int r)
	{
		range = r;
	}
	@Override
	protected Collection<FeatureHit> alter(Collection<Integer> occurrences, Collection<FeatureHit> currentHits, Collection<FeatureHit> originalHits)
	{
		Collection<FeatureHit> outHits = new HashSet<FeatureHit>(currentHits);
		for(int index : occurrences)
		{
			int minRange;
			int maxRange;
			// With a cue at 5, range 1 removes indexes 5 and 6, and range -1 removes 4 and 5.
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
			for (FeatureHit orig : currentHits)
			{
				if (orig instanceof RegroupFeatureHit)
				{
					int origIndex = ((RegroupFeatureHit) orig).getOriginalIndex();
					if (origIndex >= minRange && origIndex <= maxRange )
					{
						outHits.remove(orig);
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
	public String toString(){return "Suppress Local "+range;}
}
