/*
 * Serializable banner entry with integer type, recommend, id and theme values, and image URL,
 * title and link strings.
 */
package com.obnerio.model;

import java.io.Serializable;

public class BannerBean implements Serializable {
	
	public int type;
	public int recommend;
	public int id;
	public int theme;
	public String img_url;
	public String title;
	public String link;

}
