/*
 * Rebuilds an instance's hits as all current hits plus the original regrouped hits at or after the
 * earliest cue occurrence, and adds original hits of other kinds in every case.
 */
package wrapper.rules;

import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.util.Collection;
import java.util.HashSet;

public class AddFuture extends CueRule
{
	@Override
	public Collection<FeatureHit> alter(Collection<Integer> occurrences, Collection<FeatureHit> currentHits, Collection<FeatureHit> originalHits)
	{
		// -1 means no value yet; occurrences {7, 4, 9} leave min = 4, so regrouped hits from index
		// 4 onward are restored.
		Integer min = -1;
		for (Integer o : occurrences)
		{
			min = ((min > -1) ? Math.min(min, o) : o);
		}
		Collection<FeatureHit> outHits = new HashSet<FeatureHit>(currentHits);
		for (FeatureHit orig : originalHits)
		{
			if (min > -1 && orig instanceof RegroupFeatureHit)
			{
				if (((RegroupFeatureHit) orig).getOriginalIndex() >= min)
				{
					outHits.add(orig);
				}
			}
			else
			{
				outHits.add(orig);
			}
		}
		return outHits;
	}
	public String toString(){return "Add Future";}
}
