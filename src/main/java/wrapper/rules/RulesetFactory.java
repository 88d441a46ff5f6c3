/*
 * Groups the cue rules into named sets. Each builder method returns a fresh list of new rule
 * instances, and the RuleSet enum calls them once when it is initialized, so every use of one
 * constant shares one list and its rule objects. The sets mix rules that remove current hits near
 * or away from cues with rules that restore hits from the original table. ALL holds all sixteen
 * rules built here.
 */
package wrapper.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// used to easily group rule-generation methods

public class RulesetFactory
{
	/**
	 * ADD_LARGE and SUB_LARGE differ from ADD and SUB only by the two whole-instance rules placed
	 * first in each list.
	 */
	public static enum RuleSet
	{
		PITT(getPittClassRules()),
		ADD(getAdditiveCueRules(false)),
		SUB(getSubtractiveCueRules(false)),
		ADD_LARGE(getAdditiveCueRules(true)),
		SUB_LARGE(getSubtractiveCueRules(true)),
		DAVID(getDavidCueRules()),
		ALL(getFarTooManyCueRules());
		
		/**
		 * Built once per constant, so every reference to the constant sees the same collection.
		 */
		public Collection<CueRule> rules;
		private RuleSet(Collection<CueRule> rules)
		{
			this.rules = rules;
		}
	}
	
	
	/**
	 * Four rules: drop hits before the first or after the last cue, keep only hits within 2 of a
	 * cue, or remove those within 2.
	 */
	public static Collection<CueRule> getPittClassRules()
	{
		List<CueRule> defaultRuleSet = new ArrayList<CueRule>();
		defaultRuleSet.add(new IgnoreHistory());
		defaultRuleSet.add(new IgnoreFuture());
		defaultRuleSet.add(new HighlightLocal(2, true));
		defaultRuleSet.add(new SuppressLocal(2));
		return defaultRuleSet;
	}

	
	/*
	 * Setting alsoBifurcate to 'true' adds AddHistory and AddFuture.
	 * Otherwise, it only includes the 5 location-specific additive cue rules.
	 */	
	public static Collection<CueRule> getAdditiveCueRules(boolean alsoBifurcate)
	{
		List<CueRule> defaultRuleSet = new ArrayList<CueRule>();
		if (alsoBifurcate)
		{
			defaultRuleSet.add(new AddHistory());
			defaultRuleSet.add(new AddFuture());			
		}
		// Offsets 0, 1, 2, -1, -2: the cue position alone, then windows reaching one or two
		// indexes forward or back.
		defaultRuleSet.add(new HighlightLocalDirectional(0));
		defaultRuleSet.add(new HighlightLocalDirectional(1));
		defaultRuleSet.add(new HighlightLocalDirectional(2));
		defaultRuleSet.add(new HighlightLocalDirectional(-1));
		defaultRuleSet.add(new HighlightLocalDirectional(-2));
		return defaultRuleSet;
	}
	

	/*
	 * Setting alsoBifurcate to 'true' adds IgnoreHistory and IgnoreFuture.
	 * Otherwise, it only includes the 5 location-specific subtractive cue rules.
	 */
	public static Collection<CueRule> getSubtractiveCueRules(boolean alsoBifurcate)
	{
		List<CueRule> defaultRuleSet = new ArrayList<CueRule>();
		if (alsoBifurcate)
		{
			defaultRuleSet.add(new IgnoreHistory());
			defaultRuleSet.add(new IgnoreFuture());						
		}
		// Same five offsets as the additive set, removing hits instead of keeping them.
		defaultRuleSet.add(new SuppressLocalDirectional(0));
		defaultRuleSet.add(new SuppressLocalDirectional(1));
		defaultRuleSet.add(new SuppressLocalDirectional(2));
		defaultRuleSet.add(new SuppressLocalDirectional(-1));
		defaultRuleSet.add(new SuppressLocalDirectional(-2));
		return defaultRuleSet;
	}
	
	
	/**
	 * Eight rules: both whole-instance ignore rules and add rules, plus two-index forward and
	 * backward windows of each kind.
	 */
	public static Collection<CueRule> getDavidCueRules()
	{
		List<CueRule> defaultRuleSet = new ArrayList<CueRule>();
		defaultRuleSet.add(new IgnoreHistory());
		defaultRuleSet.add(new IgnoreFuture());
		defaultRuleSet.add(new AddHistory());
		defaultRuleSet.add(new AddFuture());
		defaultRuleSet.add(new HighlightLocalDirectional(2));
		defaultRuleSet.add(new HighlightLocalDirectional(-2));
		defaultRuleSet.add(new SuppressLocalDirectional(2));
		defaultRuleSet.add(new SuppressLocalDirectional(-2));
		return defaultRuleSet;
	}
	
	
	/**
	 * Union of the Pitt, large additive and large subtractive sets in that order, with
	 * IgnoreHistory and IgnoreFuture listed once.
	 */
	public static Collection<CueRule> getFarTooManyCueRules()
	{
		List<CueRule> defaultRuleSet = new ArrayList<CueRule>();
		defaultRuleSet.add(new IgnoreHistory());
		defaultRuleSet.add(new IgnoreFuture());
		defaultRuleSet.add(new HighlightLocal(2, true));
		defaultRuleSet.add(new SuppressLocal(2));
		defaultRuleSet.add(new AddHistory());
		defaultRuleSet.add(new AddFuture());
		defaultRuleSet.add(new HighlightLocalDirectional(0));
		defaultRuleSet.add(new HighlightLocalDirectional(1));
		defaultRuleSet.add(new HighlightLocalDirectional(2));
		defaultRuleSet.add(new HighlightLocalDirectional(-1));
		defaultRuleSet.add(new HighlightLocalDirectional(-2));
		defaultRuleSet.add(new SuppressLocalDirectional(0));
		defaultRuleSet.add(new SuppressLocalDirectional(1));
		defaultRuleSet.add(new SuppressLocalDirectional(2));
		defaultRuleSet.add(new SuppressLocalDirectional(-1));
		defaultRuleSet.add(new SuppressLocalDirectional(-2));
		return defaultRuleSet;
	}
	
}
