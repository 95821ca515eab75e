/*
 * Plain holder for a status code together with error and msg strings.
 */
package com.obnerio.model;

public class PerAuthoBean {
    public int statusCode;
    public String error,msg;
}
