/*
 * Fetches health areas from the remote service and applies the user's per-area choices stored in
 * shared preferences, keyed by the area id as text. Visibility is set first and order second, and
 * the list is then sorted by that order.
 */
package com.elririo.common.news.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.elririo.common.news.model.HealthArea;
import com.elririo.common.news.services.xmlrpc.GetHealthAreas;
import com.elririo.common.news.services.xmlrpc.HealthNewsServiceError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HealthAreasServices {

	public static final String HEALTH_AREAS_VISIBILITY_PREF = "HealthAreasVisibilityPrefs";
	public static final String HEALTH_AREAS_ORDER_PREF = "HealthAreasOrderPrefs";
	
	public static List<HealthArea> getHealthAreas(Context ctx) throws HealthNewsServiceError{
		List<HealthArea> areas = GetHealthAreas.get(ctx);
		if(areas == null)
			return null;
		setVisibleAreas(ctx, areas);
		setOrder(ctx, areas);
		return areas;
	}
	
	/**
	 * Returns a new list and leaves the input unchanged.
	 */
	public static List<HealthArea> removeInvibleAreas(List<HealthArea> areas){
		List<HealthArea> visibleAreas = new ArrayList<HealthArea>();
		for(HealthArea area : areas){
			if(area.isVisible())
				visibleAreas.add(area);
		}
		return visibleAreas;
	}


	/**
	 * Areas without a stored entry default to visible.
	 */
	private static void setVisibleAreas(Context ctx, List<HealthArea> areas) {
		SharedPreferences prefs = ctx.getSharedPreferences(HEALTH_AREAS_VISIBILITY_PREF, Context.MODE_PRIVATE);
		for(HealthArea area : areas)
			area.setVisible(prefs.getBoolean(Long.toString(area.getId()), true));
	}
	
	private static void setOrder(Context ctx, List<HealthArea> areas) {
		SharedPreferences prefs = ctx.getSharedPreferences(HEALTH_AREAS_ORDER_PREF, Context.MODE_PRIVATE);
		
		setAreasOrder(areas, prefs);

		Collections.sort(areas, new Comparator<HealthArea>() {
			
			public int compare(HealthArea object1, HealthArea object2) {
				return object1.getOrder().compareTo(object2.getOrder());
			}
		});
	}
	
	/**
	 * Areas without a stored position get Integer.MAX_VALUE and sort after all placed ones.
	 * Collections.sort is stable, so those areas keep the service's order among themselves.
	 */
	private static void setAreasOrder(List<HealthArea> areas, SharedPreferences prefs){
		for(HealthArea area : areas)
			area.setOrder(prefs.getInt(Long.toString(area.getId()), Integer.MAX_VALUE));
	}
}
