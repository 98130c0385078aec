/*
 * Fetch outcomes; LatestNewsModel sets OK, ERROR and NO_RESULT.
 */
package com.elririo.common.news.services;

public enum ServiceResultEnum {
	OK, ERROR, NO_RESULT, LOADING
}
