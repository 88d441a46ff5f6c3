/*
 * Stand-in for the workbench's wrapper plug-in: it may learn from each training fold, rewrites
 * feature tables before a learner sees them and prediction results after. Its settings panel is
 * laid out by RiverLayout.
 */
package edu.cmu.side.plugin;

import edu.cmu.side.model.StatusUpdater;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.data.PredictionResult;

import java.util.Map;

import javax.swing.JPanel;

import se.datadosen.component.RiverLayout;

public abstract class WrapperPlugin extends SIDEPlugin {
	protected JPanel panel = new JPanel(new RiverLayout());

	public abstract void learnFromTrainingData(FeatureTable train, int fold, Map<Integer, Integer> foldsMap,
			StatusUpdater update);

	public abstract FeatureTable wrapTableForSubclass(FeatureTable table, int fold, Map<Integer, Integer> foldsMap,
			StatusUpdater update);

	public abstract PredictionResult wrapResultForSubclass(PredictionResult result, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater update);
}
