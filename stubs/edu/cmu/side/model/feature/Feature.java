/*
 * Stand-in for the workbench's feature (the host program that loads these plug-ins is not part of
 * this project): a named predictor, equal to any other feature of the same name.
 */
package edu.cmu.side.model.feature;

import java.io.Serializable;

public class Feature implements Serializable {
	private final String name;

	public Feature(String name) {
		this.name = name;
	}

	public String getFeatureName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Feature && name.equals(((Feature) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
