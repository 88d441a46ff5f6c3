/*
 * SplitLearner that admits a row only when the document's mergeCount annotation parses to an
 * integer above one. toString prefixes "Lines" to the long description.
 */
package learning;

import edu.cmu.side.model.data.DocumentList;
import edu.cmu.side.model.data.FeatureTable;

import java.util.Set;
import java.util.TreeSet;

public class LinesSplitLearner extends SplitLearner {

	public LinesSplitLearner() {
		super();
		// The field initializer for firstPersonFeats runs after super() returns and before these
		// adds, so the set already exists even though it is declared further down.
		firstPersonFeats.add("me");
		firstPersonFeats.add("my");
		firstPersonFeats.add("myself");
		firstPersonFeats.add("mine");
		firstPersonFeats.add("i");
	}

	Set<String> firstPersonFeats = new TreeSet<String>();

	// includes only instances whose "mergeCount" annotation is greater than one
	@Override
	public boolean includeInstance(FeatureTable ft, int row) {
		boolean include = true;
		DocumentList docs = ft.getDocumentListQuickly();
		include = include && docs.allAnnotations().containsKey("mergeCount");
		// Count stays -1 when the annotation is absent. A non-integer value excludes the row, so
		// "3" is included while "1" or "abc" is not.
		Integer count = -1;
		if (include) {
			try {
				count = Integer.parseInt(docs.getAnnotationArray("mergeCount")
						.get(row));
			} catch (Exception e) {
				include = false;
			}
		}
		include = include && count > 1;

		return include;
	}

	@Override
	public String toString() {
		return "Lines" + getLongDescriptionString();
	}

}
