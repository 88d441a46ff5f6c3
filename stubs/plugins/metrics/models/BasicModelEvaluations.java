/*
 * Stand-in for the workbench's basic model evaluations: accuracy and Cohen's kappa of a training
 * result's confusion matrix.
 */
package plugins.metrics.models;

import edu.cmu.side.model.data.TrainingResult;

public class BasicModelEvaluations {

	public double getAccuracy(TrainingResult result) {
		int[][] confusion = result.getConfusionMatrix();
		return agreement(confusion) / total(confusion);
	}

	public double getKappa(TrainingResult result) {
		int[][] confusion = result.getConfusionMatrix();
		double total = total(confusion);
		double chance = 0;
		for (int i = 0; i < confusion.length; i++) {
			double actual = 0, predicted = 0;
			for (int j = 0; j < confusion.length; j++) {
				actual += confusion[i][j];
				predicted += confusion[j][i];
			}
			chance += (actual / total) * (predicted / total);
		}
		return (agreement(confusion) / total - chance) / (1 - chance);
	}

	private static double agreement(int[][] confusion) {
		double agreed = 0;
		for (int i = 0; i < confusion.length; i++)
			agreed += confusion[i][i];
		return agreed;
	}

	private static double total(int[][] confusion) {
		double total = 0;
		for (int[] row : confusion)
			for (int count : row)
				total += count;
		return total;
	}
}
