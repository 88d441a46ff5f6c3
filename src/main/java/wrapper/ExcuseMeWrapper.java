/*
 * A wrapper that, when switched on, removes every hit of each document that lacks a first-person
 * word, and otherwise leaves tables and results untouched. The checkbox listener and
 * configureFromSettings both write the active flag that wrapTableForSubclass reads, so a change
 * takes effect on the next wrap. Nothing is learned from the training folds.
 */
package wrapper;

import edu.cmu.side.model.StatusUpdater;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.data.PredictionResult;
import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.plugin.WrapperPlugin;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;

/**
 * When active, excuses the documents that never speak of the speaker: in a wrapped table every
 * document without a hit of a first-person word has no hits. Nothing is learned, and results
 * pass through unchanged.
 */
public class ExcuseMeWrapper extends WrapperPlugin {

	JCheckBox activeCbx = new JCheckBox("Excuse documents without first person");

	/**
	 * The flag starts off, so a new wrapper returns tables as given until settings or the checkbox
	 * turn it on.
	 */
	private boolean active = false;

	/**
	 * Feature names are matched exactly and case-sensitively, so a feature named "I" would not
	 * count.
	 */
	Set<String> firstPersonFeats = new TreeSet<String>(Arrays.asList("me", "my", "myself", "mine", "i"));

	public ExcuseMeWrapper() {
		activeCbx.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				active = activeCbx.isSelected();
			}
		});
		// panel comes from WrapperPlugin and is also what getConfigurationUIForSubclass returns.
		panel.add("left", activeCbx);
	}

	public void learnFromTrainingData(FeatureTable train, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater indicator) {
		// nothing to learn
	}

	public FeatureTable wrapTableForSubclass(FeatureTable table, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater update) {
		if (isActive()) {
			// This collects the full hit list of each document with at least one first-person hit.
			// The break stops after the first match, since that document's hits are already all
			// added.
			Collection<FeatureHit> keptHits = new HashSet<FeatureHit>();
			for (int i = 0; i < table.getSize(); i++) {
				Collection<FeatureHit> hits = table.getHitsForDocument(i);
				for (FeatureHit hit : hits) {
					if (firstPersonFeats.contains(hit.getFeature().getFeatureName())) {
						keptHits.addAll(hits);
						break;
					}
				}
			}
			// The clone leaves the caller's table with its hits. Excused documents stay in the
			// clone with no hits, so the row count is unchanged: of "i can" and "we can", only the
			// first keeps its hits.
			FeatureTable wrapped = table.clone();
			wrapped.setHits(keptHits);
			return wrapped;
		}
		return table;
	}

	public PredictionResult wrapResultForSubclass(PredictionResult result,
			int fold, Map<Integer, Integer> foldsMap, StatusUpdater update) {
		return result;
	}

	protected Component getConfigurationUIForSubclass() {
		return panel;
	}

	public Map<String, String> generateConfigurationSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		// The flag is stored as "true" or "false", the form that configureFromSettings reads back.
		settings.put("active", "" + active);
		return settings;
	}

	public void configureFromSettings(Map<String, String> settings) {
		// Anything but the exact string "true" turns the wrapper off, including a missing key or
		// "TRUE".
		setActive(settings.containsKey("active") && Boolean.TRUE.toString().equals(settings.get("active")));
		// This keeps the checkbox in step with the flag; the listener only writes the same value
		// again.
		activeCbx.setSelected(active);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
