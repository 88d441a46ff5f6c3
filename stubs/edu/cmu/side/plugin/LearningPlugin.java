/*
 * Stand-in for the workbench's learner plug-in: how the workbench trains a learner with its
 * wrappers (cross-validation by source file, then once on every document) and predicts with it.
 */
package edu.cmu.side.plugin;

import edu.cmu.side.control.BuildModelControl;
import edu.cmu.side.model.OrderedPluginMap;
import edu.cmu.side.model.StatusUpdater;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.data.PredictionResult;
import edu.cmu.side.model.data.TrainingResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public abstract class LearningPlugin extends SIDEPlugin {

	/**
	 * Configures this learner from its settings; when the validation settings ask for a test by
	 * cross-validation, trains and predicts each fold of the documents by file and keeps each
	 * fold's predictions; then trains on every document (fold -1) as the model that is kept.
	 * 
	 * @return the cross-validated result, or null when there was no test
	 */
	public TrainingResult train(FeatureTable table, Map<String, String> settings,
			Map<String, Serializable> validation, OrderedPluginMap wrappers, StatusUpdater progress)
			throws Exception {
		configureFromSettings(settings);
		boolean crossValidate = Boolean.TRUE.toString().equals(String.valueOf(validation.get("test")))
				&& "CV".equals(validation.get("type"));
		int numFolds = crossValidate ? Integer.parseInt(validation.get("numFolds").toString()) : 1;
		Map<Integer, Integer> foldsMap = BuildModelControl.getFoldsMapByFile(table.getDocumentList(), numFolds);
		TrainingResult result = null;
		if (crossValidate) {
			List<String> predicted = Arrays.asList(new String[table.getSize()]);
			for (int fold : new TreeSet<Integer>(foldsMap.values())) {
				FeatureTable wrappedTable = wrapAndTrain(table, wrappers, progress, foldsMap, fold);
				Object context = prepareToPredict(table, wrappedTable, fold, foldsMap);
				PredictionResult prediction = actuallyPredict(table, wrappedTable, fold, foldsMap, context);
				prediction = wrapTableAfter(fold, foldsMap, wrappers, wrappedTable, prediction);
				for (int i = 0; i < table.getSize(); i++)
					if (foldsMap.get(i) == fold)
						predicted.set(i, prediction.getPredictions().get(i));
			}
			result = new TrainingResult(table.getLabelArray(), table.getDocumentList().getAnnotationArray(), predicted);
		}
		wrapAndTrain(table, wrappers, progress, foldsMap, -1);
		return result;
	}

	/** Predicts a test table with the trained model, through the given wrappers. */
	public PredictionResult predict(FeatureTable train, FeatureTable test, Map<String, String> settings,
			StatusUpdater progress, OrderedPluginMap wrappers) throws Exception {
		configureFromSettings(settings);
		Map<Integer, Integer> noFolds = new LinkedHashMap<Integer, Integer>();
		FeatureTable wrappedTable = wrapTableBefore(test, -1, noFolds, progress, wrappers, false);
		Object context = prepareToPredict(train, wrappedTable, -1, noFolds);
		PredictionResult prediction = actuallyPredict(train, wrappedTable, -1, noFolds, context);
		return wrapTableAfter(-1, noFolds, wrappers, wrappedTable, prediction);
	}

	public FeatureTable wrapAndTrain(FeatureTable table, OrderedPluginMap wrappers, StatusUpdater progress,
			Map<Integer, Integer> foldsMap, int fold) throws Exception {
		FeatureTable wrappedTable = wrapTableBefore(table, fold, foldsMap, progress, wrappers, true);
		prepareAndTrainAgainstFold(wrappedTable, fold, foldsMap, progress);
		return wrappedTable;
	}

	/** Runs each wrapper in order, configured from its settings: learning first when asked, then wrapping. */
	public FeatureTable wrapTableBefore(FeatureTable table, int fold, Map<Integer, Integer> foldsMap,
			StatusUpdater progress, OrderedPluginMap wrappers, boolean learn) {
		FeatureTable wrappedTable = table;
		for (WrapperPlugin wrapper : wrappers.keySet()) {
			wrapper.configureFromSettings(wrappers.get(wrapper));
			if (learn)
				wrapper.learnFromTrainingData(wrappedTable, fold, foldsMap, progress);
			wrappedTable = wrapper.wrapTableForSubclass(wrappedTable, fold, foldsMap, progress);
		}
		return wrappedTable;
	}

	public PredictionResult wrapTableAfter(int fold, Map<Integer, Integer> foldsMap, OrderedPluginMap wrappers,
			FeatureTable wrappedTable, PredictionResult result) {
		for (WrapperPlugin wrapper : wrappers.keySet())
			result = wrapper.wrapResultForSubclass(result, fold, foldsMap, null);
		return result;
	}

	public void prepareAndTrainAgainstFold(FeatureTable table, int fold, Map<Integer, Integer> foldsMap,
			StatusUpdater progress) throws Exception {
		trainAgainstFold(table, fold, foldsMap, progress);
	}

	/** Trains on the documents of the table that are not in the given fold. */
	protected abstract void trainAgainstFold(FeatureTable table, int fold, Map<Integer, Integer> foldsMap,
			StatusUpdater progress) throws Exception;

	/** Calls predictLabel for every document of the wrapped table. */
	public PredictionResult actuallyPredict(FeatureTable originalTable, FeatureTable wrappedTable, int fold,
			Map<Integer, Integer> foldsMap, Object context) {
		String[] labels = originalTable.getLabelArray();
		List<String> predictions = new ArrayList<String>();
		Map<String, List<Double>> distributions = new LinkedHashMap<String, List<Double>>();
		for (String label : labels)
			distributions.put(label, new ArrayList<Double>());
		try {
			for (int i = 0; i < wrappedTable.getSize(); i++) {
				double[] distribution = predictLabel(i, originalTable, wrappedTable, context);
				int best = 0;
				for (int l = 0; l < labels.length; l++) {
					distributions.get(labels[l]).add(distribution[l]);
					if (distribution[l] > distribution[best])
						best = l;
				}
				predictions.add(labels[best]);
			}
		} catch (Exception e) {
			throw new IllegalStateException("prediction failed", e);
		}
		return new PredictionResult(predictions, distributions);
	}

	/** The context that predictLabel and predictNumeric get; none by default. */
	public Object prepareToPredict(FeatureTable originalTable, FeatureTable wrappedTable, int fold,
			Map<Integer, Integer> foldsMap) {
		return null;
	}

	/** The probability of each label of the original table, in its label array's order. */
	public abstract double[] predictLabel(int instance, FeatureTable originalTable, FeatureTable wrappedTable,
			Object context) throws Exception;

	public abstract double predictNumeric(int instance, FeatureTable originalTable, FeatureTable wrappedTable,
			Object context) throws Exception;

	/** Restores a trained model kept in the settings; a learner that keeps none has nothing to do. */
	public void loadClassifierFromSettings(Map<String, String> settings) {
	}

	public abstract String getLongDescriptionString();
}
