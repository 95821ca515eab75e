/*
 * ORMLite maps this class to rows of the pushnews table and accesses it through PushNewsDao, as
 * the table annotation names. The database generates id. The other fields map to columns, and two
 * of them use column names that differ from the field: isRead is stored in is_read and userId in
 * user_id. The getters and setters pass values through without checks.
 */
package com.obnerio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnerio.db.push.PushNewsDao;

@DatabaseTable(tableName = "pushnews", daoClass = PushNewsDao.class)
public class PushNewsBean {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "nickname")
	private String nickname;
	@DatabaseField(columnName = "photo_url")
	private String photo_url;
	/**
	 * The column is is_read while the field is isRead, so raw queries must use is_read.
	 */
	@DatabaseField(columnName = "is_read")
	private int isRead;
	@DatabaseField(columnName = "time")
	private long time;
	@DatabaseField(columnName = "type")
	private int type;
	/**
	 * dongtai_id is stored as a String, while userId is an int column.
	 */
	@DatabaseField(columnName = "dongtai_id")
	private String dongtai_id;
	@DatabaseField(columnName = "pic")
	private String pic;
	@DatabaseField(columnName = "content")
	private String content;
	/**
	 * userId is an int here, but User and the other JSON beans keep user ids as String or long, so
	 * values must be converted when they move between them.
	 */
	@DatabaseField(columnName = "user_id")
	private int userId;
	@DatabaseField(columnName = "sex")
	private int sex;

	public String getContent() {
		return content;
	}

	public String getDongtai_id() {
		return dongtai_id;
	}

	public int getId() {
		return id;
	}

	public int getIsRead() {
		return isRead;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public String getPic() {
		return pic;
	}

	public int getSex() {
		return sex;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public int getUserId() {
		return userId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDongtai_id(String dongtai_id) {
		this.dongtai_id = dongtai_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
