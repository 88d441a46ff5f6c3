/*
 * Base for rules that rewrite one instance's feature hits around the positions where a cue feature
 * occurs. modifyInstance reads the instance's hits from both tables and its merge count
 * annotation. It then looks up the cue positions through the static cache that getCueHits builds,
 * and hands them to the subclass's alter. That cache maps each cue to document index and the
 * sorted original indexes of its regrouped hits, and it is rebuilt whenever a different table
 * object is passed in.
 */
package wrapper.rules;

import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.Feature;
import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class CueRule implements Serializable
{
	/**
	 * Keyed by cue, then by document index; filled lazily by getCueHits and shared by every rule
	 * instance.
	 */
	static Map<Feature, Map<Integer, Collection<Integer>>> allCueHits = new HashMap<Feature, Map<Integer, Collection<Integer>>>(40000);
	/**
	 * Per cue and document, every index within 3 of a cue position; a cue at 10 gives the set 7 to
	 * 13.
	 */
	static Map<Feature, Map<Integer, Collection<Integer>>> allLocality = new HashMap<Feature, Map<Integer, Collection<Integer>>>(40000);
	// the table whose cue hits are cached: positions of one table are wrong for another
	private static FeatureTable cachedTable = null;
	
	public static void clearCache()
	{
		allCueHits = new HashMap<Feature, Map<Integer, Collection<Integer>>>(40000);
		allLocality = new HashMap<Feature, Map<Integer, Collection<Integer>>>(40000);
	}
	
	/**
	 * Reads only the cache, so it returns null for a cue until getCueHits has run for it on the
	 * current table.
	 */
	public static Map<Integer, Collection<Integer>> getLocality(FeatureTable table, Feature cue)
	{
		return allLocality.get(cue);
	}
	
	public static Map<Integer, Collection<Integer>> getCueHits(FeatureTable table, Feature cue)
	{
		if (cue == null || table == null) System.out.println("CR 34: table="+table+",\tcue="+cue);
		// Reference comparison: a different table object, even one with equal contents, empties
		// the cache.
		if (table != cachedTable)
		{
			clearCache();
			cachedTable = table;
		}
		if (!allCueHits.containsKey(cue))
		{
			Map<Integer, Collection<Integer>> cueHits = new TreeMap<Integer, Collection<Integer>>();
			
			Collection<FeatureHit> hits = table.getHitsForFeature(cue);
			if (hits != null)
			{
				for (FeatureHit hit : hits)
				{
					if (hit instanceof RegroupFeatureHit)
					{
						if (!cueHits.containsKey(hit.getDocumentIndex()))
						{
							cueHits.put(hit.getDocumentIndex(), new TreeSet<Integer>());
						}
						cueHits.get(hit.getDocumentIndex()).add(((RegroupFeatureHit) hit).getOriginalIndex());
					}
				}
				
			}
			allCueHits.put(cue, cueHits);
			Map<Integer, Collection<Integer>> locality = new TreeMap<Integer, Collection<Integer>>();
			for(Integer key : cueHits.keySet())
			{
				locality.put(key, new HashSet<Integer>());
				for(Integer loc : cueHits.get(key))
				{
					// i runs from loc-3 to loc+3 inclusive, seven indexes per cue position.
					for (int i = loc-3;i<loc+4;i++)
					{
						locality.get(key).add(i);
					}
				}
			}
			allLocality.put(cue, locality);
		}
		return allCueHits.get(cue);
	}
	
	public static int minimumLineCount = 3;
	private static String lineCountKey = "mergeCount";

	public Collection<FeatureHit> modifyInstance(FeatureTable currentTable, FeatureTable originalTable, Feature cue, Integer instance)
	{
		Collection<FeatureHit> originalHits = originalTable.getHitsForDocument(instance);
 		Collection<FeatureHit> currentHits = currentTable.getHitsForDocument(instance);
 		
 		// Default kept when the annotation can't be read, so such instances still pass the
 		// threshold check below.
 		int mergeCount = minimumLineCount;
 		
 		try
 		{
 			// Any failure here, such as a missing annotation or a non-numeric value, is caught and
 			// leaves the default.
 			mergeCount = Integer.parseInt(originalTable.getDocumentList().getAnnotationArray(lineCountKey).get(instance));	
 		}
 		catch(Exception e)
 		{
 			System.out.println("CR 78 WRONG: Can't get mergecount...");
 			e.printStackTrace();
 		}
 		
 		// Instances merged from fewer than minimumLineCount lines, or with no cue occurrence, come
 		// back with their current hits unchanged.
 		if (mergeCount >= minimumLineCount )
 		{
 			Collection<Integer> occurrences = getCueHits(originalTable, cue).get(instance);
 			if (occurrences != null && occurrences.size() > 0)
 			{
 				return alter(occurrences, currentHits, originalHits);
 			}
 		}
		return currentHits;
	}
	
	protected abstract Collection<FeatureHit> alter(Collection<Integer> occurrences, Collection<FeatureHit> currentHits, Collection<FeatureHit> originalHits);
}
