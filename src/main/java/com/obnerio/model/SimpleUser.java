/*
 * Serializable user reference; Gson fills headUrl and id from the JSON keys photoUrl and user_id.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleUser implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName("photoUrl")
	private String headUrl;

	@SerializedName("user_id")
	private String id;

	public String getHeadUrl() {
		return headUrl;
	}

	public String getId() {
		return id;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Prints id, then headUrl. For example, it yields SimpleUser [id=7, headUrl=null] when no head
	 * URL was set.
	 */
	@Override
	public String toString() {
		return "SimpleUser [id=" + id + ", headUrl=" + headUrl + "]";
	}

}
