package com.elririo.common.service;

/**
 * Static enum to set feedback category
 */
public enum FeedbackCategories {
	
	/**
	 * These numeric IDs are sent to the feedback service as idCategory.
	 */
	Question(1), 
	Idea(2), 
	Problem(3), 
	Comment(4);

	private int id;

	private FeedbackCategories(int id) {
		this.id = id;
	}

	public int getID() {
		return this.id;
	}
}
