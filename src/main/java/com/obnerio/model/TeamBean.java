/*
 * Serializable record with a long id and add_time, an int type, and summary, title, content,
 * img_url and link strings.
 */
package com.obnerio.model;

import java.io.Serializable;

public class TeamBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public long id;
	public String summary;
	public int type;
	public String title;
	public String content;
	public String img_url;
	public String link;
	public long add_time;

}
