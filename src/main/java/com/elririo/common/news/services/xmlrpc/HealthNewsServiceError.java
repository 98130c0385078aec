package com.elririo.common.news.services.xmlrpc;

/**
 * A call to the news service failed: the service answered a fault, or could not be reached.
 */
public class HealthNewsServiceError extends Exception {

	private static final long serialVersionUID = -2270317617283740470L;

	public HealthNewsServiceError(String message, Throwable cause) {
		super(message, cause);
	}
}
