/*
 * Alert category an Infarmed item gets from its title prefix, or NO_INFO_ALERT.
 */
package com.elririo.common.news.model;

public enum InfarmedAlertEnumerator {

	SECURITY_ALERT, QUALITY_ALERT, NO_INFO_ALERT

}
