/*
 * Trains two logistic regressions for each fold and sends each document to one of them by the
 * subclass's includeInstance test. trainAgainstFold takes the fold's training rows and marks each
 * as side 1 (included) or side 0. It trains includedLogit on side 1 and excludedLogit on the rest,
 * with no wrappers and one shared validation map. predictLabel and predictNumeric then run
 * includeInstance again on the wrapped table to choose the model, so predictions use whatever the
 * two models learned in the latest trainAgainstFold call.
 */
package learning;

import edu.cmu.side.model.OrderedPluginMap;
import edu.cmu.side.model.StatusUpdater;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.plugin.LearningPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import plugins.learning.WekaLogit;

/**
 * Splits the documents in two by includeInstance: one logistic regression is trained on the
 * included documents and one on the rest, and each document is predicted by the model of its
 * side.
 */
public abstract class SplitLearner extends LearningPlugin {
	/**
	 * This empty map is passed to both inner models, so no wrappers run inside the split;
	 * trainAgainstFold receives no wrappers to pass down.
	 */
	private static final OrderedPluginMap NO_WRAPPERS = new OrderedPluginMap();

	WekaLogit includedLogit = new WekaLogit("l2");
	WekaLogit excludedLogit = new WekaLogit("l2");
	/**
	 * Both train calls share this one validation map.
	 */
	Map<String, Serializable> validation = new TreeMap<String, Serializable>();

	public abstract boolean includeInstance(FeatureTable ft, int row);

	protected void trainAgainstFold(FeatureTable table, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater progress)
			throws Exception {
		FeatureTable train = table.cloneTrainingFold(foldsMap, fold, true);
		Map<Integer, Integer> sides = new TreeMap<Integer, Integer>();
		for (int i = 0; i < train.getSize(); i++)
			sides.put(i, includeInstance(train, i) ? 1 : 0);
		// sides maps each row to 1 or 0. Cloning with fold 1 and false keeps the rows marked 1,
		// the included ones; the next call uses true to keep the other rows, the same true that
		// drops the held-out fold above.
		includedLogit.train(train.cloneTrainingFold(sides, 1, false), new HashMap<String, String>(),
				validation, NO_WRAPPERS, progress);
		excludedLogit.train(train.cloneTrainingFold(sides, 1, true), new HashMap<String, String>(),
				validation, NO_WRAPPERS, progress);
	}

	/**
	 * The side is computed again from the table being predicted, so a document meets the model of
	 * its side only if the test gives the same answer on the wrapped table as on its training row.
	 */
	private WekaLogit sideOf(FeatureTable table, int instance) {
		return includeInstance(table, instance) ? includedLogit : excludedLogit;
	}

	@Override
	public double[] predictLabel(int instance, FeatureTable originalTable,
			FeatureTable wrappedTable, Object context) throws Exception {
		return sideOf(wrappedTable, instance).predictLabel(instance, originalTable, wrappedTable, context);
	}

	@Override
	public double predictNumeric(int instance, FeatureTable originalTable,
			FeatureTable wrappedTable, Object context) throws Exception {
		return sideOf(wrappedTable, instance).predictNumeric(instance, originalTable, wrappedTable, context);
	}

	@Override
	public Map<String, String> generateConfigurationSettings() {
		return new HashMap<String, String>();
	}

	@Override
	public void configureFromSettings(Map<String, String> settings) {
	}

	@Override
	public String getLongDescriptionString() {
		return " split: one logistic regression for the included documents, one for the rest";
	}
}
