/*
 * Drives the app's navigation drawer: it styles the inflated NavigationView menu, turns taps into
 * calls on the host activity's NavigationDrawerMaterialCallbacks, and marks the chosen entry as
 * checked itself, by menu position. The health areas entry works as an expander. Its topics come
 * from the application's alert news cache, which HealthAreasTask fills when it is empty. They are
 * added as menu items with ids from INITIAL_ID upward, and removed later by the same id range.
 * Because the instance is retained, onCreateView resets the state tied to the old view, and
 * onActivityCreated reapplies the check mark to the new menu.
 */
package com.elririo.healthnews.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elririo.common.news.constants.InfarmedTypeEnumerator;
import com.elririo.common.news.model.HealthArea;
import com.elririo.common.news.services.HealthAreasServices;
import com.elririo.healthnews.R;
import com.elririo.healthnews.common.HealthNewsApplicationContext;
import com.elririo.healthnews.util.CustomTypefaceSpan;

import java.util.List;

/**
 * Registered as the NavigationView's selection listener in onCreateView. The host activity must
 * implement NavigationDrawerMaterialCallbacks, which onAttach enforces.
 */
public class NavigationDrawerMaterialFragment extends Fragment implements
		NavigationView.OnNavigationItemSelectedListener {

	/**
	 * True while health area items are in the menu. selectHealthAreasMenu reads it to choose
	 * between expanding and collapsing.
	 */
	private boolean isShowingTopics = false;
	private HealthNewsApplicationContext mAppContext;
	/**
	 * The top-level entry to re-check in onActivityCreated. Picking an Infarmed sub-item or a
	 * health area does not update it.
	 */
	private NavigationMenuOption mSelectedMenuOption;

	/**
	 * First menu id given to health area items: n areas take ids INITIAL_ID to INITIAL_ID + n - 1,
	 * so 3 areas get 5, 6 and 7, and hideHealthTopics removes that same range.
	 */
	private final static int INITIAL_ID = 5;

	/**
	 * No-op callbacks used before attach and after detach, so the select methods can call
	 * mCallbacks without a null check.
	 */
	private static NavigationDrawerMaterialCallbacks sDummyCallbacks = new NavigationDrawerMaterialCallbacks() {
		@Override
		public void onMarkedMenuOptionSelected() {
		}

		@Override
		public void onSettingsMenuOptionSelected() {
		}

		@Override
		public void onInfarmedMenuOptionSelected(
				InfarmedTypeEnumerator infamedType) {
		}

		@Override
		public void onHealthNewsMenuOptionSelected() {
		}

		@Override
		public void onHealthAreaMenuOptionSelected(HealthArea healthArea) {
		}

		@Override
		public void onFeedbackMenuOptionSelected() {
		}

		@Override
		public void onFavoriteMenuOptionSelected() {
		}

		@Override
		public void onAboutMenuOptionSelected() {
		}
	};

	private NavigationDrawerMaterialCallbacks mCallbacks = sDummyCallbacks;

	private NavigationView navView;

	public NavigationDrawerMaterialFragment() {
		mSelectedMenuOption = NavigationMenuOption.LATEST_NEWS;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps fields such as mSelectedMenuOption and isShowingTopics across configuration
		// changes; only the views are rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_navigation_drawer_material,
						container);

		navView = (NavigationView) view.findViewById(R.id.navigation);
		// A recreated view has a new arrow and a menu without the health areas.
		arrowHolder = null;
		isShowingTopics = false;

		// Each top-level item and its sub-items are restyled once per new view, and the
		// NavigationView then reports taps to this fragment.
		if (navView != null) {
			Menu menu = navView.getMenu();

			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);

				if (menuItem.getItemId() == R.id.health_news) {
					increaseHealthNewsFontSize(menuItem);
				}

				if (menuItem.getItemId() == R.id.health_areas) {
					addExpandableIcon(menuItem);
				}

				SubMenu subMenu = menuItem.getSubMenu();

				if (subMenu != null && subMenu.size() > 0) {
					for (int i1 = 0; i1 < subMenu.size(); i1++) {
						MenuItem subMenuItem = subMenu.getItem(i1);
						applyFontToMenuItem(subMenuItem);
					}
				}

				applyFontToMenuItem(menuItem);
			}

			navView.setNavigationItemSelectedListener(this);
		}

		return view;
	}

	/**
	 * Holds the arrow view found inside the health areas action view, so toggleArrow looks it up
	 * only once per view.
	 */
	static class ArrowViewHolder {
		public LinearLayout arrow;
	}

	private ArrowViewHolder arrowHolder = null;

	/**
	 * The arrow layout becomes the item's action view, and toggleArrow later finds its arrow_icon
	 * child in it.
	 */
	private void addExpandableIcon(MenuItem item) {
		item.setActionView(R.layout.expandable_arrow);
	}

	/**
	 * true shows the right-pointing (collapsed) arrow and false the down-pointing (expanded) one;
	 * nothing happens if the menu has no health areas item.
	 */
	private void toggleArrow(boolean show) {
		MenuItem menuItem = navView.getMenu().findItem(R.id.health_areas);

		if (menuItem != null) {
			if (arrowHolder == null) {
				arrowHolder = new ArrowViewHolder();
				RelativeLayout view = (RelativeLayout) menuItem.getActionView();
				arrowHolder.arrow = (LinearLayout) view
						.findViewById(R.id.arrow_icon);
			}

			if (show) {
				setBackgroundView(arrowHolder.arrow,
						R.drawable.ic_keyboard_arrow_right_black_24dp);
			} else {
				setBackgroundView(arrowHolder.arrow,
						R.drawable.ic_keyboard_arrow_down_black_24dp);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setBackgroundView(View view, int id) {
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),
					id));
		} else {
			view.setBackground(ContextCompat.getDrawable(getActivity(), id));
		}
	}

	/**
	 * Wraps the whole title in a 20dp AbsoluteSizeSpan (true means the size is in dip) and
	 * replaces the previous title with it.
	 */
	public void increaseHealthNewsFontSize(MenuItem mi) {
		SpannableString newTitle = new SpannableString(mi.getTitle());
		newTitle.setSpan(new AbsoluteSizeSpan(20, true), 0,
				newTitle.length(), 0);

		mi.setTitle(newTitle);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
		int id = menuItem.getItemId();

		// Health areas only expands or collapses, and feedback marks nothing, so both keep the
		// current check mark. Every other entry clears all marks before its handler checks its own
		// item.
		if (id != R.id.health_areas && id != R.id.feedback) {
			unselectAllMainMenuItems();
		}

		switch (id) {
		case R.id.health_news:
			selectHealthNews();
			break;
		case R.id.infarmed_alerts:
			selectInfarmedAlerts();
			break;
		case R.id.infarmed_news:
			selectInfarmedNews();
			break;
		case R.id.health_areas:
			// Points the arrow down first. If the list is collapsing, hideHealthTopics turns it
			// back, and a failed load in HealthAreasTask also turns it back.
			toggleArrow(false);
			selectHealthAreasMenu();
			break;
		case R.id.settings:
			selectSettings();
			break;
		case R.id.about:
			selectAboutInfo();
			break;
		case R.id.feedback:
			selectFeedback();
			break;
		case R.id.favorites:
			selectFavoriteNews();
			break;
		case R.id.flagged:
			selectFlaggedNews();
			break;
		default:
			break;
		}

		// false tells NavigationView not to mark the tapped item itself; the select methods set
		// the check marks by position instead.
		return false;
	}

	@SuppressWarnings("deprecation")
	private void applyFontToMenuItem(MenuItem mi) {
		// From API 16 up the title is left alone; older devices get Roboto-Light from the assets,
		// through a span over the full title.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/Roboto-Light.ttf");

			SpannableString newTitle = new SpannableString(mi.getTitle());
			newTitle.setSpan(new CustomTypefaceSpan("", font), 0,
					newTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			mi.setTitle(newTitle);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mAppContext is first set here, so methods that use the cache, such as
		// selectHealthAreasMenu and hideHealthTopics, need this to have run.
		mAppContext = (HealthNewsApplicationContext) getActivity()
				.getApplicationContext();

		// Prefetches health areas into the cache without expanding the menu, so a later tap can
		// expand straight from the cache.
		HealthAreasTask task = new HealthAreasTask(false);
		task.execute();

		// Reapplies the retained selection to the newly built menu.
		setSelectedMenuOption();
	}

	/**
	 * Implemented by the host activity. Each method is fired by the matching select method after a
	 * tap.
	 */
	public static interface NavigationDrawerMaterialCallbacks {
		void onFavoriteMenuOptionSelected();

		void onFeedbackMenuOptionSelected();

		void onHealthAreaMenuOptionSelected(HealthArea healthArea);

		void onHealthNewsMenuOptionSelected();

		void onInfarmedMenuOptionSelected(InfarmedTypeEnumerator infamedType);

		void onAboutMenuOptionSelected();

		void onSettingsMenuOptionSelected();

		void onMarkedMenuOptionSelected();

	}

	/**
	 * Loads health areas off the main thread. Any Throwable is logged and yields null. A null or
	 * empty result leaves the cache untouched. The list expands only when the task was built with
	 * true; such a task puts the arrow back when it gets no areas.
	 */
	protected class HealthAreasTask extends
			AsyncTask<Void, Void, List<HealthArea>> {

		private boolean mShowHealthAreas = false;

		public HealthAreasTask(boolean showHealthAreas) {
			mShowHealthAreas = showHealthAreas;
		}

		@Override
		protected List<HealthArea> doInBackground(Void... arg0) {
			try {
				return HealthAreasServices.getHealthAreas(getActivity());
			} catch (Throwable e) {
				Log.e(HealthNewsApplicationContext.LOG_TAG, Log.getStackTraceString(e));
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<HealthArea> healthAreasList) {
			super.onPostExecute(healthAreasList);

			if (healthAreasList != null && healthAreasList.size() != 0) {
				mAppContext.getAlertNewsCache().setHealthAreasList(
						healthAreasList);

				if (mShowHealthAreas) {
					showHealthAreas();
				}
			} else if (mShowHealthAreas) {
				// The arrow went down on the tap: it goes back, and the failure is told.
				toggleArrow(true);
				Toast.makeText(getActivity(), R.string.lbl_service_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// An activity without the interface fails fast with IllegalStateException. A context that
		// is not an Activity leaves mCallbacks as it was.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;

			if (!(activity instanceof NavigationDrawerMaterialCallbacks)) {
				throw new IllegalStateException(
						"Activity must implement fragment's callbacks.");
			}

			mCallbacks = (NavigationDrawerMaterialCallbacks) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Restores the no-op callbacks so that taps after detach don't call into the old activity.
		mCallbacks = sDummyCallbacks;
	}

	/**
	 * getItem takes a position, not an id. The option's number is the item's index in the
	 * top-level menu, so SETTINGS checks the item at index 5.
	 */
	private void markItemAsChecked(NavigationMenuOption menuOption) {
		navView.getMenu().getItem(menuOption.getId()).setChecked(true);
	}

	/**
	 * The first option picks the top-level position and the second the position inside that item's
	 * submenu. For example, INFARMED_ALL with INFARMED_NEWS checks submenu item 1 of the item at
	 * index 1.
	 */
	private void markItemAsChecked(
			NavigationMenuOption itemToSelect,
			NavigationSubMenuOption itemSubItemToSelect) {
		navView.getMenu().getItem(itemToSelect.getId()).getSubMenu()
				.getItem(itemSubItemToSelect.getId()).setChecked(true);
	}

	/**
	 * Each select method notifies the host, records and checks its entry where it has one, and
	 * collapses the health topics.
	 */
	private void selectHealthNews() {
		mCallbacks.onHealthNewsMenuOptionSelected();
		mSelectedMenuOption = NavigationMenuOption.LATEST_NEWS;
		markItemAsChecked(mSelectedMenuOption);
		hideHealthTopics();
	}

	private void selectInfarmedAlerts() {
		mCallbacks
				.onInfarmedMenuOptionSelected(InfarmedTypeEnumerator.ALERTS_ALL);
		markItemAsChecked(NavigationMenuOption.INFARMED_ALL,
				NavigationSubMenuOption.INFARMED_ALERTS);
		hideHealthTopics();
	}

	private void selectInfarmedNews() {
		mCallbacks.onInfarmedMenuOptionSelected(InfarmedTypeEnumerator.NEWS);
		markItemAsChecked(NavigationMenuOption.INFARMED_ALL,
				NavigationSubMenuOption.INFARMED_NEWS);
		hideHealthTopics();
	}

	private void selectSettings() {
		mCallbacks.onSettingsMenuOptionSelected();
		mSelectedMenuOption = NavigationMenuOption.SETTINGS;
		markItemAsChecked(mSelectedMenuOption);
		hideHealthTopics();
	}

	private void selectAboutInfo() {
		mCallbacks.onAboutMenuOptionSelected();
		mSelectedMenuOption = NavigationMenuOption.ABOUT;
		markItemAsChecked(mSelectedMenuOption);
		hideHealthTopics();
	}

	/**
	 * Feedback is neither recorded nor checked, so the previous check mark stays;
	 * onNavigationItemSelected skips the clear for it.
	 */
	private void selectFeedback() {
		mCallbacks.onFeedbackMenuOptionSelected();
		hideHealthTopics();
	}

	private void selectFavoriteNews() {
		mCallbacks.onFavoriteMenuOptionSelected();
		mSelectedMenuOption = NavigationMenuOption.FAVORITES;
		markItemAsChecked(mSelectedMenuOption);
		hideHealthTopics();
	}

	private void selectFlaggedNews() {
		mCallbacks.onMarkedMenuOptionSelected();
		mSelectedMenuOption = NavigationMenuOption.FLAGGED;
		markItemAsChecked(mSelectedMenuOption);
		hideHealthTopics();
	}

	/**
	 * With topics showing, it collapses them. Otherwise it expands from the cache, or, when the
	 * cached list is null or empty, starts a HealthAreasTask(true) that fills the cache and then
	 * expands.
	 */
	private void selectHealthAreasMenu() {
		if (isShowingTopics) {
			hideHealthTopics();
		} else {
			if (mAppContext.getAlertNewsCache().getHealthAreasList() == null
					|| mAppContext.getAlertNewsCache().getHealthAreasList()
							.size() <= 0) {
				HealthAreasTask task = new HealthAreasTask(true);
				task.execute();
			} else {
				showHealthAreas();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void hideHealthTopics() {
		Menu menu = navView.getMenu();

		// Without a cached list there is nothing to remove, and isShowingTopics and the arrow stay
		// as they are.
		if (mAppContext.getAlertNewsCache() == null
				|| mAppContext.getAlertNewsCache().getHealthAreasList() == null) {
			return;
		}

		// One past the last topic id: with 4 cached areas this is 9, so ids 5 to 8 are removed.
		int maxIndex = INITIAL_ID
				+ mAppContext.getAlertNewsCache().getHealthAreasList().size();

		for (int i = INITIAL_ID; i < maxIndex; i++) {
			menu.removeItem(i);
		}

		isShowingTopics = false;

		// The right arrow marks the section as collapsed.
		toggleArrow(true);
	}

	private void showHealthAreas() {
		List<HealthArea> healthAreasList = mAppContext.getAlertNewsCache()
				.getHealthAreasList();

		// Each area takes its color by index from this resource, and a missing color reads as 0.
		TypedArray typedArray = getResources().obtainTypedArray(
				R.array.health_areas_colors);

		int colors[] = new int[typedArray.length()];

		for (int i = 0; i < typedArray.length(); i++) {
			colors[i] = typedArray.getColor(i, 0);
		}

		Menu menu = navView.getMenu();
		int id = INITIAL_ID;
		int areaIndex = 0;

		for (final HealthArea area : healthAreasList) {
			final int color = colors[areaIndex];
			// The title is left empty because the row's name and color swatch come from the action
			// view set below.
			menu.add(R.id.health_topics, id, Menu.NONE, "");

			MenuItem menuItem = menu.findItem(id);
			RelativeLayout iconLayout = (RelativeLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.health_topics_row,
							navView, false);
			LinearLayout topicIcon = (LinearLayout) iconLayout
					.findViewById(R.id.health_topic_icon);
			TextView topicName = (TextView) iconLayout
					.findViewById(R.id.health_topic_name);

			topicIcon.setBackgroundColor(color);
			topicName.setText(area.getName());

			menuItem.setActionView(iconLayout);
			// Returning true consumes the click, so a topic tap does not reach
			// onNavigationItemSelected. This listener instead collapses the topics, checks the
			// HEALTH_AREA entry and passes the area to the host.
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					hideHealthTopics();
					unselectAllMainMenuItems();
					markItemAsChecked(NavigationMenuOption.HEALTH_AREA);
					selectHealthArea(area);

					return true;
				}
			});

			areaIndex++;
			id++;
		}

		// The TypedArray is recycled once the colors are copied out.
		typedArray.recycle();
		isShowingTopics = true;
	}

	private void selectHealthArea(HealthArea healthArea) {
		mCallbacks.onHealthAreaMenuOptionSelected(healthArea);
	}

	/**
	 * Each number is the entry's position in the top-level drawer menu, as used by
	 * markItemAsChecked.
	 */
	private enum NavigationMenuOption {
		LATEST_NEWS(0), INFARMED_ALL(1), FAVORITES(2), FLAGGED(3), HEALTH_AREA(
				4), SETTINGS(5), FEEDBACK(6), ABOUT(7);
		private int id;

		private NavigationMenuOption(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}

	/**
	 * Positions inside the submenu of the INFARMED_ALL entry.
	 */
	private enum NavigationSubMenuOption {
		INFARMED_ALERTS(0), INFARMED_NEWS(1);
		private int id;

		private NavigationSubMenuOption(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}
	}
	
	/**
	 * Clears the check marks on every top-level item and on one level of submenu items. The
	 * fragment manages all checks itself, because the selection listener returns false.
	 */
	private void unselectAllMainMenuItems() {
		if (navView != null) {
			Menu menu = navView.getMenu();
	
			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);
				menuItem.setChecked(false);

				if (menuItem.hasSubMenu()) {
					SubMenu subMenu = menuItem.getSubMenu();

					for (int i1 = 0; i1 < subMenu.size(); i1++) {
						MenuItem subMenuItem = subMenu.getItem(i1);
						subMenuItem.setChecked(false);
					}

				}
			}
		}
	}

	/**
	 * Called with the retained option on each new view, so the mark matches the last top-level
	 * choice.
	 */
	private void setSelectedMenuOption() {
		unselectAllMainMenuItems();
		markItemAsChecked(mSelectedMenuOption);
	}
}
