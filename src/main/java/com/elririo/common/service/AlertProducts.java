package com.elririo.common.service;

/**
 * Static enum to set the product ID's
 *
 */
public enum AlertProducts {
	
	/**
	 * These numeric IDs are sent to the feedback service as idProduct.
	 */
	Pollens(1), 
	HealthNews(2), 
	MyALERT(3), 
	Student(4);

	private int id;

	private AlertProducts(int id) {
		this.id = id;
	}

	public int getID() {
		return this.id;
	}
}
