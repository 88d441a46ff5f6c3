/*
 * Stand-in for the workbench's recipe: a feature table and what is needed to train and keep a
 * model on it (learner, its settings, wrappers, validation settings, training result, stage).
 */
package edu.cmu.side.model;

import edu.cmu.side.model.data.DocumentList;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.data.TrainingResult;
import edu.cmu.side.plugin.LearningPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Recipe implements Serializable {
	private final FeatureTable featureTable;
	private LearningPlugin learner;
	private Map<String, String> learnerSettings = new HashMap<String, String>();
	private OrderedPluginMap wrappers = new OrderedPluginMap();
	private Map<String, Serializable> validationSettings = new HashMap<String, Serializable>();
	private TrainingResult trainingResult;
	private RecipeManager.Stage stage = RecipeManager.Stage.FEATURE_TABLE;

	public Recipe(FeatureTable featureTable) {
		this.featureTable = featureTable;
	}

	public FeatureTable getFeatureTable() {
		return featureTable;
	}

	public DocumentList getDocumentList() {
		return featureTable.getDocumentList();
	}

	public LearningPlugin getLearner() {
		return learner;
	}

	public void setLearner(LearningPlugin learner) {
		this.learner = learner;
	}

	public Map<String, String> getLearnerSettings() {
		return learnerSettings;
	}

	public void setLearnerSettings(Map<String, String> learnerSettings) {
		this.learnerSettings = learnerSettings;
	}

	public OrderedPluginMap getWrappers() {
		return wrappers;
	}

	public Map<String, Serializable> getValidationSettings() {
		return validationSettings;
	}

	public void setValidationSettings(Map<String, Serializable> validationSettings) {
		this.validationSettings = validationSettings;
	}

	public TrainingResult getTrainingResult() {
		return trainingResult;
	}

	public void setTrainingResult(TrainingResult trainingResult) {
		this.trainingResult = trainingResult;
	}

	public RecipeManager.Stage getStage() {
		return stage;
	}

	public void setStage(RecipeManager.Stage stage) {
		this.stage = stage;
	}
}
