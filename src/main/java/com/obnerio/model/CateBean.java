/*
 * Serializable category record with integer id and parent id, a name, and a sort order held as a
 * string.
 */
package com.obnerio.model;

import java.io.Serializable;

public class CateBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int cate_id;
	public String cate_name;
	public String sort_order;
	public int parent_id;
}
