package wrapper;

import edu.cmu.side.model.data.FeatureTable;

/**
 * Forward selection: cue rules are selected starting from the blank tables, where no feature hit
 * is present, so the table holds only the hits that the rules add.
 */
public class ForwardCueWrapper extends CueWrapper {

	public ForwardCueWrapper() {
		super();
		forwards = true;
	}

	@Override
	public FeatureTable setInitialTrain() {
		return blankInitialTrain;
	}

	@Override
	public FeatureTable setInitialTest() {
		return blankInitialTest;
	}
}
