package wrapper;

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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;

import plugins.learning.WekaLogit;
import plugins.learning.WekaTools;

import wrapper.rules.AddFuture;
import wrapper.rules.AddHistory;
import wrapper.rules.CueRule;
import wrapper.rules.HighlightLocalDirectional;
import wrapper.rules.IgnoreFuture;
import wrapper.rules.IgnoreHistory;
import wrapper.rules.RankedCueRule;
import wrapper.rules.SuppressLocalDirectional;

public abstract class CueWrapper extends WrapperPlugin {
	
	private static final HashMap<String, String> EMPTY_LEARNER_CONFIG = new HashMap<String, String>();
	private static final OrderedPluginMap EMPTY_WRAPPER_MAP = new OrderedPluginMap();
	
	protected boolean active;
	protected FeatureTable originalTrain;
	protected FeatureTable originalTest;
	
	protected FeatureTable fullInitialTrain;
	protected FeatureTable fullInitialTest;
	protected FeatureTable blankInitialTrain;
	protected FeatureTable blankInitialTest;
	
	protected FeatureTable alteredTrain;
	protected FeatureTable alteredTest;

	WekaLogit logit = new WekaLogit("l2");
	Map<String, String> logitConfig = logit.generateConfigurationSettings();
	
	public static double minimumImprovementThreshold = .01;
	public static double minimumFrequencyThreshold = .05;
	public static int fixedWidth = 100;
	public static Collection<CueRule> ruleOptions = new ArrayList<CueRule>();
	static Collection<CueRule> defaultRuleSet = null;
	StatusUpdater update;
	static int macroFoldNum = 0;
	public static int subfold = -1;
	
	JCheckBox activeCbx = new JCheckBox("Backward Cues");
	
	protected boolean forwards = false;
	
	private boolean useZScore = true;
	
	Map<String, Serializable> validation = new TreeMap<String, Serializable>();
	OrderedPluginMap emptyWrappers = EMPTY_WRAPPER_MAP;
	
	Map<Integer, List<RankedCueRule>> allFoldsCueMap = new TreeMap<Integer, List<RankedCueRule>>();

	public CueWrapper(){
		ruleOptions = getDefaultRuleSet();
		
		activeCbx.addItemListener(new ItemListener(){

			@Override
			public void itemStateChanged(ItemEvent ev) {
				active = activeCbx.isSelected();
			}
			
		});
		panel.add("left", activeCbx);
		validation.put("test", Boolean.FALSE.toString());
	}
	
	public static Collection<CueRule> getDefaultRuleSet(){
		if(defaultRuleSet == null){
			defaultRuleSet = new ArrayList<CueRule>();
			buildDefaultRuleSet();
		}
		return defaultRuleSet;
	}
	
	public static void setDefaultRuleSet(Collection<CueRule> rules){
		defaultRuleSet = rules;
	}
	
	protected static void buildDefaultRuleSet(){
		defaultRuleSet.add(new IgnoreHistory());
		defaultRuleSet.add(new IgnoreFuture());
		defaultRuleSet.add(new AddHistory());
		defaultRuleSet.add(new AddFuture());
		defaultRuleSet.add(new HighlightLocalDirectional(2));
		defaultRuleSet.add(new HighlightLocalDirectional(-2));
		defaultRuleSet.add(new SuppressLocalDirectional(2));
		defaultRuleSet.add(new SuppressLocalDirectional(-2));
	}

	@Override
	public void learnFromTrainingData(FeatureTable train, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater indicator) {
		if(isActive()){
			System.out.println("GOING " + (forwards?"FORWARD":"BACKWARD"));
			System.out.println("USING " + (useZScore()?"Z-SCORE":"FORWARD AND BACKWARD INITIAL SCORES"));
			
			System.out.println("CW 54: active="+isActive()+", fold "+fold);
			if(fold == 0){
				macroFoldNum++;
			}
			update = indicator;
			
			System.out.println("CW120 "+macroFoldNum+"_"+fold+": "+train.getSize());
			FeatureTable trainOnly = train.cloneTrainingFold(foldsMap, fold, true);
			System.out.println("CW122 "+macroFoldNum+"_"+fold+": "+trainOnly.getSize());
			optimizeCuesPipeline(fold, foldsMap, trainOnly);
		}
	}
	
