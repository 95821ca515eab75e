/*
 * Shared base that holds a status code and message; ChanceDetailBean extends it to inherit both.
 */
package com.obnerio.model;

public class BaseBean {
	
	public int statusCode;
	public String msg;
}
