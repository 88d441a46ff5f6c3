/*
 * Stand-in for the workbench's logistic regression learner: Weka's Logistic, L2-regularised
 * (ridge) for the "l2" choice. Its settings carry the trained model; settings without a model
 * leave the current one in place.
 */
package plugins.learning;

import com.yerihyo.yeritools.text.Base64;

import edu.cmu.side.model.StatusUpdater;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.plugin.LearningPlugin;

import java.util.HashMap;
import java.util.Map;

import weka.classifiers.functions.Logistic;
import weka.core.Instances;

public class WekaLogit extends LearningPlugin {
	private static final double L2_RIDGE = 1.0;

	private final String regularization;
	private Logistic classifier;
	private Instances header;

	public WekaLogit(String regularization) {
		this.regularization = regularization;
	}

	@Override
	protected void trainAgainstFold(FeatureTable table, int fold, Map<Integer, Integer> foldsMap,
			StatusUpdater progress) throws Exception {
		FeatureTable train = table.cloneTrainingFold(foldsMap, fold, true);
		header = WekaTools.header(train);
		classifier = new Logistic();
		if ("l2".equals(regularization))
			classifier.setRidge(L2_RIDGE);
		classifier.buildClassifier(WekaTools.toInstances(train, header));
	}

	@Override
	public double[] predictLabel(int instance, FeatureTable originalTable, FeatureTable wrappedTable,
			Object context) throws Exception {
		return classifier.distributionForInstance(WekaTools.toInstance(wrappedTable, instance, header));
	}

	/** The index of the predicted label. */
	@Override
	public double predictNumeric(int instance, FeatureTable originalTable, FeatureTable wrappedTable,
			Object context) throws Exception {
		return classifier.classifyInstance(WekaTools.toInstance(wrappedTable, instance, header));
	}

	@Override
	public Map<String, String> generateConfigurationSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("regularization", regularization);
		if (classifier != null)
			settings.put("model", Base64.encodeObject(new Object[] { classifier, header }));
		return settings;
	}

	@Override
	public void configureFromSettings(Map<String, String> settings) {
		loadClassifierFromSettings(settings);
	}

	@Override
	public void loadClassifierFromSettings(Map<String, String> settings) {
		if (settings.containsKey("model")) {
			Object[] model = (Object[]) Base64.decodeToObject(settings.get("model"));
			classifier = (Logistic) model[0];
			header = (Instances) model[1];
		}
	}

	@Override
	public String getLongDescriptionString() {
		return "Logistic Regression (" + regularization + ")";
	}
}
