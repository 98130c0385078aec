/*
 * Fetches the health areas in one call and turns each returned struct into a HealthArea from its
 * "id" and "name" fields, keeping the order the service gives.
 */
package com.elririo.common.news.services.xmlrpc;

import android.content.Context;

import com.elririo.common.news.model.HealthArea;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The health areas of the news service.
 */
public class GetHealthAreas extends XmlRPCDrupalService {

	public static List<HealthArea> get(Context ctx) throws HealthNewsServiceError {
		List<HealthArea> areas = new ArrayList<HealthArea>();
		for (Object struct : (Object[]) execute(ctx, "healthnews.getHealthAreas")) {
			Map<?, ?> fields = (Map<?, ?>) struct;
			// The id arrives as an XML-RPC int and is widened to long; each new area starts
			// visible with the largest order, as HealthArea sets.
			areas.add(new HealthArea(((Integer) fields.get("id")).longValue(), (String) fields.get("name")));
		}
		return areas;
	}
}
