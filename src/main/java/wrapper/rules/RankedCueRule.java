/*
 * Pairs a cue rule and a cue feature with an improvement score so the pairs can be ranked.
 */
package wrapper.rules;

import edu.cmu.side.model.feature.Feature;

import java.io.Serializable;

public class RankedCueRule implements Comparable<RankedCueRule>, Serializable
{
	private Double improvement;
	private CueRule rule;
	private Feature cue;
	
	public RankedCueRule(Double i, CueRule r, Feature c)
	{
		improvement = i;
		rule = r;
		cue = c;
	}
	
	public Double getImprovement()
	{
		return improvement;
	}
	
	public CueRule getRule()
	{
		return rule;
	}
	
	public Feature getCue()
	{
		return cue;
	}

	@Override
	public int compareTo(RankedCueRule o)
	{
		// Negated so that sorting orders by descending improvement, for example 0.3 before 0.1.
		return -improvement.compareTo(o.improvement);
	}
	
	public String toString()
	{
		return "Rule "+ rule.toString() +"\tFeature "+ cue.getFeatureName() +"\tImprovement "+ improvement;
	}

}
