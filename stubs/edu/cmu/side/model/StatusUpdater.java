/*
 * Stand-in for the workbench's progress indicator; the plug-ins only hand it on, and null is
 * passed where no progress is shown.
 */
package edu.cmu.side.model;

public interface StatusUpdater {
}
