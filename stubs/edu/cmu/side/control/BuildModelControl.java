/*
 * Stand-in for the workbench's model-building control; only its fold assignment by source file
 * is used.
 */
package edu.cmu.side.control;

import edu.cmu.side.model.data.DocumentList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BuildModelControl {
	/** Document index -> fold: the k-th distinct file, by first appearance, gets fold k % numFolds. */
	public static Map<Integer, Integer> getFoldsMapByFile(DocumentList documents, int numFolds) {
		List<String> files = new ArrayList<String>();
		Map<Integer, Integer> foldsMap = new TreeMap<Integer, Integer>();
		for (int i = 0; i < documents.getSize(); i++) {
			String file = documents.getFilename(i);
			if (!files.contains(file))
				files.add(file);
			foldsMap.put(i, files.indexOf(file) % numFolds);
		}
		return foldsMap;
	}
}
