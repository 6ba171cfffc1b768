package com.fb.androidhelper.preferences;

import android.view.View;

import com.fb.androidhelper.datamanager.R;

/**
 * Click handler for a PreferenceView row.
 */
class PreferenceView$1 implements View.OnClickListener {

    final PreferenceView preferenceView;

    PreferenceView$1(PreferenceView preferenceView) {
        this.preferenceView = preferenceView;
    }

    @Override
    public void onClick(View v) {
        // A locked premium row only shows the message; nothing is toggled or saved.
        if (preferenceView.premiumRequired && !preferenceView.premiumUnlocked) {
            preferenceView.showMessage(preferenceView.context.getString(R.string.pref_premium_version_required));
        }
        else {
            // The toggle comes before the save, so the new checkbox state is what gets stored.
            if (preferenceView.checkable) {
                preferenceView.checkBox.setChecked(!preferenceView.checkBox.isChecked());
                preferenceView.invalidate();
                preferenceView.requestLayout();
            }
            // Save Preference if supported and chosen.
            if (preferenceView.checkPreference != null && preferenceView.isSaveAllowed()) {
                // The key name resolves to a string resource id, and PrefManager reads that string
                // as the stored key.
                preferenceView.prefManager.setBoolean(
                        preferenceView.prefManager.getResourceId(preferenceView.checkPreference, "string"),
                        preferenceView.isChecked());
                preferenceView.onPreferenceChanged();
            }
            // Additionally set given onclicklistener
            if (preferenceView.clickListener != null) {
                // The listener runs last, after the toggle and the save.
                preferenceView.clickListener.onClick(v);
            }
        }
    }
}
