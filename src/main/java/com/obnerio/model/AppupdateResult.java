/*
 * Plain holder for a version code and name, content text, an app URL and a force-update flag.
 */
package com.obnerio.model;

public class AppupdateResult {
	public int versionCode;
	public String versionName, content, app_url;
	public boolean force_update;
}
