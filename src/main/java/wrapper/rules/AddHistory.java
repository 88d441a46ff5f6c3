/*
 * Rebuilds an instance's hits as all current hits plus the original regrouped hits at or before
 * the latest cue occurrence, and adds original hits of other kinds in every case.
 */
package wrapper.rules;

import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.util.Collection;
import java.util.HashSet;

public class AddHistory extends CueRule
{
	@Override
	public Collection<FeatureHit> alter(Collection<Integer> occurrences, Collection<FeatureHit> currentHits, Collection<FeatureHit> originalHits)
	{
		// -1 means no value yet; occurrences {7, 4, 9} leave max = 9, so regrouped hits up to
		// index 9 are restored.
		Integer max = -1;
		for (Integer o : occurrences)
		{
			max = ((max > -1) ? Math.max(max, o) : o);
		}
		Collection<FeatureHit> outHits = new HashSet<FeatureHit>(currentHits);
		for (FeatureHit orig : originalHits)
		{
			if (max > -1 && orig instanceof RegroupFeatureHit)
			{
				if (((RegroupFeatureHit) orig).getOriginalIndex() <= max)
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
	public String toString(){return "Add History";}
}
