/*
 * Stand-in for the workbench's hit in a document made of merged lines: it remembers the line
 * (original index within its document) that the feature came from.
 */
package edu.cmu.side.model.feature;

public class RegroupFeatureHit extends FeatureHit {
	private final int originalIndex;

	public RegroupFeatureHit(Feature feature, int documentIndex, int originalIndex) {
		super(feature, documentIndex);
		this.originalIndex = originalIndex;
	}

	public int getOriginalIndex() {
		return originalIndex;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && originalIndex == ((RegroupFeatureHit) o).originalIndex;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + originalIndex;
	}

	@Override
	public String toString() {
		return super.toString() + ":" + originalIndex;
	}
}
