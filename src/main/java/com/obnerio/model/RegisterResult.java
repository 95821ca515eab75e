/*
 * Holder for a status code and a User object in a field also named User.
 */
package com.obnerio.model;

public class RegisterResult {
	public int statusCode;
	public User User;
}
