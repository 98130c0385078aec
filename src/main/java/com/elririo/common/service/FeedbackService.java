/*
 * Posts a feedback form to a web service. The constructor fixes the target URL, either from the
 * healthnews.feedback.url system property with a built-in default or from a caller-given string.
 * sendFeedback then builds a URL-encoded body from seven fields, writes it over an
 * HttpURLConnection and reports whether the reply was HTTP 200.
 */
package com.elririo.common.service;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Send feedback to the web service
 */
public class FeedbackService {

	/**
	 * The system property healthnews.feedback.url points the service elsewhere.
	 */
	private static final String URL = System.getProperty("healthnews.feedback.url", "https://mobile.feedback.example/ws/saveFeedback.php");
	private static final String ENCODING = "UTF-8";
	
	private static final String PRODUCT_ID = "idProduct";
	private static final String LANGUAGE = "language";
	private static final String CATEGORY_ID = "idCategory";
	private static final String EMAIL = "email";
	private static final String DESCRIPTION = "description";
	private static final String VERSION = "version";
	private static final String PLATFORM_ID = "idPlatform";
			
	/**
	 * Reassigned on every sendFeedback call and disconnected before that call returns.
	 */
	private HttpURLConnection connection = null;
	private URL url = null;

	public FeedbackService() throws MalformedURLException {
		url = new URL(URL);
	}

	public FeedbackService(final String url) throws MalformedURLException {
		this.url = new URL(url);
	}

	/**
	 * Send the feedback as form-encoded data in the request body
	 * 
	 * @return true if status == 200
	 * @throws java.io.IOException
	 */
	public boolean sendFeedback(final AlertProducts product, final String language, final FeedbackCategories category, final String email, final String message, final String version) throws IOException {
		
		// HashMap iteration order is unspecified, so the order of fields in the encoded body is
		// not fixed.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PRODUCT_ID, String.valueOf(product.getID()));
		params.put(LANGUAGE, language);
		params.put(CATEGORY_ID, String.valueOf(category.getID()));
		params.put(EMAIL, email);
		params.put(DESCRIPTION, message);
		params.put(VERSION, version);
		params.put(PLATFORM_ID, String.valueOf(2));

		String data = "";
		for (String key : params.keySet()) {
			data += URLEncoder.encode(key, ENCODING) + "=" + URLEncoder.encode(params.get(key), ENCODING);
			data += "&";
		}
		// Drops the trailing '&': pairs a=1 and b=2 give "a=1&b=2&", then "a=1&b=2". The map
		// always holds seven keys, so the string is never empty here.
		data = data.substring(0, data.length()-1);

		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty("Request-Method", "POST");
		// Only connecting is limited, to 10 seconds; no read timeout is set here.
		connection.setConnectTimeout(10000);
		connection.setDoOutput(true);
		connection.setDoInput(true);

		connection.connect();

		try {
			OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream());
			osw.write(data);
			osw.close();

			// Any status other than 200 gives false. I/O errors propagate as IOException after the
			// finally block disconnects.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			connection.disconnect();
		}
	}
}
