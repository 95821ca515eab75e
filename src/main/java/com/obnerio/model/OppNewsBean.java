/*
 * Serializable list entry with long id and timestamps, and title, nickname, pic and push_num
 * fields.
 */
package com.obnerio.model;

import java.io.Serializable;

public class OppNewsBean implements Serializable {
	public long id, create_time, baoming_end_time;
	public String title, nickname, pic;
	public int push_num;
}
