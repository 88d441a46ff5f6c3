/*
 * When active, this wrapper learns, for each training fold, an ordered list of cue rules (a
 * feature paired with a rule that rewrites feature hits) and later applies that list to feature
 * tables. learnFromTrainingData keeps the fold's training part and hands it to optimizeCues.
 * optimizeCues splits it by file into three sub-folds, and splits each held-out part again into
 * prune and test halves. For each sub-fold it scores the correct-label probability on the test
 * half, ranks every frequent feature paired with every rule, then greedily selects rules in
 * generateCues. The logit model, the scratch tables alteredTrain and alteredTest, and the update
 * indicator are shared by all of these steps; the model is retrained on every evaluation.
 */
package wrapper;

import edu.cmu.side.control.BuildModelControl;
import edu.cmu.side.model.OrderedPluginMap;
import edu.cmu.side.model.StatusUpdater;
import edu.cmu.side.model.data.DocumentList;
import edu.cmu.side.model.data.FeatureTable;
import edu.cmu.side.model.data.PredictionResult;
import edu.cmu.side.model.feature.Feature;
import edu.cmu.side.model.feature.FeatureHit;
import edu.cmu.side.plugin.WrapperPlugin;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;

import plugins.learning.WekaLogit;

import wrapper.rules.CueRule;
import wrapper.rules.HighlightLocal;
import wrapper.rules.IgnoreFuture;
import wrapper.rules.IgnoreHistory;
import wrapper.rules.RankedCueRule;
import wrapper.rules.SuppressLocal;

public class SubFoldingCueWrapper extends WrapperPlugin
{

	/**
	 * Its item listener, registered in the constructor, copies the checkbox state into active.
	 */
	JCheckBox activeCbx =new JCheckBox("Use Cue Selection?");

	
	/**
	 * Gates everything: while false, learnFromTrainingData does nothing and wrapTableForSubclass
	 * returns the input table itself.
	 */
	private boolean active = false;
	
	/**
	 * Each rule is tried against every frequent feature, so the first pass retrains the model
	 * ruleOptions.size() times the feature count; for example, 4 rules and 200 features mean 800
	 * retrains.
	 */
	Collection<CueRule> ruleOptions = new ArrayList<CueRule>();
	
	/**
	 * Shared by baseline scoring and every candidate evaluation, so after any call it holds the
	 * model from the most recent train.
	 */
	WekaLogit logit = new WekaLogit("l2");

	/**
	 * Greedy selection continues only while the best candidate raises the average correct-label
	 * probability by more than 0.01.
	 */
	double minimumImprovementThreshold = 0.01;
	/**
	 * A feature qualifies as a cue only if it hits more than this fraction of instances; with 400
	 * instances it needs at least 21 hits.
	 */
	double minimumFrequencyThreshold = 0.05;
	
	/**
	 * Number of top remaining candidates from the first-pass ranking that are rescored after each
	 * selection.
	 */
	double fixedWidth = 50;
	/**
	 * Passed to every logit.train call.
	 */
	Map<String,Serializable> configuration = new TreeMap<String,Serializable>();
	
	/**
	 * Passed to every predict call, so no other wrappers run during inner evaluations.
	 */
	OrderedPluginMap emptyWrappers = new OrderedPluginMap();

	/**
	 * Set by learnFromTrainingData and passed to every train and predict call.
	 */
	StatusUpdater update;

