package wrapper;

import edu.cmu.side.model.data.FeatureTable;

/**
 * Backward elimination: cue rules are selected starting from the full tables, where every
 * feature hit is present.
 */
public class BackwardCueWrapper extends CueWrapper {

	@Override
	public FeatureTable setInitialTrain() {
		return fullInitialTrain;
	}

	@Override
	public FeatureTable setInitialTest() {
		return fullInitialTest;
	}
}
