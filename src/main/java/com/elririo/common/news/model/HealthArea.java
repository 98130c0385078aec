package com.elririo.common.news.model;

/**
 * A health area of the news service. Visibility and order are the user's, kept in preferences.
 */
public class HealthArea {

	private long id;
	private String name;
	private boolean visible = true;
	private Integer order = Integer.MAX_VALUE;

	public HealthArea(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}
}