	public SubFoldingCueWrapper(){
		//all potential rules
		this.ruleOptions.add(new IgnoreHistory());
		this.ruleOptions.add(new IgnoreFuture());
		this.ruleOptions.add(new HighlightLocal(2));
		this.ruleOptions.add(new SuppressLocal(2));

		// Keeps active in step with the checkbox whenever the user toggles it.
		activeCbx.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent ev) {
				active = activeCbx.isSelected();
			}
		});

		panel.add("left",activeCbx);
		this.configuration.put("test", ""+false);
	}

	public void learnFromTrainingData(FeatureTable train, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater indicator)
	{

		if (isActive())
		{
			// Stored so the nested evaluation methods can report progress without passing it
			// along.
			update = indicator;
			System.out.println(fold + ": " + train.getSize() + " CW76");
			FeatureTable trainOnly = train.cloneTrainingFold(foldsMap, fold, true);
			System.out.println(fold + ": " + trainOnly.getSize() + " CW78");
			
			optimizeCues(fold, trainOnly);

		}

	}
	
	/**
	 * Filled with each sub-fold's selected rules in selection order, stored under both the
	 * fold (where the last sub-fold's rules stay) and NUM_SMALL_FOLDS*fold + i;
	 * wrapTableForSubclass looks entries up by its fold argument.
	 */
	Map<Integer, ArrayList<RankedCueRule>> allFoldsCueMap = new HashMap<Integer, ArrayList<RankedCueRule>>();
	
	/**
	 * Scratch tables for candidate evaluation; set to null at the start of each sub-fold so they
	 * are recloned from that sub-fold's tables.
	 */
	FeatureTable alteredTrain;
	FeatureTable alteredTest;
	
	public void optimizeCues(int fold, FeatureTable train){
		
		final int NUM_SMALL_FOLDS = 3;
		Map<Integer, Integer> smallFolds = BuildModelControl.getFoldsMapByFile(train.getDocumentList(), NUM_SMALL_FOLDS);
		
		for (int i = 0; i < NUM_SMALL_FOLDS; i++){
			ArrayList<RankedCueRule> selectedCueRules = new ArrayList<RankedCueRule>();
			
			FeatureTable smallTrain = train.cloneTrainingFold(smallFolds, i, true);
			FeatureTable smallBoth = train.cloneTrainingFold(smallFolds, i, false);
			
			// The held-out part is split by file into two halves, which supply the prune and test
			// tables below.
			Map<Integer, Integer> bothMap = BuildModelControl.getFoldsMapByFile(smallBoth.getDocumentList(), 2);
			
			FeatureTable smallPrune = smallBoth.cloneTrainingFold(bothMap, 0, true);
			FeatureTable smallTest = smallBoth.cloneTrainingFold(bothMap, 1, true);
			
			
			System.out.println("   " + i + ": " + smallTrain.getSize() + " CW51");
			
			DocumentList trainDocuments = smallTrain.getDocumentList();
			DocumentList testDocuments = smallTest.getDocumentList();
			DocumentList pruneDocuments = smallPrune.getDocumentList();

			alteredTest = null;
			alteredTrain = null;
			// Writes one file per sub-fold, such as fold2_sub1.txt for fold 2 and sub-fold 1,
			// listing each selected rule in order.
			try (BufferedWriter out = new BufferedWriter(new FileWriter("fold" + fold + "_sub" + i+".txt")))
			{
				
				// Baseline: the probability that a model trained on smallTrain gives each
				// smallTest instance's correct label.
				List<Double> correctProbabilities = generateBaselineProbabilities(smallTrain,
						smallPrune, smallTest, testDocuments);

				// A halt returns at once, so the remaining sub-folds are not processed.
				if (halt)
				{
					return;
				}
								
				
				System.out.println("CW 112: Get Potential Cues");
				Collection<Feature> potentialCues = getPotentialCues(smallTrain);
				
				if (halt)
				{
					return;
				}

				System.out.println("CW 119: Initial Ranked Cue List");
				ArrayList<RankedCueRule> initialPass = getInitialRankedCueList(
						smallTrain, smallPrune, smallTest, trainDocuments,
						testDocuments, correctProbabilities, potentialCues);

				if (halt)
				{
					return;
				}
				
				System.out.println("CW 127: Generate Cues");
				generateCues(selectedCueRules, smallTrain, smallPrune,
						smallTest, trainDocuments, testDocuments,
						pruneDocuments, out, initialPass);

				
				
				allFoldsCueMap.put(fold, selectedCueRules);
				
				System.out.println("CW 132: Not Actually Pruning");
				
			}
			catch (Exception e)
			{
				// A failure in one sub-fold is printed and the loop goes on, so that sub-fold
				// still stores whatever rules were selected before the failure.
				e.printStackTrace();
			}
			
			// The tables differ for each sub-fold, so cached rule results are cleared before the
			// next one.
			CueRule.clearCache();
			
			allFoldsCueMap.put(NUM_SMALL_FOLDS*fold + i, selectedCueRules);
			
		}
		
		
	}

	private void generateCues(ArrayList<RankedCueRule> selectedCueRules,
			FeatureTable smallTrain, FeatureTable smallPrune,
			FeatureTable smallTest, DocumentList trainDocuments,
			DocumentList testDocuments, DocumentList pruneDocuments,
			BufferedWriter out, ArrayList<RankedCueRule> initialPass)
			throws IOException, Exception {
		
		// Selected rules accumulate in these clones, so the sub-fold tables passed in keep their
		// hits unchanged.
		FeatureTable currentTrain = smallTrain.clone();
		FeatureTable currentTest = smallTest.clone();
		FeatureTable currentPrune = smallPrune.clone();
		
		if (initialPass.isEmpty())
			return;
		// Relies on initialPass being sorted so that index 0 is the top-ranked candidate.
		double improvement = initialPass.get(0).getImprovement();
		RankedCueRule best = initialPass.get(0);
		ArrayList<RankedCueRule> fixedWidthScanner = new ArrayList<RankedCueRule>();

		
		while (improvement > this.minimumImprovementThreshold && ! halt){
			
			System.out.println("Selecting "+best.toString());
			selectedCueRules.add(best);
			// Removed so the same cue-rule pair cannot be selected twice.
			initialPass.remove(best);
			
			out.write(best.toString() + "\n");
			
			// Source and target are the same table, so each selected rule works on hits already
			// changed by earlier selections.
			alterFeatureTable(currentTrain, trainDocuments, best.getCue(), best.getRule(), currentTrain);
			alterFeatureTable(currentTest, testDocuments, best.getCue(), best.getRule(), currentTest);
			alterFeatureTable(currentPrune, pruneDocuments, best.getCue(), best.getRule(), currentPrune);

			// The new reference point: later candidates are judged by gains over the model with
			// every selected rule applied.
			List<Double> alteredCorrectProbabilities = getAlteredProbabilities(testDocuments, currentTrain, currentTest);
			
			//improvement queue
			fixedWidthScanner.clear();
			// Only the first fixedWidth entries of the remaining initial ranking are rescored;
			// candidates beyond them are never reconsidered.
			for (int j = 0; j < fixedWidth && j < initialPass.size(); j++){
				fixedWidthScanner.add(initialPass.get(j));
			}
			
			ArrayList<RankedCueRule> newScores = new ArrayList<RankedCueRule>();
			for (int j = 0; j < fixedWidthScanner.size(); j++){
				System.out.print(".");
				RankedCueRule modifyRank = fixedWidthScanner.get(j);				
				RankedCueRule newCueScore = evaluateProposedCueRule(currentTrain,
						currentTest, alteredCorrectProbabilities,
						trainDocuments, testDocuments, modifyRank.getCue(),
						modifyRank.getRule());
				
				newScores.add(newCueScore);
			}						
			System.out.println();
			// Sorting puts the best rescored candidate first; it becomes the next selection only
			// if its gain passes the threshold at the loop test.
			Collections.sort(newScores);
			if (newScores.isEmpty())
				break;

			best = newScores.get(0);
			improvement = best.getImprovement();			
		}
	}

	/**
	 * Test each possible CueRule against each possible
	 * Feature, ranking the changes.
	 * 
	 * @param smallTrain
	 * @param smallPrune
	 * @param smallTest
	 * @param trainDocuments
	 * @param testDocuments
	 * @param correctProbabilities
	 * @param potentialCues
	 * @return a ranked list of possible cue modifications
	 * @throws Exception
	 */
	private ArrayList<RankedCueRule> getInitialRankedCueList(
			FeatureTable smallTrain, FeatureTable smallPrune,
			FeatureTable smallTest, DocumentList trainDocuments,
			DocumentList testDocuments, List<Double> correctProbabilities,
			Collection<Feature> potentialCues)
			throws Exception {


		ArrayList<RankedCueRule> initialPass = new ArrayList<RankedCueRule>();

		// Counts features, not feature-rule pairs, so progress is printed every 50 features.
		int spinner = 0;
		for (Feature f : potentialCues){

			spinner++;
			
			if (spinner % 50 == 0){
				System.out.println("        "+spinner + "/" + this.ruleOptions.size()*potentialCues.size() + " CW122");
			}
			if (halt)
			{
				// On halt, the partial list is returned unsorted.
				return initialPass;
			}

			
			for (CueRule rule : this.ruleOptions){

				RankedCueRule rank = evaluateProposedCueRule(smallTrain, smallTest, correctProbabilities, trainDocuments, testDocuments, f, rule);				
				System.out.println(rank.toString());

				initialPass.add(rank);

			}
		}

		// Sorted so that generateCues can take the first entry as the best gain.
		Collections.sort(initialPass);
		for (int j = 0; j < 5 && j < initialPass.size(); j++)
			System.out.println("Top: "+ initialPass.get(j).toString());
		
		return initialPass;

	}

	/**
	 * Reduces the number of possible features
	 * by finding only those that occur frequently enough.
	 * 
	 * @param smallTrain
	 */
	private Collection<Feature> getPotentialCues(FeatureTable smallTrain) {
		Collection<Feature> potentialCues = new ArrayList<Feature>();

		for (Feature f : smallTrain.getFeatureSet()){
			// Compares the feature's hit count against the instance count scaled by
			// minimumFrequencyThreshold.
			if (smallTrain.getHitsForFeature(f).size() > smallTrain.getSize() *
					minimumFrequencyThreshold)
				potentialCues.add(f);
		}
		return potentialCues;
	}

	private List<Double> generateBaselineProbabilities(
			FeatureTable smallTrain, FeatureTable smallPrune,
			FeatureTable smallTest, DocumentList testDocuments)
			throws Exception {

		logit.train(smallTrain, logit.generateConfigurationSettings(), configuration, new OrderedPluginMap(), update);
		PredictionResult baselinePredictions = logit.predict(smallTrain, smallTest, new HashMap<String, String>(),
				update, emptyWrappers);
		Map<String,List<Double>> baselineTestProbabilities = baselinePredictions.getDistributions();
		List<Double> correctProbabilities = new ArrayList<Double>();

		for (int j = 0; j < testDocuments.getSize(); j++){
			// Distributions are keyed by label, and each list is indexed by instance, so this
			// picks the correct label's probability for instance j.
			correctProbabilities.add(baselineTestProbabilities.get(testDocuments.getAnnotationArray().get(j)).get(j));
		}
		
		baselinePredictions = logit.predict(smallTrain, smallPrune, new HashMap<String, String>(),
				update, emptyWrappers);
		baselineTestProbabilities = baselinePredictions.getDistributions();

		return correctProbabilities;
	}

	
	/**
	 * Calculate change in potential results for one possible Feature-CueRule
	 * mod.
	 * 
	 * @param smallTrain
	 * @param smallTest
	 * @param currentProbabilities
	 * @param trainDocuments
	 * @param testDocuments
	 * @param f
	 * @param rule
	 * @return the average change in probability of the correct label
	 * @throws Exception
	 */
	private RankedCueRule evaluateProposedCueRule(FeatureTable smallTrain,
			FeatureTable smallTest, List<Double> currentProbabilities,
			DocumentList trainDocuments, DocumentList testDocuments,
			Feature f, CueRule rule) throws Exception {
		
		
		// Cloned lazily from the first sub-fold tables seen after optimizeCues resets them.
		if (alteredTrain == null){
			alteredTrain = smallTrain.clone();
			alteredTest = smallTest.clone();
		}		
						
		// Reads hits from the given tables and replaces all hits in the scratch tables, so one
		// candidate's changes never carry into the next evaluation.
		alterFeatureTable(smallTrain, trainDocuments, f, rule, alteredTrain);
		alterFeatureTable(smallTest, testDocuments, f, rule, alteredTest);
		
		List<Double> alteredCorrectProbabilities = getAlteredProbabilities(
				testDocuments, alteredTrain, alteredTest);

		double improvement = 0;
		double count = 0;
		for (int j = 0; j < smallTest.getSize(); j++){
			String correct = testDocuments.getAnnotationArray().get(j);
			// Instances labelled "NA" are left out of the average; for example, diffs of +0.10 and
			// -0.02 plus one NA instance give count 2 and an improvement of 0.04.
			if (!correct.equals("NA")){
				double diff = alteredCorrectProbabilities.get(j) - currentProbabilities.get(j);
				
				count++;
				improvement += diff;		
			}
		}
		
				
		// If every test instance is "NA", count is zero and the result is NaN.
		improvement /= count;		
		
		return new RankedCueRule(improvement, rule, f);
	}

	private List<Double> getAlteredProbabilities(
			DocumentList testDocuments, FeatureTable alteredTrain,
			FeatureTable alteredTest) throws Exception {

		logit.train(alteredTrain, logit.generateConfigurationSettings(), configuration, new OrderedPluginMap(), update);
		PredictionResult alteredTestPrediction = logit.predict(alteredTrain, alteredTest, new HashMap<String, String>(),
				update, emptyWrappers);
		
		Map<String,List<Double>> alteredProbabilities = alteredTestPrediction.getDistributions();
		
		List<Double> alteredCorrectProbabilities = new ArrayList<Double>();
		for (int j = 0; j < alteredTest.getSize(); j++){
			String correct = testDocuments.getAnnotationArray().get(j);
			alteredCorrectProbabilities.add(alteredProbabilities.get(correct).get(j));
		}
		return alteredCorrectProbabilities;
	}

	private void alterFeatureTable(FeatureTable currentTable, DocumentList originalDocuments, Feature f,
			CueRule rule, FeatureTable sandbox) {
			
		// Hits from all instances are gathered in a set, so equal hits produced for different
		// instances are kept once.
		Collection<FeatureHit> alteredHits = new HashSet<FeatureHit>();
		
		attemptGC();

		for (Integer j = 0; j < originalDocuments.getSize(); j++){
			// Each instance index is rewritten by the rule for feature f, using the source table
			// for both table arguments.
			alteredHits.addAll(rule.modifyInstance(currentTable, currentTable, f, j));
		}
		// Replaces the target's hits outright instead of adding to them.
		sandbox.setHits(alteredHits);
		
	}

	/**
	 * Counts calls from alterFeatureTable; on every 10,000th call, attemptGC requests a collection
	 * and logs free memory in MiB before and after.
	 */
	int gcCount = 0;
	protected void attemptGC(){
		gcCount++;
		if (gcCount % 10000 == 0){
			long freeBefore = Runtime.getRuntime().freeMemory() / 1048576L;
			
			System.out.println("attempting GC " + gcCount + ": "
					+ freeBefore + "M free before");
			System.gc();
			long freeNow = Runtime.getRuntime().freeMemory() / 1048576L;
			System.out.println("attempting GC " + gcCount + ": "
					+ freeNow + "M freenow \n\t(" + (freeNow - freeBefore)
					+ "M saved)");
		}
	}
	
	public FeatureTable wrapTableForSubclass(FeatureTable table, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater update)
	{
		if (isActive())
		{
			// Works on a clone and applies the stored rules in the order they were selected; if
			// the fold has no entry, an unchanged clone is returned.
			FeatureTable wrapped = table.clone();
			if (allFoldsCueMap.get(fold) != null){
				for (RankedCueRule rule : allFoldsCueMap.get(fold)){
					System.out.println("SFCW 394 fold " + fold + ": WrapTable applying " + rule);
					alterFeatureTable(wrapped, table.getDocumentList(), rule.getCue(), rule.getRule(), wrapped);
				}
				return wrapped;
			}
			return wrapped;
		}
		return table;
	}

	public PredictionResult wrapResultForSubclass(PredictionResult result, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater update)
	{
		// Predictions pass through unchanged; this wrapper changes only feature tables.
		return result;
	}

	public String getOutputName()
	{
		return "cues";
	}

	protected Component getConfigurationUIForSubclass()
	{
		return panel;
	}

	public Map<String, String> generateConfigurationSettings()
	{
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("active", "" + active);
		return settings;
	}

	public void configureFromSettings(Map<String, String> settings)
	{
		// A missing key or any value other than exactly "true" leaves the wrapper inactive; the
		// checkbox is then set to match.
		setActive(settings.containsKey("active") && Boolean.TRUE.toString().equals(settings.get("active")));
		activeCbx.setSelected(active);
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

}
