/*
 * An Infarmed news or alert item that cleans its title as it is set. Alert titles set the alert
 * type from a known prefix and lose that prefix, and news titles lose a news prefix. Dates are
 * parsed from the first ten characters of a feed string, and clone copies each field into a new
 * item.
 */
package com.elririo.common.news.model;

import android.util.Log;

import com.elririo.common.news.utils.AlertNewsConstants;
import com.elririo.common.news.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Infarmed extends AHealthNews{

	private static final String INFARMED_NEWS = "Novidade - ";
	private static final String SECURITY_ALERT = "Alerta de Seguran\u00e7a - ";
	private static final String QUALITY_ALERT = "Alerta de Qualidade - ";
	
	private InfarmedAlertEnumerator alertType;

	/**
	 * With isAlert, 'Alerta de Qualidade - X' sets QUALITY_ALERT and stores the HTML-decoded 'X'.
	 * The non-alert branch leaves alertType as it was.
	 */
	public void setTitle(String title, boolean isAlert) {
		if(isAlert){
			if(title.startsWith(SECURITY_ALERT)){
				alertType = InfarmedAlertEnumerator.SECURITY_ALERT;
			}else if(title.startsWith(QUALITY_ALERT)){
				alertType = InfarmedAlertEnumerator.QUALITY_ALERT;
			}else{
				alertType = InfarmedAlertEnumerator.NO_INFO_ALERT;
			}
			setTitle(Utils.fromHtml(removeAlertType(title)).toString());
		}else{
			// A title equal to the bare prefix is kept whole, because the length check needs text
			// after the prefix.
			if(title != null && title.startsWith(INFARMED_NEWS) && title.length() > INFARMED_NEWS.length())
				setTitle(Utils.fromHtml(title.substring(INFARMED_NEWS.length())).toString());
			else
				setTitle(title);
		}
	}

	private String removeAlertType(String title) {
		if(alertType.equals(InfarmedAlertEnumerator.SECURITY_ALERT) && title != null && title.length() > SECURITY_ALERT.length()){
			return title.substring(SECURITY_ALERT.length());
		} else if(alertType.equals(InfarmedAlertEnumerator.QUALITY_ALERT) && title != null && title.length() > QUALITY_ALERT.length()){
			return title.substring(QUALITY_ALERT.length());
		}
		return title;
	}

	public Infarmed() {
		super();
	}

	/**
	 * Only ParseException is caught, and it clears the date. Strings shorter than ten characters
	 * throw from substring instead.
	 */
	public void setDateFromString(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			this.setDate(sdf.parse(s.substring(0, 10))); 
		}
		catch (ParseException pe) { 
			setDate(null); 
			Log.e(AlertNewsConstants.LOG_TAG, Log.getStackTraceString(pe));
		}
	}

	public Infarmed clone() {
		Infarmed inf = new Infarmed();
		inf.setDate(getDate());
		inf.setDescription(getDescription());
		// isAlert is false, so the already stripped title is not parsed for alert prefixes again.
		// The alert type is copied directly on the next line.
		inf.setTitle(getTitle(),false);
		inf.setLink(getLink());
		inf.setAlertType(getAlertType());
		inf.setUnread(isUnread());
		inf.setId(getId());
		return inf;
	}
	
	public InfarmedAlertEnumerator getAlertType() {
		return alertType;
	}
	public void setAlertType(InfarmedAlertEnumerator alertType) {
		this.alertType = alertType;
	}

}
