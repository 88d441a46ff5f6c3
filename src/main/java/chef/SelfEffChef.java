/*
 * Command-line entry point that trains a model from a saved feature recipe and saves it to a
 * second file, defaulting to files under saved/ when fewer than two arguments are given. Flags and
 * key=value options set static fields on CueWrapper and CueRule before any learner exists. After
 * that an EnsembleLearner with three subfolds is installed, the recipe is cross-validated and
 * trained by broilModel, and the results are printed before saving. The static settings must be
 * assigned before broilModel, because the learner and its wrappers are only built and run after
 * this point.
 */
package chef;

import edu.cmu.side.model.Recipe;
import edu.cmu.side.model.RecipeManager;
import edu.cmu.side.model.data.TrainingResult;
import edu.cmu.side.recipe.Chef;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import learning.EnsembleLearner;

import plugins.metrics.models.BasicModelEvaluations;

import wrapper.CueWrapper;
import wrapper.rules.CueRule;
import wrapper.rules.RulesetFactory;

public class SelfEffChef extends Chef {

	public static void main(String[] args) throws Exception {
		System.out
				.println("usage: modelchef.sh path/to/my.features.side path/to/output.model.side [forward zscore excuseme cuemin=3 width=50 freq=.05 improv=.01 rules=PITT]");
		String file = "saved/self.side";
		String out = "saved/self-output.side";
		if (args.length >= 2) {
			file = args[0];
			out = args[1];
		} else
			System.out.println("using default files.");
		List<String> argl = Arrays.asList(args);
		boolean forward = argl.contains("forward");
		boolean zscore = argl.contains("zscore");
		boolean excuseme = argl.contains("excuseme");

		// Defaults that apply when no matching key=value argument is given; any later option of
		// the same key overwrites an earlier one.
		int width = 100;
		double freq = .05;
		double improv = .01;

		int cuemin = 3;

		String rulesname = "PITT";
		System.out.println(Arrays.toString(args));

		// Flags match only exact, case-sensitive words. For key=value options the value is the
		// text after the first '=', so "width=50" gives 50 and "freq=.1" gives 0.1. A value that
		// does not parse throws NumberFormatException and ends the run before anything is trained.
		for (String arg : args) {
			if (arg.equals("forward"))
				forward = true;
			if (arg.equals("zscore"))
				zscore = true;
			if (arg.equals("excuseme"))
				excuseme = true;
			if (arg.startsWith("cuemin="))
				cuemin = Integer.parseInt(arg.substring(arg.indexOf("=") + 1,
						arg.length()));
			if (arg.startsWith("width="))
				width = Integer.parseInt(arg.substring(arg.indexOf("=") + 1,
						arg.length()));
			if (arg.startsWith("freq="))
				freq = Double.parseDouble(arg.substring(arg.indexOf("=") + 1,
						arg.length()));
			if (arg.startsWith("improv="))
				improv = Double.parseDouble(arg.substring(
						arg.indexOf("=") + 1, arg.length()));
			if (arg.startsWith("rules=")) {
				rulesname = arg.substring(arg.indexOf("=") + 1, arg.length());
				System.out.println("RULES=" + rulesname);
			}
		}

		// valueOf throws IllegalArgumentException unless the name exactly matches a RuleSet
		// constant, so "rules=pitt" fails while "rules=PITT" works. The same collection becomes
		// both the default rule set and the rule options.
		Collection<CueRule> rules = RulesetFactory.RuleSet.valueOf(rulesname).rules;
		CueWrapper.setDefaultRuleSet(rules);
		CueWrapper.ruleOptions = rules;
		CueRule.minimumLineCount = cuemin;

		System.out.println("*****validation*****");
		System.out.println("feature file: " + file + "\tsave to: " + out);
		System.out.println("forward: " + forward + "\tzscore: " + zscore
				+ "\texcuseme: " + excuseme);
		System.out.println("width: " + width + "\tfreq: " + freq + "\timprov: "
				+ improv);
		System.out.println("cuemin: " + cuemin);
		System.out.println("rules: " + rules);
		System.out.println("***********************");

		CueWrapper.fixedWidth = width;
		CueWrapper.minimumFrequencyThreshold = freq;
		CueWrapper.minimumImprovementThreshold = improv;

		Recipe recipe = loadRecipe(file);
		Map<String, Serializable> validationSettings = crossValidationSettings(recipe);
		EnsembleLearner assembler = new EnsembleLearner();
		// Passing 3 makes the ensemble hold three logistic members, and wrapAndTrain later splits
		// each training fold by file into three subfolds.
		assembler.configure(3, forward, zscore, excuseme);
		recipe.setLearner(assembler);
		// The learner settings are taken after configure, so the serialized ensemble already
		// reflects the chosen direction, z-score and excuse options.
		recipe.setLearnerSettings(assembler.generateConfigurationSettings());
		recipe.setValidationSettings(validationSettings);
		broilModel(recipe);

		displayTrainingResults(recipe);
		System.out.println("Saving trained model to " + out);
		saveRecipe(recipe, new File(out));
	}

	// 7-fold cross-validation by source file
	protected static Map<String, Serializable> crossValidationSettings(Recipe recipe) {
		Map<String, Serializable> validationSettings = new HashMap<String, Serializable>();
		validationSettings.put("test", "true");
		validationSettings.put("type", "CV");
		validationSettings.put("source", "FILES");
		validationSettings.put("foldMethod", "MANUAL");
		validationSettings.put("numFolds", "7");
		// The recipe's own document list is the test set, and its files supply the manual fold
		// assignment.
		validationSettings.put("testSet", recipe.getDocumentList());
		return validationSettings;
	}

	protected static void displayTrainingResults(Recipe recipe) {
		// Results print only once the recipe has reached at least the trained-model stage;
		// otherwise nothing is printed, but main still saves the recipe.
		if (recipe.getStage().compareTo(RecipeManager.Stage.TRAINED_MODEL) >= 0) {
			TrainingResult trainingResult = recipe.getTrainingResult();
			System.out.println(trainingResult.getTextConfusionMatrix());
			BasicModelEvaluations eval = new BasicModelEvaluations();
			System.out.println("Accuracy\t" + eval.getAccuracy(trainingResult));
			System.out.println("Kappa\t" + eval.getKappa(trainingResult));
		}
	}

}
