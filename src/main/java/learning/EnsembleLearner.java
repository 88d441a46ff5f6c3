/*
 * Learning plugin that averages the predictions of several members, each a WekaLogit ("l2") behind
 * its own wrapper chain. The chain is an optional ExcuseMeWrapper followed by a forward or
 * backward CueWrapper. refreshEnsemble rebuilds the members from numSubFolds and the direction,
 * z-score and excuse flags; configure or the Swing controls trigger it. For each outer fold,
 * wrapAndTrain splits the training part by file into one subfold per member, then fits and trains
 * each member and records its wrapped table in trainingTables. prepareToPredict runs every member
 * and stores its results in a context map keyed by member index, which predictLabel and
 * predictNumeric then average. The static CueWrapper.subfold is set to the member index before
 * that member is processed, so members must be handled one at a time.
 */
package learning;

import com.yerihyo.yeritools.text.Base64;

import edu.cmu.side.control.BuildModelControl;
import edu.cmu.side.model.OrderedPluginMap;
import edu.cmu.side.model.StatusUpdater;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.data.PredictionResult;
import edu.cmu.side.plugin.LearningPlugin;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import plugins.learning.WekaLogit;

import se.datadosen.component.RiverLayout;

import wrapper.BackwardCueWrapper;
import wrapper.CueWrapper;
import wrapper.ExcuseMeWrapper;
import wrapper.ForwardCueWrapper;

public class EnsembleLearner extends LearningPlugin {
	/**
	 * Number of members refreshEnsemble builds; the slider limits UI choices to 2..5, but
	 * configure can set any count.
	 */
	int numSubFolds = 3;
	private JSlider foldSlider = new JSlider(2, 5);
	private JLabel ensembleLabel = new JLabel("Ensemble!");
	private JPanel config = new JPanel();

	static class EnsembleMember implements Serializable {
		LearningPlugin learner;
		Map<String, String> learnerConfiguration;
		Map<String, Serializable> validationSettings;
		OrderedPluginMap wrappers;

		public EnsembleMember(LearningPlugin learner,
				Map<String, String> learnerConfiguration,
				Map<String, Serializable> validationSettings,
				OrderedPluginMap wrappers) {
			this.learner = learner;
			this.learnerConfiguration = learnerConfiguration;
			this.validationSettings = validationSettings;
			this.wrappers = wrappers;
		}
	}

	List<EnsembleMember> ensemble = new ArrayList<EnsembleMember>();
	/**
	 * Parallel to ensemble: entry i holds member i's wrapped table from the last wrapAndTrain, or
	 * null until training has run.
	 */
	List<FeatureTable> trainingTables = new ArrayList<FeatureTable>();
	/**
	 * Records the per-file subfold map built for each outer fold, keyed by fold number.
	 */
	Map<Integer, Map<Integer, Integer>> foldsMapMap = new HashMap<Integer, Map<Integer, Integer>>();
	ButtonGroup directions = new ButtonGroup();
	JRadioButton forwardButton = new JRadioButton("Forward Selection");
	JRadioButton backwardButton = new JRadioButton("Backward Elimination");
	boolean goingForward = false;
	private boolean useZ;
	private boolean excuse;

	public void setEnsemble(List<EnsembleMember> ensemble) {
		this.ensemble = ensemble;
		// trainingTables is reset to one null slot per member so that set(i, ...) in wrapAndTrain
		// stays in bounds.
		ensembleLabel.setText(ensemble.size() + " learners");
		trainingTables.clear();
		for (EnsembleMember player : ensemble)
			trainingTables.add(null);
	}

	public void addEnsembleMember(EnsembleMember learner) {
		this.ensemble.add(learner);
		ensembleLabel.setText(ensemble.size() + " learners");
		// Adding a null slot keeps trainingTables the same length as ensemble.
		trainingTables.add(null);
	}

