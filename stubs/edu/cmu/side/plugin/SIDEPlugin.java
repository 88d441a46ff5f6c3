/*
 * Stand-in for the workbench's plug-in base class: settings as strings, and a halt flag that the
 * workbench raises to stop long work.
 */
package edu.cmu.side.plugin;

import java.io.Serializable;
import java.util.Map;

public abstract class SIDEPlugin implements Serializable {
	protected boolean halt = false;

	public abstract Map<String, String> generateConfigurationSettings();

	public abstract void configureFromSettings(Map<String, String> settings);
}
