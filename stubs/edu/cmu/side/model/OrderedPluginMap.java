/*
 * Stand-in for the workbench's ordered plug-in map: the wrappers of a learner, in the order they
 * run, each with its settings.
 */
package edu.cmu.side.model;

import edu.cmu.side.plugin.WrapperPlugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderedPluginMap extends LinkedHashMap<WrapperPlugin, Map<String, String>> {
}
