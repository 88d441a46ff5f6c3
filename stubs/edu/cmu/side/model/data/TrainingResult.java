/*
 * Stand-in for the workbench's training result: the actual and the cross-validated predicted
 * label of every document, counted in a confusion matrix.
 */
package edu.cmu.side.model.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class TrainingResult implements Serializable {
	private final String[] labels;
	private final int[][] confusion;

	public TrainingResult(String[] labels, List<String> actual, List<String> predicted) {
		this.labels = labels;
		confusion = new int[labels.length][labels.length];
		List<String> labelList = Arrays.asList(labels);
		for (int i = 0; i < actual.size(); i++)
			confusion[labelList.indexOf(actual.get(i))][labelList.indexOf(predicted.get(i))]++;
	}

	public String[] getLabels() {
		return labels;
	}

	/** Counts by [actual label][predicted label], in the order of getLabels(). */
	public int[][] getConfusionMatrix() {
		return confusion;
	}

	public String getTextConfusionMatrix() {
		StringBuilder text = new StringBuilder("act \\ pred");
		for (String label : labels)
			text.append('\t').append(label);
		for (int i = 0; i < labels.length; i++) {
			text.append('\n').append(labels[i]);
			for (int count : confusion[i])
				text.append('\t').append(count);
		}
		return text.toString();
	}
}
