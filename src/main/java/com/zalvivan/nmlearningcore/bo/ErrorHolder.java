/*
 * Carries a single error string, which callers can read back through its getter but cannot set
 * from here.
 */
package com.zalvivan.nmlearningcore.bo;

public class ErrorHolder {
	private String error;

	public String getError() {
		return error;
	}
}