	/**
	 * The main event-- call this to generate a list of CueRules & Cues.
	 * @param fold which fold in the cross validation to process
	 * @param foldsMap
	 * @param train
	 */
	public void optimizeCuesPipeline(int fold, Map<Integer, Integer> foldsMap, FeatureTable train) {
		originalTrain = train.cloneTrainingFold(foldsMap, fold, true);
		originalTest = train.cloneTrainingFold(foldsMap, fold, false);
		
		fullInitialTrain = originalTrain.clone();
		fullInitialTest = originalTest.clone();
		blankInitialTrain = originalTrain.clone();
		blankInitialTrain.setHits(new HashSet<FeatureHit>());
		blankInitialTest = originalTest.clone();
		blankInitialTest.setHits(new HashSet<FeatureHit>());

		FeatureTable currentTrain = setInitialTrain();
		FeatureTable currentTest = setInitialTest();
		
		ArrayList<RankedCueRule> selectedCueRules = new ArrayList<RankedCueRule>();
		
		System.out.println("CW91   "+macroFoldNum+" subfold "+fold+": "+originalTrain.getSize());
		DocumentList trainDocuments = originalTrain.getDocumentList();
		DocumentList testDocuments = originalTest.getDocumentList();
		
		
		alteredTest = null;
		alteredTrain = null;
		
		try {
			if(fixedWidth > 0) try (BufferedWriter out = new BufferedWriter(new FileWriter("folds/fold"+macroFoldNum+"_sub"+fold+".txt"))){
				
				//Number indicating probability a particular document will be correctly predicted by the baseline model
				System.out.println("CW 140: Get BaselineProbabilities");
				List<Double> blankInitialProbabilities = generateBaselineProbabilities(blankInitialTrain, blankInitialTest, testDocuments);
				List<Double> fullInitialProbabilities = generateBaselineProbabilities(fullInitialTrain, fullInitialTest, testDocuments);
				if(halt) return;
				
				//Set of all cues that we attempt to bias per iteration
				System.out.println("CW 144: Get Potential Cues");
				Collection<Feature> potentialCues = getPotentialCues(originalTrain);
				System.out.println(potentialCues.size()+" potential Cues");
				if(halt) return;
				
				//Initial probabilistic ordering of all potential cues/rule combos.
				System.out.println("CW 156: Initial Ranked Cue List");
				List<RankedCueRule> initialPass = buildInitialPass(fold, trainDocuments, testDocuments,
						blankInitialProbabilities, fullInitialProbabilities, potentialCues);
				if(halt) return;
				
				System.out.println("CW 167: Generate Cues");
				generateCues(selectedCueRules, currentTrain, currentTest, initialPass, trainDocuments, testDocuments, out);
			}
			allFoldsCueMap.put(fold, selectedCueRules);
		} catch (Exception e) { 
			throw new IllegalStateException("cue selection failed for fold "+fold, e);
		}
		CueRule.clearCache();
	}

