/*
 * Stand-in for the workbench's document list: the texts, source file names and annotations of
 * the documents of a feature table. Its label set is the sorted labels of the whole loaded file,
 * kept by every subset, so a fold that lacks a label still predicts it.
 */
package edu.cmu.side.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class DocumentList implements Serializable {
	public static final String CLASS_ANNOTATION = "class";

	private final List<String> texts;
	private final List<String> filenames;
	private final Map<String, List<String>> annotations;
	private final String[] labels;

	public DocumentList(List<String> texts, List<String> filenames, Map<String, List<String>> annotations) {
		this(texts, filenames, annotations,
				new TreeSet<String>(annotations.get(CLASS_ANNOTATION)).toArray(new String[0]));
	}

	private DocumentList(List<String> texts, List<String> filenames, Map<String, List<String>> annotations,
			String[] labels) {
		this.texts = texts;
		this.filenames = filenames;
		this.annotations = annotations;
		this.labels = labels;
	}

	/** The documents at the given indices, in that order, with this list's label set. */
	public DocumentList subset(List<Integer> indices) {
		List<String> subTexts = new ArrayList<String>();
		List<String> subFiles = new ArrayList<String>();
		Map<String, List<String>> subAnnotations = new LinkedHashMap<String, List<String>>();
		for (String name : annotations.keySet())
			subAnnotations.put(name, new ArrayList<String>());
		for (int i : indices) {
			subTexts.add(texts.get(i));
			subFiles.add(filenames.get(i));
			for (String name : annotations.keySet())
				subAnnotations.get(name).add(annotations.get(name).get(i));
		}
		return new DocumentList(subTexts, subFiles, subAnnotations, labels);
	}

	public int getSize() {
		return texts.size();
	}

	public Map<String, List<String>> allAnnotations() {
		return annotations;
	}

	public List<String> getAnnotationArray(String name) {
		return annotations.get(name);
	}

	public List<String> getAnnotationArray() {
		return getAnnotationArray(CLASS_ANNOTATION);
	}

	public String getPrintableTextAt(int index) {
		return texts.get(index);
	}

	public String getFilename(int index) {
		return filenames.get(index);
	}

	public String[] getLabelArray() {
		return labels;
	}
}
