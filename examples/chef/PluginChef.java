package chef;

import edu.cmu.side.model.Recipe;
import edu.cmu.side.plugin.LearningPlugin;
import edu.cmu.side.plugin.WrapperPlugin;
import edu.cmu.side.recipe.Chef;

import java.util.Map;

/**
 * Plays the workbench's part for the plug-ins: loads a feature file, creates the learner and the
 * wrappers named by class, switches each wrapper on through its settings, trains under the same
 * cross-validation as SelfEffChef and prints the results.
 */
public class PluginChef extends Chef {

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.out.println("usage: PluginChef path/to/features LEARNER_CLASS [WRAPPER_CLASS...]");
			return;
		}
		Recipe recipe = loadRecipe(args[0]);
		LearningPlugin learner = (LearningPlugin) Class.forName(args[1]).getDeclaredConstructor().newInstance();
		for (int i = 2; i < args.length; i++) {
			WrapperPlugin wrapper = (WrapperPlugin) Class.forName(args[i]).getDeclaredConstructor().newInstance();
			Map<String, String> settings = wrapper.generateConfigurationSettings();
			settings.put("active", Boolean.TRUE.toString());
			recipe.getWrappers().put(wrapper, settings);
		}
		recipe.setLearner(learner);
		recipe.setLearnerSettings(learner.generateConfigurationSettings());
		recipe.setValidationSettings(SelfEffChef.crossValidationSettings(recipe));
		broilModel(recipe);
		SelfEffChef.displayTrainingResults(recipe);
	}
}