	/**
	 * Makes (or finds) the initial list of Cues (with recommended biases) for this fold.
	 * (We really should give this a better name.)
	 * 
	 * @param fold
	 * @param trainDocuments
	 * @param testDocuments
	 * @param blankInitialProbabilities Probability distribution on all test documents on the blank initial table
	 * @param fullInitialProbabilities Probability distribution on all test documents on the full initial table
	 * @param potentialCues The full set of provided predictors (interpreted as cues)
	 * @return	An ordered (by improvement from base) list of CueRules.
	 */
	protected List<RankedCueRule> buildInitialPass(int fold,
			DocumentList trainDocuments, DocumentList testDocuments,
			List<Double> blankInitialProbabilities, List<Double> fullInitialProbabilities,
			Collection<Feature> potentialCues) {
		//First, determine the "best actions" to take in response to each cue available to us.
		//That is, how much can we change the probability of the correct label by adding or removing this cue?
		//The reason we have two tables here:
			//The first asks, how much can we improve previously wrong predictions by adding this cue?
			//The second asks, how much can we decrease previously correct preditions by removing this cue?
	    //The combining rule that gives the best result is either an ADD or a REMOVE, depending on how things look for this cue/label combo.
		List<RankedCueRule> initialPass = new ArrayList<RankedCueRule>();
		
		//check whether initial pass exists already
		File f = new File("folds/serializedInitialPass_big"+macroFoldNum+"_small"+fold+".ser");
		try{	
			if(!f.exists()){
				//initial pass doesn't exist, make new one
				Map<Feature, Map<CueRule, Double>> blankInitialPass = getInitialRankedCueList(blankInitialTrain, blankInitialTest, trainDocuments, testDocuments,
						blankInitialProbabilities, potentialCues, originalTrain, originalTest);
				Map<Feature, Map<CueRule, Double>> fullInitialPass = getInitialRankedCueList(fullInitialTrain, fullInitialTest, trainDocuments, testDocuments,
						fullInitialProbabilities, potentialCues, originalTrain, originalTest);
				initialPass = finalizeInitialRanking(blankInitialPass, fullInitialPass);
	        
				//write initial pass to file
				ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(f));
		        output.writeObject(initialPass);
		        output.close();
			}else{
				//initial pass exists, so read from file
				ObjectInputStream input = new ObjectInputStream(new FileInputStream(f));
				initialPass = (List<RankedCueRule>) input.readObject();
				System.out.println(initialPass.size()+" Ranked rules loaded from file, CW199");
				input.close();
			}
			
	        Iterator<RankedCueRule> cutie = initialPass.iterator();
	        while(cutie.hasNext()){
	        	RankedCueRule rule = cutie.next();
	        	if(!potentialCues.contains(rule.getCue())){
	        		cutie.remove();
	        	}
	        }
		}catch (Exception e){
			throw new IllegalStateException("Something is terribly rotten in the state of your folds directory.", e);
		}
		return initialPass;
	}

	/**
	 * Takes a ranked list of CueRules/Cues and finds the best ones to keep on this development set.
	 * 
	 * @param selectedCueRules
	 * @param currentTrain
	 * @param currentTest
	 * @param initialPass
	 * @param trainDocuments
	 * @param testDocuments
	 * @param out
	 * @throws IOException
	 * @throws Exception
	 */
	protected void generateCues(List<RankedCueRule> selectedCueRules,
			FeatureTable currentTrain, FeatureTable currentTest,
			List<RankedCueRule> initialPass, DocumentList trainDocuments, DocumentList testDocuments,
			BufferedWriter out)
			throws IOException, Exception {
		
		FeatureTable sandboxTrain = currentTrain.clone();
		FeatureTable sandboxTest = currentTest.clone();
		
		//configurable speed limit
		int width = fixedWidth;
		
		if(sandboxTrain.getSize() > 26){
		System.out.println("CW 297: text for instance 26=\n"+sandboxTrain.getDocumentList().getPrintableTextAt(26)+"\n");
		System.out.println("CW299: initial hits for instance 26=\n"+sandboxTrain.getHitsForDocument(26));
		}
		
		//While it keeps getting better 
		if(initialPass.size() > 0 && fixedWidth > 0){
			double improvement = 1;
			RankedCueRule best0 = initialPass.get(0);
			RankedCueRule best1 = initialPass.get(1);
			
			List<Double> originalProbs = getAlteredProbabilities(testDocuments, sandboxTrain, sandboxTest); 
			double zeroScore = evaluateProposedCueRule(sandboxTrain, sandboxTest, originalProbs, trainDocuments, testDocuments, best0.getCue(), best0.getRule(), originalTrain, originalTest);
			double oneScore = evaluateProposedCueRule(sandboxTrain, sandboxTest, originalProbs, trainDocuments, testDocuments, best1.getCue(), best1.getRule(), originalTrain, originalTest);
			
			RankedCueRule best = null;
			if(zeroScore > oneScore)
				best = best0;
			else
				best = best1;
			
			double lastProb = 0;
	     	Map<Feature, Map<CueRule, Double>> initialScores = null;
	     	List<Double> lastProbs = originalProbs;
			ArrayList<RankedCueRule> fixedWidthScanner = new ArrayList<RankedCueRule>();
			
			while(improvement > minimumImprovementThreshold && !halt){
				//Main loop: terminate on min improvement, or user halt.
				System.out.println("Improvement "+improvement+", Selecting "+best.toString());
				selectedCueRules.add(best);
				
				//remove all instances of selected feature in initial pass
				Collection<RankedCueRule> toRemove = new ArrayList<RankedCueRule>();
				for(RankedCueRule rcr : initialPass){
					if(rcr.getCue().equals(best.getCue())&&rcr.getRule().equals(best.getRule())){
						toRemove.add(rcr);
					}
				}
				for(RankedCueRule remove : toRemove){
					initialPass.remove(remove);
				}
				
				out.write(best.toString() +"\n");
				
				sandboxTrain = alterFeatureTable(sandboxTrain, trainDocuments, best.getCue(), best.getRule(), originalTrain, sandboxTrain);
				sandboxTest = alterFeatureTable(sandboxTest, testDocuments, best.getCue(), best.getRule(), originalTest, sandboxTest);
				
				//model retraining, starting from where we just changed the table...
				List<Double> alteredCorrectProbabilities = getAlteredProbabilities(testDocuments, sandboxTrain, sandboxTest);
				
				if(sandboxTrain.getSize() > 26)
				System.out.println("CW 322: altered hits for instance 26=\n"+sandboxTrain.getHitsForDocument(26));
				
				//Check whether our changes made things better.
				double sum = 0;
				int count = 0;
				for(int j=0; j<alteredCorrectProbabilities.size(); j++){
					if(!testDocuments.getAnnotationArray().get(j).equals("NA")){
						sum+=alteredCorrectProbabilities.get(j);
						count++;
					}
				}
				//print out the improvement measured against the previous round's probabilities
				System.out.println("against new table "+getAverageImprovement(lastProbs, testDocuments, alteredCorrectProbabilities));
				
				double newProb = sum/count;
				System.out.println("CW 306 new avg correct probability is "+newProb+" difference "+(newProb-lastProb));
				lastProbs = alteredCorrectProbabilities;
				
				if(newProb-lastProb < 0){
					System.out.println("CW 370 WRONG: should not be decreasing");
				}
				lastProb = newProb;
				
				fixedWidthScanner.clear();
				width = Math.min(width, initialPass.size());
				for(int j=0; j<width; j++){
					fixedWidthScanner.add(initialPass.get(j));
				}
				
				List<RankedCueRule> newScores = new ArrayList<RankedCueRule>();
				
				//Retest each (modified) proposed (cue/rule combos) in the list against the improved table.
				//Biggest time killer.
				if(useZScore()){
					initialScores = new HashMap<Feature, Map<CueRule,Double>>();
					for(int j=0; j<width; j++){
						System.out.print(".");
						RankedCueRule modifyRank = fixedWidthScanner.get(j);
						double newCueScore = evaluateProposedCueRule(sandboxTrain, sandboxTest, alteredCorrectProbabilities, trainDocuments, testDocuments, 
								modifyRank.getCue(), modifyRank.getRule(), originalTrain, originalTest);
						Feature f = modifyRank.getCue();
						if(!initialScores.containsKey(f)){
							initialScores.put(f, new HashMap<CueRule, Double>());
						}
						initialScores.get(f).put(modifyRank.getRule(), newCueScore);
					}
					
					SummaryStatistics stats = new SummaryStatistics();
					for(Feature f : initialScores.keySet()){
						for(CueRule rule : initialScores.get(f).keySet()){
							stats.addValue(initialScores.get(f).get(rule));
						}
					}
					
				    double endMean = stats.getMean();
					for(Feature f : initialScores.keySet()){
						for(CueRule rule : initialScores.get(f).keySet()){
							RankedCueRule rcr = new RankedCueRule((initialScores.get(f).get(rule)-endMean)/stats.getStandardDeviation(), rule, f);
							newScores.add(rcr);
						}
					}
				}else{
					for(int j=0; j<width; j++){
						System.out.print(".");
						RankedCueRule modifyRank = fixedWidthScanner.get(j);
						
						List<Double> probs = getProbabilitiesForProposedRule(sandboxTrain, sandboxTest, trainDocuments, testDocuments, 
								modifyRank.getCue(), modifyRank.getRule(), originalTrain, originalTest);
						double newCueScore = getAverageImprovement(alteredCorrectProbabilities, testDocuments, probs);
						Feature f = modifyRank.getCue();
						RankedCueRule rankedCueRule = new RankedCueRule(newCueScore,modifyRank.getRule(), f);
						newScores.add(rankedCueRule);
					}
				}
				System.out.println();
				
				//over all possible cues/cue options choose the best-performing one.
				Collections.sort(newScores);
				if(newScores.isEmpty())
					break;
				best = newScores.get(0);
				
				if(useZScore()){
					improvement = initialScores.get(best.getCue()).get(best.getRule());
				}else{
					improvement = best.getImprovement();
				}
				System.out.println("Picked feature gives improvement " + improvement);
			}
		}
	}
	
	/**
	 * Delegates and performs a fairly complicated sorting/ordering on the potential cues/training data.
	 * 
	 * @param blankInitialProbabilities
	 * @param fullInitialProbabilities
	 * @return
	 */
	private List<RankedCueRule> finalizeInitialRanking(Map<Feature, Map<CueRule, Double>> blankInitialProbabilities, 
			Map<Feature, Map<CueRule, Double>> fullInitialProbabilities) {
		List<RankedCueRule> finalImprovements;
		//sorts and sets up Cue/rule pairs to select from.
		if(useZScore()){
			//expressing change from default in z-scores (requires iterating over whole list
			finalImprovements = finalizeUsingZScore(blankInitialProbabilities, fullInitialProbabilities);
		}else{
			//Backward/Forward scores are retested each round.  Order fully denormalized lists and alternate b/w expansion/contraction.
			finalImprovements = finalizeByAlternating(blankInitialProbabilities, fullInitialProbabilities);
		}
		
		for(int i=0; i<20 && i<finalImprovements.size(); i++){
			System.out.println("CW451 Top "+i+": " + finalImprovements.get(i).toString());
		}
		return finalImprovements;
	}
	
	/**
	 * Simple alternation scheme for interlacing the blank & full training sets against potential cues
	 * (assuming that using a Z-Score calculation is not to be used)	
	 * @param blankInitialProbabilities
	 * @param fullInitialProbabilities
	 * @return
	 */
	protected List<RankedCueRule> finalizeByAlternating(Map<Feature, Map<CueRule, Double>> blankInitialProbabilities, 
			Map<Feature, Map<CueRule, Double>> fullInitialProbabilities) {
		List<RankedCueRule> finalImprovements = new ArrayList<RankedCueRule>();
		List<RankedCueRule> emptyImprovements = new ArrayList<RankedCueRule>();
		List<RankedCueRule> fullImprovements = new ArrayList<RankedCueRule>();
		
			for(Feature cue: blankInitialProbabilities.keySet()){
				Map<CueRule, Double> map = blankInitialProbabilities.get(cue);
				for(CueRule rule : map.keySet()){
					emptyImprovements.add(new RankedCueRule(map.get(rule), rule, cue));
				}
			}
			Collections.sort(emptyImprovements);
			for(int i=0; i<20 && i<emptyImprovements.size(); i++){
				System.out.println("CW480 Top empty "+i+": " +  emptyImprovements.get(i).toString());
			}
			for(Feature cue: fullInitialProbabilities.keySet()){
				Map<CueRule, Double> map = fullInitialProbabilities.get(cue);
				for(CueRule rule : map.keySet()){
					fullImprovements.add(new RankedCueRule(map.get(rule), rule, cue));
				}
			}
			Collections.sort(fullImprovements);
			for(int i=0; i<20 && i<fullImprovements.size(); i++){
				System.out.println("CW480 Top full "+i+": " +  fullImprovements.get(i).toString());
			}
		Iterator<RankedCueRule> fullOfIt = fullImprovements.iterator();
		Iterator<RankedCueRule> outOfIt = emptyImprovements.iterator();
		System.out.println("full: "+(fullImprovements.isEmpty()? "none" : fullImprovements.get(0)));
		System.out.println("empty: "+(emptyImprovements.isEmpty()? "none" : emptyImprovements.get(0)));
		
		if(forwards && outOfIt.hasNext()){
			finalImprovements.add(outOfIt.next());
		}
		
		while(fullOfIt.hasNext()||outOfIt.hasNext()){
			if(fullOfIt.hasNext())
				finalImprovements.add(fullOfIt.next());
			if(outOfIt.hasNext())
				finalImprovements.add(outOfIt.next());
		}
		return finalImprovements;
	}

	/**
	 * Method to help finalizeInitialRankings decide the order to trial potential cues/rules.
	 * Ranks each cue/rule combo by the larger of its Z-scores on the blank and full scores.
	 * 
	 * @param blankInitialProbabilities	   map of scores returned in response to the blank training set
	 * @param fullInitialProbabilities	   map of scores returned in response to the full training set.
	 * @return	A sorted list of potential cue/rule combos.
	 */
	protected List<RankedCueRule> finalizeUsingZScore(
			Map<Feature, Map<CueRule, Double>> blankInitialProbabilities,
			Map<Feature, Map<CueRule, Double>> fullInitialProbabilities) {
		List<RankedCueRule> finalImprovements = new ArrayList<RankedCueRule>();
		List<Double> blankEditable = new ArrayList<Double>();
		List<Double> fullEditable = new ArrayList<Double>();
		SummaryStatistics stats = new SummaryStatistics();
		
		for(Feature f : blankInitialProbabilities.keySet()){
			for(CueRule rule : blankInitialProbabilities.get(f).keySet()){
				blankEditable.add(blankInitialProbabilities.get(f).get(rule));
				fullEditable.add(fullInitialProbabilities.get(f).get(rule));
			}
		}
		for(Double d : blankEditable){
			stats.addValue(d);
		}
		double blankMean = stats.getMean();
		double blankStdDev = stats.getStandardDeviation();
		
		stats = new SummaryStatistics();
		for(Double d : fullEditable){
			stats.addValue(d);
		}
		double fullMean = stats.getMean();
		double fullStdDev = stats.getStandardDeviation();
		
		for(Feature f : blankInitialProbabilities.keySet()){
			for(CueRule rule : blankInitialProbabilities.get(f).keySet()){
				double blankZ = (blankInitialProbabilities.get(f).get(rule) - blankMean)/blankStdDev;
				double fullZ = (fullInitialProbabilities.get(f).get(rule) - fullMean)/fullStdDev;
				finalImprovements.add(new RankedCueRule(Math.max(blankZ, fullZ), rule, f));
			}
		}
		Collections.sort(finalImprovements);
		return finalImprovements;
	}

	/** Returns the initial training table to build cues on
	 * @return initial training table
	 */
	public abstract FeatureTable setInitialTrain();

	/** Returns the initial test table to build cues on
	 * @return initial test table
	 */
	public abstract FeatureTable setInitialTest();

	/**
	 * Runs (on a separate set) the model for this plugin, and returns its predictions.
	 * This is just to get something to compare against.
	 * 
	 * @param smallTrain	training table (minus the test points)
	 * @param smallTest		table which isolates some fraction of the document list, specifics
	 * 						depend on the specific plugin.
	 * @param testDocuments	All the labeled documents which count as part of test set. 
	 * @return				A list (for each doc) of probabiliities representing confidence
	 * 						in the correct being correct.
	 * @throws Exception
	 */
	protected List<Double> generateBaselineProbabilities(FeatureTable smallTrain, FeatureTable smallTest, DocumentList testDocuments) throws Exception {
        //use cloned training fold instead of alteredTrain (because smallTrain may be blank)
		logit.train(smallTrain, logit.generateConfigurationSettings(), validation, EMPTY_WRAPPER_MAP, update);	// LR
		PredictionResult baselinePredictions = logit.predict(smallTrain, smallTest, EMPTY_LEARNER_CONFIG, update, emptyWrappers);
		Map<String, List<Double>> baselineTestProbabilities = baselinePredictions.getDistributions();
		
		List<Double> correctProbabilities = new ArrayList<Double>();
		for(int j=0; j<testDocuments.getSize(); j++){
			correctProbabilities.add(baselineTestProbabilities.get(testDocuments.getAnnotationArray().get(j)).get(j)); // our confidence in the correct predictions
		}
		
		return correctProbabilities;
	}

	/**
	 * Which of the predictors should we branch off of?  Based on minFrequencyThreshold.
	 * @param smallTrain	
	 * @return
	 */
	protected Collection<Feature> getPotentialCues(FeatureTable smallTrain) {
		Collection<Feature> potentialCues = new ArrayList<Feature>();	//TODO: try fewer features
		for(Feature f : smallTrain.getFeatureSet()){
			//requires each cue has at least some % of instances being active
			if(smallTrain.getHitsForFeature(f).size() > smallTrain.getSize()*minimumFrequencyThreshold){
				potentialCues.add(f);
			}
		}
		
		return potentialCues;
	}

	/**
	 * This method is the important part.
	 * For each potential cue, and each rule, how much is our confidence that the correct label is correct
	 * affected by applying that rule to the cue?
	 * 
	 * @param testDocuments 
	 * @param trainDocuments 
	 * 
	 */
	protected Map<Feature, Map<CueRule, Double>> getInitialRankedCueList(FeatureTable currentTrain, FeatureTable currentTest, 
			DocumentList trainDocuments, DocumentList testDocuments,
			List<Double> correctProbabilities, Collection<Feature> potentialCues, FeatureTable originalTrain, FeatureTable originalTest) throws Exception {
		Map<Feature, Map<CueRule, Double>> initialPass = new HashMap<Feature, Map<CueRule,Double>>();
		int spinner = 0;
		for(Feature f : potentialCues){
			if(!initialPass.containsKey(f)){
				initialPass.put(f, new HashMap<CueRule, Double>());
			}
			spinner++;
			if(spinner%20 == 0){
				System.out.println("        "+spinner+"/"+potentialCues.size()+" CW122");
			}
			if(halt) return initialPass;
			for(CueRule rule : ruleOptions){
				//score for predicting more/different instances of particular cue/feature/rule combo
				double improvement = evaluateProposedCueRule(currentTrain, currentTest, correctProbabilities, trainDocuments, testDocuments, f, rule, originalTrain, originalTest);
				initialPass.get(f).put(rule, improvement);
				//TODO: add exception if improvement is not a number 
			}
		}
		return initialPass;
	}

	/**
	 * 
	 * 
	 * @param currentTrain	
	 * @param currentTest	(used to determine which instances are now hit)
	 * @param currentProbabilities    probability of correct labels on unmutilated test set
	 * @param trainDocuments
	 * @param testDocuments
	 * @param f		Cue
	 * @param rule	Modifying rule
	 * @return		Score (measured in asserted improvement over base probabilities) for change in probabilities affected by this cue/rule combo.
	 * @throws Exception	
	 */
	protected double evaluateProposedCueRule(FeatureTable currentTrain, FeatureTable currentTest, List<Double> currentProbabilities,
			DocumentList trainDocuments, DocumentList testDocuments, Feature f, CueRule rule,
			FeatureTable originalTrain, FeatureTable originalTest)
			throws Exception {
		
		List<Double> alteredCorrectProbabilities = getProbabilitiesForProposedRule(currentTrain, currentTest, 
				trainDocuments, testDocuments, f, rule, originalTrain, originalTest);
		return getAverageImprovement(currentProbabilities, testDocuments, alteredCorrectProbabilities);
	}

	/**
	 * Delegates to subroutines to produce an altered table and do a full re-prediction on it.
	 * This version passes in the already-produced altered train/test tables on which to modify the hits.
	 * 
	 * @param currentTrain	
	 * @param currentTest
	 * @param trainDocuments
	 * @param testDocuments
	 * @param f							The Cue whose rule we're considering
	 * @param rule						Self-Explanatory
	 * @param originalTrain				Un-modified table	
	 * @param originalTest
	 * @return							Probabilities for each of our ProposedRule-ish'd test documents.
	 * @throws Exception
	 */
	protected List<Double> getProbabilitiesForProposedRule(FeatureTable currentTrain, 
			FeatureTable currentTest, DocumentList trainDocuments, DocumentList testDocuments, Feature f, CueRule rule,
			FeatureTable originalTrain, FeatureTable originalTest) throws Exception {
		if(alteredTrain==null){
			alteredTrain = currentTrain.clone();
			alteredTest = currentTest.clone();
		}
		alteredTrain = alterFeatureTable(currentTrain, trainDocuments, f, rule, originalTrain, alteredTrain);
		alteredTest = alterFeatureTable(currentTest, testDocuments, f, rule, originalTest, alteredTest);
		
		return getAlteredProbabilities(testDocuments, alteredTrain, alteredTest);
	}

	/**
	 * Returns sum(new probability - old probability) / (number of test documents not labeled NA)
	 * 
	 * @param currentProbabilities
	 * @param testDocuments
	 * @param alteredCorrectProbabilities
	 * @return
	 */
	protected double getAverageImprovement(
			List<Double> currentProbabilities, DocumentList testDocuments,
			List<Double> alteredCorrectProbabilities) {
		
		double improvement = 0;
		double count = 0;
		for(int j=0; j<testDocuments.getSize(); j++){
			String correct = testDocuments.getAnnotationArray().get(j);
			if(!correct.equals("NA")){
				double diff = alteredCorrectProbabilities.get(j) - currentProbabilities.get(j);
				count++;
				
				improvement += diff;
			}
		}
		improvement /= count;
		return improvement;
	}

	/**
	 * Returns the probability distribution across test documents which our model creates from the
	 * new tables.  These should be more/less favorable than they are for the familiar ones if
	 * these changes are beneficial.
	 * @param testDocuments
	 * @param alteredTrain table of predictive features (may include Future or AugmentedCuePlugin features)
	 * @param alteredTest table representing the test points
	 * @return array representing confidence of correct predictions for each doc in testDocuments.
	 * @throws Exception 
	 */
	protected List<Double> getAlteredProbabilities(DocumentList testDocuments, FeatureTable alteredTrain, FeatureTable alteredTest) throws Exception {
		logit.train(alteredTrain, logit.generateConfigurationSettings(), validation, EMPTY_WRAPPER_MAP, update);	// LR
		PredictionResult alteredTestPrediction = logit.predict(alteredTrain, alteredTest, EMPTY_LEARNER_CONFIG, update, emptyWrappers);
		Map<String, List<Double>> alteredProbabilities = alteredTestPrediction.getDistributions();
		
		List<Double> alteredCorrectProbabilities = new ArrayList<Double>();
		for(int j=0; j<alteredTest.getSize(); j++){
			String correct = testDocuments.getAnnotationArray().get(j);
			//probabilities are ordered by (probability for label foo) then (probability for label bar) then...
			//so first fish out the label for this document, then use that label (foo, bar) as a key to get the instance probability out of the map
			//and put it on this list.
			alteredCorrectProbabilities.add(alteredProbabilities.get(correct).get(j)); // our confidence in the correct predictions
		}
		return alteredCorrectProbabilities;
	}

	/**
	 * Applies the change in a particular rule to all the instances in a particular document list.
	 * (plays with hits, not predictions)
	 * 
	 * @param currentTable
	 * @param originalDocuments
	 * @param f
	 * @param rule
	 * @param original
	 * @param sandbox
	 * @return
	 */
	protected FeatureTable alterFeatureTable(FeatureTable currentTable, DocumentList originalDocuments, Feature f, CueRule rule, FeatureTable original, FeatureTable sandbox) {
		Collection<FeatureHit> alteredHits = new HashSet<FeatureHit>();
		attemptGC();
		for(Integer j = 0; j<originalDocuments.getSize(); j++){
			alteredHits.addAll(rule.modifyInstance(currentTable, original, f, j));
		}
		WekaTools.invalidateCache(sandbox);
		
		if(sandbox.getDocumentList().getSize()!= currentTable.getDocumentList().getSize()){
			System.out.println("CW 786 WRONG: document list sizes do not match in alterFeatureTable");
		}
		
		sandbox.setHits(alteredHits);
		return sandbox;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	int gcCount = 0;
	protected void attemptGC() {
		gcCount++;
		if(gcCount%5000==0){
			Runtime runtime = Runtime.getRuntime();
			long used = (runtime.totalMemory() - runtime.freeMemory())/(1024*1024);
			System.out.println("attempting GC "+gcCount+": "+used+"M used before");
			System.gc();
			long usedNow = (runtime.totalMemory() - runtime.freeMemory())/(1024*1024);
			System.out.println("attempting GC "+gcCount+": "+usedNow+"M used now\t("+(usedNow-used)+"M saved)");
		}
		
	}
	
	public PredictionResult wrapResultForSubclass(PredictionResult result,
			int fold, Map<Integer, Integer> foldsMap, StatusUpdater update) {
		//do nothing to the result
		return result;
	}

	protected Component getConfigurationUIForSubclass() {
		return panel;
	}

	public FeatureTable wrapTableForSubclass(FeatureTable table, int fold,
			Map<Integer, Integer> foldsMap, StatusUpdater update) {
		int fooled = fold;
		if(isActive()){
			
				FeatureTable wrapped = table.clone();
				if(subfold >= 0){
					System.out.println("using subfold "+subfold);
					fooled = subfold;
				}
				if(allFoldsCueMap.get(fooled) != null){
					if(forwards){
						wrapped.setHits(new HashSet<FeatureHit>());
					}
					for(RankedCueRule rule : allFoldsCueMap.get(fooled)){
						System.out.println("CW 358 fold "+fooled+": WrapTable applying "+rule);
						wrapped = alterFeatureTable(wrapped, table.getDocumentList(), rule.getCue(), rule.getRule(), table, wrapped);
					}
				}else{
					System.out.println("no stored rules for fold "+fooled);
				}
				return wrapped;
		}
		return table;
	}

	public Map<String, String> generateConfigurationSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("active", ""+isActive());
		settings.put("forwards", ""+forwards);
		settings.put("useZScore", ""+useZScore());
		return settings;
	}

	public void configureFromSettings(Map<String, String> settings) {
		setActive(settings.containsKey("active") && Boolean.TRUE.toString().equals(settings.get("active")));
		forwards = settings.containsKey("forwards") && Boolean.TRUE.toString().equals(settings.get("forwards"));
		setUseZScore(settings.containsKey("useZScore") && Boolean.TRUE.toString().equals(settings.get("useZScore")));
		
	}

	public boolean useZScore() {
		return useZScore;
	}

	public void setUseZScore(boolean useZScore) {
		this.useZScore = useZScore;
	}

}
