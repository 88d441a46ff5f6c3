package chef;

import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.recipe.Chef;

import java.io.File;

/** The sample feature file and the folds/ folder that the cue wrappers write in. */
public class TestData {
	public static final String SAMPLE = System.getProperty("sample.features", "examples/sample.features.tsv");

	public static void emptyFolds() {
		File folds = new File("folds");
		folds.mkdirs();
		for (File file : folds.listFiles())
			file.delete();
	}

	public static FeatureTable sampleTable() throws Exception {
		return Chef.loadRecipe(SAMPLE).getFeatureTable();
	}
}
