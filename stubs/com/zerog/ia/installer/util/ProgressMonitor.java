// Stand-in for the installer host's class of this name, written from the calls in
// src/main/java/InstallScript.java only, so that the script builds and can be tried.
// It records what the script sets; it installs nothing.
package com.zerog.ia.installer.util;

/** Counts the increments the script reports against the total it announces. */
public class ProgressMonitor
{
	private static int numIncrements, increments;

	/** A script announces its total before it starts, so the count starts again from 0. */
	public static void setScriptNumIncrements(int n) { numIncrements = n; increments = 0; }
	public static void updateScriptIncrement() { increments++; }
	public static int getScriptNumIncrements() { return numIncrements; }
	public static int getScriptIncrements() { return increments; }
}
