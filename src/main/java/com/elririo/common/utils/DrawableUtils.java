package com.elririo.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elririo.healthnews.R;

/**
 * Static class for managing drawables.
 */
public class DrawableUtils {
	/**
	 * Load the dimmed version of the supplied bitmap to be used as clicked state.
	 * 
	 * @param context The application context.
	 * @param bitmap Drawable to load and dim.
	 * @return A instance of StateListDrawable that has supplied and dimmed drawable.
	 */
	public static Drawable getDimmedDrawable(Context context, Drawable bitmap) {
		Resources resources = context.getResources();
		StateListDrawable drawable = new StateListDrawable();
	
		// The translucent colour layer is drawn over the bitmap to dim it. The plain bitmap is
		// kept for the default state.
		LayerDrawable fgDrawable = new LayerDrawable(new Drawable[] {
				bitmap,
				new ColorDrawable(resources.getColor(R.color.translucent_black))
		});
	
		// StateListDrawable uses the first entry that matches, so the empty state set must stay
		// last as the fallback.
		drawable.addState(new int[] { android.R.attr.state_pressed }, fgDrawable);
		drawable.addState(new int[] { android.R.attr.state_focused }, fgDrawable);
		drawable.addState(new int[] { android.R.attr.state_selected }, fgDrawable);
		drawable.addState(new int[] { }, bitmap);
	
		return drawable;
	}

	public static Drawable getStateListDrawable(Drawable pressed, Drawable focused, Drawable selected, Drawable defaultDrawable) {

		StateListDrawable stateListDrawable = new StateListDrawable();
		
		// The first matching entry wins, so a view both pressed and selected shows the pressed
		// drawable. The empty default must stay last.
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		stateListDrawable.addState(new int[] { android.R.attr.state_focused }, focused);
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, selected);
		stateListDrawable.addState(new int[] { }, defaultDrawable);

		return stateListDrawable;
	}
}
