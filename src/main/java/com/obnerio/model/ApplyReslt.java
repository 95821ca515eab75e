/*
 * Plain result holder that pairs an integer status code with a message string.
 */
package com.obnerio.model;

public class ApplyReslt {
	public int statusCode;
	public String msg;
}
