package com.fb.androidhelper.preferences;

import android.view.View;

import com.fb.androidhelper.datamanager.R;

/**
 * Default click handler attached to the container of a PreferenceViewDB.
 */
class PreferenceViewDB$1 implements View.OnClickListener {

    final PreferenceViewDB preferenceViewDB;

    PreferenceViewDB$1(PreferenceViewDB preferenceViewDB) {
        this.preferenceViewDB = preferenceViewDB;
    }

    @Override
    public void onClick(View v) {
        // A locked premium row only shows the message; nothing is toggled or saved.
        if (preferenceViewDB.premiumRequired && !preferenceViewDB.premiumUnlocked) {
            preferenceViewDB.showMessage(preferenceViewDB.context.getString(R.string.pref_premium_version_required));
        }
        else {
            // The toggle comes before the save, so the new checkbox state is what gets stored.
            if (preferenceViewDB.checkable) {
                preferenceViewDB.checkBox.setChecked(!preferenceViewDB.checkBox.isChecked());
                preferenceViewDB.invalidate();
                preferenceViewDB.requestLayout();
            }
            // Save Preference if supported and chosen.
            if (preferenceViewDB.checkPreference != null && preferenceViewDB.isSaveAllowed()) {
                // Stored under the text of the string resource named by checkPreference, in the
                // databoolean table.
                preferenceViewDB.dataManager.setBoolean(preferenceViewDB.getResourceString(preferenceViewDB.checkPreference),
                        Boolean.valueOf(preferenceViewDB.isChecked()));
                preferenceViewDB.onPreferenceChanged();
            }
            // Additionally set given onclicklistener
            if (preferenceViewDB.clickListener != null) {
                // The listener runs last, after the toggle and the save.
                preferenceViewDB.clickListener.onClick(v);
            }
        }
    }
}
