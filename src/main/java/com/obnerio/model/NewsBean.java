/*
 * ORMLite maps this class to rows of the newslist table and accesses it through NewsDao, as the
 * table annotation names. Each field except _id is stored in a column of the same name. getId and
 * setId expose _id under a different name, so queries must use the column name _id, not id.
 */
package com.obnerio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnerio.db.news.NewsDao;

@DatabaseTable(tableName = "newslist", daoClass = NewsDao.class)
public class NewsBean{
	/**
	 * generatedId lets the database assign _id on create. With no columnName given, the column
	 * takes the field name _id.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(columnName = "nickname")
	private String nickname;
	@DatabaseField(columnName = "icon")
	private String icon;

	/**
	 * isRead is an int flag stored in an integer column, not a boolean.
	 */
	@DatabaseField(columnName = "isRead")
	private int isRead;
	@DatabaseField(columnName = "time")
	private long time;
	@DatabaseField(columnName = "type")
	private int type;
	@DatabaseField(columnName = "hint")
	private String hint;
	@DatabaseField(columnName = "permission")
	private int permission;
	@DatabaseField(columnName = "push_num")
	private int push_num;

	@DatabaseField(columnName = "title")
	private String title;
	@DatabaseField(columnName = "pic")
	private String pic;
	@DatabaseField(columnName = "baoming_end_time")
	private long baoming_end_time;
	/**
	 * messageId is a separate long column, independent of the generated _id; nothing here enforces
	 * that it is unique.
	 */
	@DatabaseField(columnName = "messageId")
	private long messageId;
	
	public long getBaoming_end_time() {
		return baoming_end_time;
	}
	public String getHint() {
		return hint;
	}
	public String getIcon() {
		return icon;
	}
	public int getId() {
		return _id;
	}
	public int getIsRead() {
		return isRead;
	}
	public long getMessageId() {
		return messageId;
	}
	public String getNickname() {
		return nickname;
	}
	public int getPermission() {
		return permission;
	}
	public String getPic() {
		return pic;
	}
	public int getPush_num() {
		return push_num;
	}
	public long getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public int getType() {
		return type;
	}
	public void setBaoming_end_time(long baoming_end_time) {
		this.baoming_end_time = baoming_end_time;
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setId(int _id) {
		this._id = _id;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setPush_num(int push_num) {
		this.push_num = push_num;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}

}
