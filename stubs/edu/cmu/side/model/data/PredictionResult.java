/*
 * Stand-in for the workbench's prediction result: for each instance of a predicted table, the
 * predicted label and the probability of every label.
 */
package edu.cmu.side.model.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PredictionResult implements Serializable {
	private final List<String> predictions;
	private final Map<String, List<Double>> distributions;

	/** distributions: label -> probability of that label, by instance. */
	public PredictionResult(List<String> predictions, Map<String, List<Double>> distributions) {
		this.predictions = predictions;
		this.distributions = distributions;
	}

	public List<String> getPredictions() {
		return predictions;
	}

	public Map<String, List<Double>> getDistributions() {
		return distributions;
	}

	public double[] getDistributionForInstance(int instance, String[] labels) {
		double[] distribution = new double[labels.length];
		for (int i = 0; i < labels.length; i++)
			distribution[i] = distributions.get(labels[i]).get(instance);
		return distribution;
	}
}
