/*
 * Serializable holder that bundles name, state and role strings, a type, a picture index, a
 * timestamp, a notification id, a save token and a list of java.io.File objects. It has no JSON or
 * database annotations and no constructor logic, so its values come only through the setters.
 */
package com.obnerio.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class PublishDynamicBean implements Serializable {

	private String id;
	private String name;
	private String state;
	private String role;
	private int type;
	/**
	 * whichPic is a plain int with no link to picList; nothing here checks it against the list
	 * size.
	 */
	private int whichPic;
	private long occurTime;
	/**
	 * Nothing here assigns notificationId, so it stays 0 until setNotificationId is called.
	 */
	private int notificationId;
	private String saveToken;
	/**
	 * java.io.File is Serializable, so this list can travel inside a serialized bean;
	 * serialization carries the file paths, not the file contents.
	 */
	private ArrayList<File> picList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public long getOccurTime() {
		return occurTime;
	}

	public ArrayList<File> getPicList() {
		return picList;
	}

	public String getRole() {
		return role;
	}

	public String getSaveToken() {
		return saveToken;
	}

	public String getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	public int getWhichPic() {
		return whichPic;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public void setOccurTime(long occurTime) {
		this.occurTime = occurTime;
	}

	public void setPicList(ArrayList<File> picList) {
		this.picList = picList;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSaveToken(String saveToken) {
		this.saveToken = saveToken;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWhichPic(int whichPic) {
		this.whichPic = whichPic;
	}

}
