/*
 * Stand-in for the workbench's recipe manager; only the stages of a recipe are used.
 */
package edu.cmu.side.model;

public class RecipeManager {
	public enum Stage {
		FEATURE_TABLE, TRAINED_MODEL
	}
}
