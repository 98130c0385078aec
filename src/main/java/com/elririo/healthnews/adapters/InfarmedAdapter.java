/*
 * Binds a list of Infarmed entries to list rows that each show a title and a full-style date. The
 * first inflation of a row stores its views in a ViewHolder tag, so recycled rows skip the view
 * lookups.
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

/**
 * Single-kind adapter. Every element must be an Infarmed, and all rows use the same layout.
 */
public class InfarmedAdapter extends ArrayAdapter<Infarmed> {

	private LayoutInflater mInflater = null;

	private ArrayList<Infarmed> newsRows;

	static class ViewHolder {

		TextView date;

		LinearLayout rowLayout;

		TextView title;
	}

	public InfarmedAdapter(Context context, int resource, ArrayList<Infarmed> rowItems) {
		super(context, resource, rowItems);

		this.mInflater = LayoutInflater.from(context);
		this.newsRows = rowItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reads the list handed to the constructor, which is the same list the ArrayAdapter base
		// class was given.
		Infarmed row = newsRows.get(position);
		if (row == null) {
			return null;
		}

		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.infarmed_list_row, null);

			holder = new ViewHolder();

			holder.title = convertView.findViewById(R.id.title);
			holder.rowLayout = convertView.findViewById(R.id.row_layout);
			holder.date = convertView.findViewById(R.id.date);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(row.getTitle());
		// DateFormat.FULL in the default locale gives the long form, with weekday, day, month name
		// and year.
		holder.date.setText(DateFormat.getDateInstance(DateFormat.FULL).format(row.getDate()));

		return convertView;
	}

}
