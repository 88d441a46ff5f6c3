/*
 * Removes current regrouped hits whose original index lies within range of any cue occurrence. The
 * result only ever holds current hits, and original hits are not read.
 */
package wrapper.rules;

import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.util.Collection;
import java.util.HashSet;

public class SuppressLocal extends CueRule
{
	int range;
	public SuppressLocal(int r)
	{
		range = r;
	}
	@Override
	protected Collection<FeatureHit> alter(Collection<Integer> occurrences, Collection<FeatureHit> currentHits, Collection<FeatureHit> originalHits)
	{
		Collection<FeatureHit> outHits = new HashSet<FeatureHit>(currentHits);
		for(int index : occurrences)
		{
			// Range 2 with cues at 4 and 10 removes hits at indexes 2 to 6 and 8 to 12.
			int minRange = index-range;
			int maxRange = index+range;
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
	public String toString(){return "Suppress Local +/- "+range;}
}
