/*
 * Downloads an Atom feed and turns each entry into an Infarmed item using android.sax listeners.
 * One shared Infarmed is filled field by field as child elements end, and when an entry element
 * ends, a clone of it is added to the result. A field absent from an entry therefore keeps the
 * previous entry's value. Malformed URLs raise InfarmedServiceException, and network and parse
 * failures are rethrown as RuntimeException.
 */
package com.elririo.common.news.services;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.elririo.common.news.common.AlertNewsApplicationContext;
import com.elririo.common.news.exception.InfarmedServiceException;
import com.elririo.common.news.model.Infarmed;
import com.elririo.common.news.model.InfarmedList;
import com.elririo.common.news.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;

public class InfarmedFeedService {
	

	private static final String TITLE = "title";
	private static final String LINK = "link";
	private static final String DATE = "date";
	private static final String DESCRIPTION = "description";
	private static final String ITEM = "entry";
	private static final String NS_DATE = "http://purl.org/dc/elements/1.1/";
	private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

	
	public static InfarmedList readFeed(final String rssFeedUrl) throws InfarmedServiceException {
		
		final InfarmedList messages = new InfarmedList();
		final Infarmed infarmedItem = new Infarmed();

		URL url = null;
		try {
			url = new URL(rssFeedUrl);
		} catch (MalformedURLException e) {
			throw new InfarmedServiceException("", e);
		}

		RootElement root = new RootElement(ATOM_NAMESPACE, "feed");
		Element item = root.getChild(ATOM_NAMESPACE, ITEM);
		// The id is the text after the last slash parsed as a long, so 'a/b/42' gives 42. A
		// non-numeric tail throws during the parse and ends up wrapped in a RuntimeException.
		item.getChild(ATOM_NAMESPACE, "id").setEndTextElementListener(new EndTextElementListener() {
			public void end(String id) {
			   int lastIndex = id.lastIndexOf('/');
			   infarmedItem.setId(Long.parseLong(id.substring(lastIndex+1)));
			   
			}
		});
		item.getChild(ATOM_NAMESPACE, TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// The alert flag is true for the alert feed's URL only, and it decides whether alert
				// title prefixes are parsed.
				infarmedItem.setTitle(Utils.fromHtml(body).toString(), rssFeedUrl.equals(AlertNewsApplicationContext.INFARMED_ALERT_FEED_URL));
			}
		});
		item.getChild(ATOM_NAMESPACE, LINK).setElementListener(new ElementListener() {	
			public void end() {
			}	
			// The link is read from the attribute at position 1, not by name, and any failure
			// reading it stores an empty link.
			public void start(Attributes attributes) {
				try{
					String value = attributes.getValue(1);
					infarmedItem.setLink(value);
				}catch(Exception ex){
					infarmedItem.setLink("");
				}
			}
		});
		// The date comes from an element in a separate date namespace, not from the Atom one.
		item.getChild(NS_DATE, DATE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String dateTime) {
				infarmedItem.setDateFromString(dateTime);
			}
		});
		
			// Cloning is needed because infarmedItem is reused; adding it directly would leave
			// every list entry showing the last entry's values.
			item.setElementListener(new ElementListener() {
			public void end() {
				messages.add(infarmedItem.clone());
			}
			public void start(Attributes attributes) {
			}
		});

		InputStream in = null;
		try {
			in = getInputStream(url);
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			// Close errors are ignored so they do not replace the parse result or its exception.
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}

		return messages;
	}
	
	private static InputStream getInputStream(URL url) {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
}
