/*
 * Holder for a status code, a message, and a User object in a field also named User.
 */
package com.obnerio.model;

public class LoginResult {
	public int statusCode;
	public User User;
	public String msg;
}
