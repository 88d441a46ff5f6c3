/*
 * Runs the self-efficacy trainer end to end on the sample features and checks both its printed
 * report and the model file it saves. runChef empties folds/ first so that files cached by earlier
 * runs cannot feed this one, and it captures System.out for the length of the run.
 */
package chef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.side.model.Recipe;
import edu.cmu.side.model.RecipeManager;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.data.TrainingResult;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

import plugins.metrics.models.BasicModelEvaluations;

public class SelfEffChefTest {

	/** Runs the trainer, returning what it printed. */
	static String runChef(String... args) throws Exception {
		TestData.emptyFolds();
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The PrintStream flushes automatically, and the finally restores the console even when
		// main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			SelfEffChef.main(args);
		} finally {
			System.setOut(console);
		}
		return printed.toString();
	}

	@Test
	public void trainsEvaluatesAndSavesTheModel() throws Exception {
		String printed = runChef(TestData.SAMPLE, "self.model.side", "width=10", "freq=.4");
		assertTrue(printed.contains("Selecting Rule"));
		// (?s) lets .* cross line breaks. The pattern needs a line of exactly "Accuracy", a tab
		// and a value such as 0.87, so a score written as 1.0 would not match.
		assertTrue(printed.matches("(?s).*\nAccuracy\t0\\.\\d+\n.*"));
		assertTrue(printed.matches("(?s).*\nKappa\t0\\.\\d+\n.*"));
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream("self.model.side"))) {
			Recipe recipe = (Recipe) in.readObject();
			assertEquals(RecipeManager.Stage.TRAINED_MODEL, recipe.getStage());
			FeatureTable table = TestData.sampleTable();
			// The saved learner predicts the sample table again with its own settings and
			// wrappers, and the accuracy of those predictions must be above 0.9.
			List<String> predicted = recipe.getLearner().predict(recipe.getFeatureTable(), table,
					recipe.getLearnerSettings(), null, recipe.getWrappers()).getPredictions();
			assertEquals(table.getSize(), predicted.size());
			TrainingResult result = new TrainingResult(table.getLabelArray(),
					table.getDocumentList().getAnnotationArray(), predicted);
			assertTrue(new BasicModelEvaluations().getAccuracy(result) > .9);
		}
	}
}
