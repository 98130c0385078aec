/*
 * Shows a mixed list in which Infarmed objects become dated, clickable rows and any other element
 * is cast to String and shown as a disabled section header. getItemViewType decides the kind of
 * each position from the element's runtime type. getView then picks the layout and holder class
 * for that kind. A recycled view is reused only when its tag already holds the matching holder
 * class, and a new one is inflated otherwise. The caller controls grouping by where it places
 * String elements in the list.
 */
package com.elririo.healthnews.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elririo.common.news.model.Infarmed;
import com.elririo.healthnews.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class InfarmedListAdapter extends ArrayAdapter<Object> {
	private LayoutInflater mInflater = null;

	private ArrayList<Object> newsRows;

	/**
	 * View-type codes returned by getItemViewType. Only TYPE_ITEM positions are enabled.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	static class ViewHeaderHolder {
		LinearLayout rowLayout;

		TextView title;

	}

	static class ViewItemHolder {

		TextView date;

		LinearLayout rowLayout;

		TextView title;
	}

	public InfarmedListAdapter(Context context, int resource, ArrayList<Object> rowItems) {
		super(context, resource, rowItems);

		this.mInflater = LayoutInflater.from(context);
		this.newsRows = rowItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHeaderHolder holderHeader;
		ViewItemHolder holderItem;
		// getViewTypeCount is left at its default of one, so the list can hand back a view of the
		// other kind. This is why each branch checks the tag's holder class before reusing
		// convertView.
		switch (getItemViewType(position)) {
		case TYPE_ITEM:

			// the item[position] is an Infarmed -> return the row view

			if ((convertView != null) && (convertView.getTag() instanceof ViewItemHolder)) {
				holderItem = (ViewItemHolder) convertView.getTag();
			} else {

				// Passing parent with attachToRoot false gives the row layout params from the list
				// without adding it to the list.
				row = mInflater.inflate(R.layout.infarmed_list_row, parent, false);
				holderItem = new ViewItemHolder();

				holderItem.title = row.findViewById(R.id.title);
				holderItem.rowLayout = row.findViewById(R.id.row_layout);
				holderItem.date = row.findViewById(R.id.date);

				row.setTag(holderItem);
			}

			// Safe to cast because getItemViewType returned TYPE_ITEM only for Infarmed entries.
			Infarmed itemRow = (Infarmed) newsRows.get(position);
			holderItem.title.setText(itemRow.getTitle());
			holderItem.date.setText(DateFormat.getDateInstance(DateFormat.FULL).format(itemRow.getDate()));

			break;
		case TYPE_HEADER:

			// the item[position] is a String -> return the header view

			if ((convertView != null) && (convertView.getTag() instanceof ViewHeaderHolder)) {
				holderHeader = (ViewHeaderHolder) convertView.getTag();
			} else {

				row = mInflater.inflate(R.layout.infarmed_list_header, parent, false);
				holderHeader = new ViewHeaderHolder();

				// The header layout exposes only a title, so rowLayout in ViewHeaderHolder is
				// never set.
				holderHeader.title = row.findViewById(R.id.infarmed_header);

				row.setTag(holderHeader);
			}

			// Every element that is not an Infarmed lands here, including null, since instanceof
			// is false for null. Any other object type fails this cast.
			String headerRow = (String) getItem(position);
			holderHeader.title.setText(headerRow);

			break;
		}
		return row;
	}

	@Override
	public int getCount() {
		// Count and items come straight from newsRows, so changes to that list show after
		// notifyDataSetChanged.
		return newsRows.size();
	}

	@Override
	public Object getItem(int position) {
		return newsRows.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		if (getItem(position) instanceof Infarmed) {
			type = TYPE_ITEM;
		} else {
			type = TYPE_HEADER;
		}
		return type;
	}

	@Override
	public boolean isEnabled(int position) {
		// Makes header rows unclickable and unselectable. Only Infarmed rows respond.
		return (getItemViewType(position) == TYPE_ITEM);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever elements are inserted or removed.
		return position;
	}

}
