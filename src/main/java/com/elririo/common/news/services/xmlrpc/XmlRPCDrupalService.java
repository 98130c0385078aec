package com.elririo.common.news.services.xmlrpc;

import android.content.Context;
import android.content.SharedPreferences;

import com.elririo.common.news.utils.AlertNewsConstants;
import com.elririo.healthnews.util.Constants;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * Base of the calls to the news portal's XML-RPC service, Drupal style: each call sends the
 * service session first. The first call after each launch closes the stored session, if any, opens
 * a new one and stores it; later calls send the stored one.
 */
public abstract class XmlRPCDrupalService {

	/**
	 * System property that points the client at another service address.
	 */
	public static final String SERVICE_URL_SETTING = "healthnews.service.url";
	private static final String DEFAULT_SERVICE_URL = Constants.ALERT_SITE_URL + "/services/xmlrpc";
	private static final int TIMEOUT = 15000;

	private static boolean logoutExecuted = false;

	/**
	 * False makes the next call close the stored session and open a new one.
	 */
	public static void setLogoutExecuted(boolean logoutExecuted) {
		XmlRPCDrupalService.logoutExecuted = logoutExecuted;
	}

	/**
	 * Calls the method with the session followed by the given parameters.
	 */
	protected static Object execute(Context ctx, String method, Object... params) throws HealthNewsServiceError {
		try {
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL(System.getProperty(SERVICE_URL_SETTING, DEFAULT_SERVICE_URL)));
			config.setConnectionTimeout(TIMEOUT);
			config.setReplyTimeout(TIMEOUT);
			XmlRpcClient client = new XmlRpcClient();
			client.setConfig(config);

			Object[] args = new Object[params.length + 1];
			args[0] = getSession(ctx, client);
			System.arraycopy(params, 0, args, 1, params.length);
			return client.execute(method, args);
		} catch (XmlRpcException e) {
			throw new HealthNewsServiceError(method, e);
		} catch (MalformedURLException e) {
			throw new HealthNewsServiceError(method, e);
		}
	}

	private static synchronized String getSession(Context ctx, XmlRpcClient client) throws XmlRpcException {
		SharedPreferences prefs = ctx.getSharedPreferences(AlertNewsConstants.HEALTH_AREAS_GENERIC_PREFERENCS, Context.MODE_PRIVATE);
		String session = prefs.getString(AlertNewsConstants.HEALTH_AREAS_GENERIC_PREFERENCS_SESSION_ID_TAG, null);
		if (!logoutExecuted) {
			if (session != null) {
				try {
					client.execute("user.logout", new Object[] { session });
				} catch (XmlRpcException e) {
					// The service has already closed it.
				}
			}
			Map<?, ?> connection = (Map<?, ?>) client.execute("system.connect", new Object[0]);
			session = (String) connection.get("sessid");
			prefs.edit().putString(AlertNewsConstants.HEALTH_AREAS_GENERIC_PREFERENCS_SESSION_ID_TAG, session).commit();
			logoutExecuted = true;
		}
		return session;
	}
}
