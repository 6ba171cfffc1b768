package com.fb.androidhelper.preferences;

import android.content.DialogInterface;

/**
 * Positive button handler for the message dialog.
 */
class PreferenceViewDB$2 implements DialogInterface.OnClickListener {

    final PreferenceViewDB preferenceViewDB;

    PreferenceViewDB$2(PreferenceViewDB preferenceViewDB) {
        this.preferenceViewDB = preferenceViewDB;
    }

    /**
     * Dismisses the dialog and does nothing more.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