	public EnsembleLearner() {
		foldSlider.setValue(numSubFolds);
		foldSlider.setPaintLabels(true);
		foldSlider.setPaintTicks(true);
		foldSlider.setMajorTickSpacing(1);
		foldSlider.setSnapToTicks(true);
		foldSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ev) {
				// Rebuilds only once the drag has ended, so intermediate slider values do not
				// rebuild the ensemble. The direction is read from the forward button at that
				// moment.
				if (!foldSlider.getValueIsAdjusting()) {
					numSubFolds = foldSlider.getValue();
					goingForward = forwardButton.isSelected();
					refreshEnsemble();
				}
			}
		});
		backwardButton.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ev) {
				// Direction follows the backward button: when it is not selected, forward cue
				// wrappers are used.
				goingForward = !backwardButton.isSelected();
				refreshEnsemble();
			}
		});
		directions.add(backwardButton);
		directions.add(forwardButton);
		backwardButton.setSelected(true);
		config.setLayout(new RiverLayout());
		config.add(ensembleLabel);
		config.add("br hfill", foldSlider);
		config.add("br hfill", new JLabel("Cue Direction:"));
		config.add("br left", backwardButton);
		config.add("left", forwardButton);
		refreshEnsemble();
	}

	public void configure(int folds, boolean forward, boolean zscore,
			boolean excuseMe) {
		// This is the only place useZ and excuse are set. They persist through later rebuilds
		// triggered by the slider or the buttons.
		numSubFolds = folds;
		goingForward = forward;
		useZ = zscore;
		excuse = excuseMe;
		refreshEnsemble();
	}

	protected void refreshEnsemble() {
		// A single empty map instance is shared as the validation settings of every member.
		Map<String, Serializable> emptyValidationSettings = new TreeMap<String, Serializable>();
		trainingTables.clear();
		ensemble.clear();
		// Each member gets a fresh logistic learner and fresh wrappers, so no state is shared
		// between members. With excuse on, the excuse wrapper is inserted before the cue wrapper.
		for (int i = 0; i < numSubFolds; i++) {
			OrderedPluginMap cueWrappers = new OrderedPluginMap();
			WekaLogit logit = new WekaLogit("l2");
			if (excuse) {
				ExcuseMeWrapper excuse = new ExcuseMeWrapper();
				excuse.setActive(true);
				cueWrappers.put(excuse, excuse.generateConfigurationSettings());
			}
			CueWrapper cue;
			if (goingForward)
				cue = new ForwardCueWrapper();
			else
				cue = new BackwardCueWrapper();
			cue.setActive(true);
			cue.setUseZScore(useZ);
			cueWrappers.put(cue, cue.generateConfigurationSettings());
			addEnsembleMember(new EnsembleMember(logit, logit
					.generateConfigurationSettings(), emptyValidationSettings,
					cueWrappers));
		}
	}

	public FeatureTable wrapAndTrain(FeatureTable table,
			OrderedPluginMap wrappers, StatusUpdater progress,
			Map<Integer, Integer> foldsMap, int fold) throws Exception {
		// The final true asks for the training part of the outer fold; the full table is kept for
		// wrapping below.
		FeatureTable trainingTable = table.cloneTrainingFold(foldsMap, fold,
				true);
		System.out.println("EL 85: foldsmap has "
				+ new HashSet<Integer>(foldsMap.values()).size()
				+ " folds - training set has " + trainingTable.getSize()
				+ " instances");
		// Training documents are grouped by file into as many subfolds as there are members. For
		// example, three members give subfolds 0 to 2, and member i is wrapped against subfold i.
		Map<Integer, Integer> smallFoldsMap = BuildModelControl
				.getFoldsMapByFile(trainingTable.getDocumentList(), ensemble
						.size());
		foldsMapMap.put(fold, smallFoldsMap);
		for (int i = 0; i < ensemble.size(); i++) {
			EnsembleMember player = ensemble.get(i);
			CueWrapper.subfold = i;
			System.out.println("EL 95: training on " + player.learner + " #"
					+ ensemble.indexOf(player) + ", fold " + fold + " subfold "
					+ i);

			// The returned table is discarded. This call runs the member's wrappers against its
			// own subfold of the training data, before the full table is wrapped against the outer
			// fold map and used for training.
			player.learner.wrapTableBefore(trainingTable, i, smallFoldsMap,
					progress, player.wrappers, true);
			FeatureTable wrappedTable = player.learner.wrapTableBefore(table,
					fold, foldsMap, progress, player.wrappers, false);
			player.learner.prepareAndTrainAgainstFold(wrappedTable, fold,
					foldsMap, progress);
			// The configuration is captured after training, so prepareToPredict and predictNumeric
			// can reload each member's trained state from it.
			player.learnerConfiguration = player.learner
					.generateConfigurationSettings();
			trainingTables.set(i, wrappedTable);
		}
		// Returns the unwrapped input; each member's wrapped table is kept only in trainingTables.
		return table;

	}

	protected void trainAgainstFold(FeatureTable table, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater progress)
			throws Exception {
		// Training goes through wrapAndTrain for every member, so this hook only reports being
		// called.
		System.err
				.println("EL 106 WRONG: Calling trainAgainstFold directly, should not happen.");
	}

	@SuppressWarnings("unchecked")
	@Override
	public double[] predictLabel(int instance, FeatureTable originalTable,
			FeatureTable wrappedTable, Object context) throws Exception {
		// context must be the map built by prepareToPredict, with a "result j" entry for every
		// member index; otherwise the cast or the lookup fails.
		Map<String, Object> contexts = (Map<String, Object>) context;

		List<double[]> distros = new ArrayList<double[]>();

		for (int j = 0; j < ensemble.size(); j++) {
			CueWrapper.subfold = j;

			PredictionResult result = (PredictionResult) contexts
					.get("result " + j);

			double[] distro = result.getDistributionForInstance(instance,
					originalTable.getLabelArray());
			distros.add(distro);
		}
		return assembleLabelDistro(distros);
	}

	// averages the label distributions of all ensemble members
	private double[] assembleLabelDistro(List<double[]> distros) {
		// The length comes from the first member, and an empty list throws. For example, [0.8,
		// 0.2] and [0.4, 0.6] average to [0.6, 0.4].
		double[] finalDistro = new double[distros.get(0).length];
		for (double[] distro : distros) {
			for (int i = 0; i < finalDistro.length; i++) {
				finalDistro[i] += distro[i] / distros.size();
			}
		}
		return finalDistro;
	}

	@SuppressWarnings("unchecked")
	@Override
	public double predictNumeric(int instance, FeatureTable originalTable,
			FeatureTable wrappedTable, Object context) throws Exception {
		Map<String, Object> contexts = (Map<String, Object>) context;
		List<Double> values = new ArrayList<Double>();
		for (int j = 0; j < ensemble.size(); j++) {
			EnsembleMember player = ensemble.get(j);
			// Each learner is reconfigured before predicting, and it uses the training table and
			// per-member context stored for its index.
			player.learner.configureFromSettings(player.learnerConfiguration);
			FeatureTable wrappedTableForPlayer = (FeatureTable) contexts
					.get("wrappedTable " + j);
			FeatureTable wrappedTrainingTableForPlayer = trainingTables.get(j);
			double value = player.learner.predictNumeric(instance,
					wrappedTrainingTableForPlayer, wrappedTableForPlayer,
					contexts.get("context " + j));
			values.add(value);
		}
		return assembleNumeric(values);
	}

	// averages the numeric predictions of all ensemble members
	private double assembleNumeric(List<Double> values) {
		double finalValue = 0.0;
		for (double value : values) {
			finalValue += value;
		}
		// For example, 2, 4 and 9 give 15/3 = 5. An empty list gives 0.0/0, which is NaN.
		finalValue /= values.size();
		return finalValue;
	}

	@Override
	public Object prepareToPredict(FeatureTable originalTable,
			FeatureTable wrappedTable, int fold, Map<Integer, Integer> foldsMap) {
		Map<String, Object> contexts = new HashMap<String, Object>();
		int j = 0;
		for (EnsembleMember player : ensemble) {
			System.out.println("preparing to predict for fold " + fold
					+ " subfold #" + j);
			CueWrapper.subfold = j;
			// This relies on wrapAndTrain having filled trainingTables; before training the entry
			// is null.
			FeatureTable wrappedTrainingTableForPlayer = trainingTables.get(j);
			FeatureTable wrappedTableForPlayer = wrapTableBefore(wrappedTable,
					fold, foldsMap, null, player.wrappers, false);
			// Loading and configuring from the configuration saved after training restores that
			// member's trained classifier before it predicts.
			player.learner
					.loadClassifierFromSettings(player.learnerConfiguration);
			player.learner.configureFromSettings(player.learnerConfiguration);

			Object context = player.learner.prepareToPredict(
					wrappedTrainingTableForPlayer, wrappedTableForPlayer, fold,
					foldsMap);
			PredictionResult prediction = player.learner.actuallyPredict(
					wrappedTrainingTableForPlayer, wrappedTableForPlayer, fold,
					foldsMap, context);
			// Predictions pass back through the member's wrappers before being stored under
			// "result j", alongside the member's wrapped table and its own context.
			prediction = wrapTableAfter(fold, foldsMap, player.wrappers,
					wrappedTableForPlayer, prediction);
			contexts.put("result " + j, prediction);
			contexts.put("wrappedTable " + j, wrappedTableForPlayer);
			contexts.put("context " + j, context);
			j++;
		}
		return contexts;
	}

	@Override
	public String getLongDescriptionString() {
		return "Ensemble Learner";
	}

	@Override
	public String toString() {
		return "Ensemble Learner";
	}

	@Override
	public void loadClassifierFromSettings(Map<String, String> settings) {
		// Every member receives the same settings map, not its own stored configuration.
		for (EnsembleMember player : ensemble)
			player.learner.loadClassifierFromSettings(settings);
	}

	public String getOutputName() {
		return "ensemble";
	}

	protected Component getConfigurationUIForSubclass() {
		return config;
	}

	@Override
	public Map<String, String> generateConfigurationSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		// The whole member list, including learners, their configurations and wrappers, is
		// serialized into a single Base64 string under "ensembleBlob".
		String settingsBlob = Base64.encodeObject((Serializable) ensemble);
		settings.put("ensembleBlob", settingsBlob);
		return settings;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void configureFromSettings(Map<String, String> settings) {
		String ensembleBlob = settings.get("ensembleBlob");
		// When the key is missing, the current ensemble is kept. Otherwise the decoded list
		// replaces it, and each learner is restored from its stored configuration.
		if (ensembleBlob != null) {
			ensemble = (List<EnsembleMember>) Base64
					.decodeToObject(ensembleBlob);
			for (EnsembleMember player : ensemble)
				player.learner.configureFromSettings(player.learnerConfiguration);
		}
	}
}
