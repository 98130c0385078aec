/*
 * Holds the fields that all news items share, through plain getters and setters; none of them is
 * checked or derived.
 */
package com.elririo.common.news.model;

import java.util.Date;

/**
 * What every news item shares, whatever its source. A new item is unread.
 */
public abstract class AHealthNews {

	private long id;
	private String title;
	private String description;
	private Date date;
	private String link;
	/**
	 * Starts true, so an item counts as unread until setUnread(false) is called, as the news list
	 * does when a row is clicked.
	 */
	private boolean unread = true;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}
}
