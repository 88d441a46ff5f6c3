/*
 * Stand-in for the workbench's command-line chef: loads a feature file as a recipe, trains the
 * recipe's learner (broilModel) and saves the recipe by Java serialization.
 * The feature file is tab-separated with the header file, instance, class, text and one row per
 * original line; consecutive rows of the same file and instance form one document.
 */
package edu.cmu.side.recipe;

import edu.cmu.side.model.Recipe;
import edu.cmu.side.model.RecipeManager;
import edu.cmu.side.model.data.DocumentList;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.Feature;
import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.model.feature.RegroupFeatureHit;
import edu.cmu.side.plugin.LearningPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Chef {

	/**
	 * Each lower-cased word of a line is a boolean feature, hit once per line with the line's
	 * position in its document; annotations are the class and the mergeCount (number of lines).
	 */
	public static Recipe loadRecipe(String path) throws IOException {
		List<String> texts = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		List<String> classes = new ArrayList<String>();
		List<String> mergeCounts = new ArrayList<String>();
		Set<FeatureHit> hits = new LinkedHashSet<FeatureHit>();
		String lastKey = null;
		int line = 0;
		List<String> rows = Files.readAllLines(Paths.get(path));
		for (String row : rows.subList(1, rows.size())) {
			if (row.trim().isEmpty())
				continue;
			String[] cells = row.split("\t", 4);
			String key = cells[0] + "\t" + cells[1];
			if (key.equals(lastKey)) {
				line++;
				texts.set(texts.size() - 1, texts.get(texts.size() - 1) + "\n" + cells[3]);
			} else {
				line = 0;
				lastKey = key;
				files.add(cells[0]);
				classes.add(cells[2]);
				texts.add(cells[3]);
				mergeCounts.add(null);
			}
			int document = texts.size() - 1;
			mergeCounts.set(document, "" + (line + 1));
			for (String word : cells[3].toLowerCase().split("[^\\p{L}\\p{N}']+"))
				if (!word.isEmpty())
					hits.add(new RegroupFeatureHit(new Feature(word), document, line));
		}
		Map<String, List<String>> annotations = new LinkedHashMap<String, List<String>>();
		annotations.put(DocumentList.CLASS_ANNOTATION, classes);
		annotations.put("mergeCount", mergeCounts);
		return new Recipe(new FeatureTable(new DocumentList(texts, files, annotations), hits));
	}

	/** Trains the recipe's learner with its wrappers and validation, and keeps the result and the learner's new settings. */
	public static void broilModel(Recipe recipe) throws Exception {
		LearningPlugin learner = recipe.getLearner();
		recipe.setTrainingResult(learner.train(recipe.getFeatureTable(), recipe.getLearnerSettings(),
				recipe.getValidationSettings(), recipe.getWrappers(), null));
		recipe.setLearnerSettings(learner.generateConfigurationSettings());
		recipe.setStage(RecipeManager.Stage.TRAINED_MODEL);
	}

	public static void saveRecipe(Recipe recipe, File file) throws IOException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(recipe);
		}
	}
}
