/*
 * Pairs an integer code with a text label, both public and mutable.
 */
package com.bravirel.volume.booster;

public class CodeLabel {
	// code
	public int code;

	// label
	public String label;

	public CodeLabel(final int code, final String label) {
		this.code = code;
		this.label = label;
	}

}
