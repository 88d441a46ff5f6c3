/*
 * Stand-in for the workbench's feature hit: one feature present in one document of a table.
 */
package edu.cmu.side.model.feature;

import java.io.Serializable;
import java.util.Objects;

public class FeatureHit implements Serializable {
	private final Feature feature;
	private final int documentIndex;

	public FeatureHit(Feature feature, int documentIndex) {
		this.feature = feature;
		this.documentIndex = documentIndex;
	}

	public Feature getFeature() {
		return feature;
	}

	public int getDocumentIndex() {
		return documentIndex;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		FeatureHit other = (FeatureHit) o;
		return documentIndex == other.documentIndex && feature.equals(other.feature);
	}

	@Override
	public int hashCode() {
		return Objects.hash(feature, documentIndex);
	}

	@Override
	public String toString() {
		return feature + "@" + documentIndex;
	}
}
