/*
 * Shows the device's current display language, passed through
 * TextUtils.capitalizeFirstLettersTokenizer, in a preference row, and opens the system locale
 * settings when the row is clicked. The language is read from the default locale each time the
 * row's view is bound.
 */
package com.elririo.common.widget;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elririo.common.utils.TextUtils;

import java.util.Locale;

public class PreferenceLanguage extends Preference {

    public PreferenceLanguage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The widget layout is the platform simple_list_item_1, whose TextView has the id text1
        // that onBindView looks up.
        setWidgetLayoutResource(android.R.layout.simple_list_item_1);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // The lookup yields null if the bound view has no text1 child, so the label is then left
        // unset.
        if (textView != null) {
            textView.setText(TextUtils.capitalizeFirstLettersTokenizer(Locale.getDefault().getDisplayLanguage()));
        }
    }

    @Override
    protected void onClick() {
        Context context = getContext();
        Intent settingsIntent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
        context.startActivity(settingsIntent);
    }
}
