/*
 * Stand-in for the workbench's Weka tools: feature tables as Weka instances, one numeric 0/1
 * attribute per feature of the training table and the label as the nominal class.
 */
package plugins.learning;

import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.feature.Feature;
import edu.cmu.side.model.feature.FeatureHit;

import java.util.ArrayList;
import java.util.Arrays;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;

public class WekaTools {
	/** Cannot be a feature's name: words hold no underscore. */
	private static final String CLASS_ATTRIBUTE = "__label__";

	/** This stand-in keeps no converted tables, so there is nothing to drop. */
	public static void invalidateCache(FeatureTable table) {
	}

	public static Instances header(FeatureTable train) {
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		for (Feature feature : train.getFeatureSet())
			attributes.add(new Attribute(feature.getFeatureName()));
		attributes.add(new Attribute(CLASS_ATTRIBUTE, Arrays.asList(train.getLabelArray())));
		Instances header = new Instances("features", attributes, 0);
		header.setClassIndex(attributes.size() - 1);
		return header;
	}

	public static Instances toInstances(FeatureTable table, Instances header) {
		Instances data = new Instances(header, table.getSize());
		for (int i = 0; i < table.getSize(); i++)
			data.add(toInstance(table, i, header));
		return data;
	}

	/** Features of the document that the header lacks are left out. */
	public static Instance toInstance(FeatureTable table, int document, Instances header) {
		double[] values = new double[header.numAttributes()];
		for (FeatureHit hit : table.getHitsForDocument(document)) {
			Attribute attribute = header.attribute(hit.getFeature().getFeatureName());
			if (attribute != null)
				values[attribute.index()] = 1;
		}
		values[header.classIndex()] = header.classAttribute().indexOfValue(
				table.getDocumentList().getAnnotationArray().get(document));
		Instance instance = new DenseInstance(1, values);
		instance.setDataset(header);
		return instance;
	}
}
