package com.fb.androidhelper.preferences;

import android.content.DialogInterface;

/**
 * Positive button handler for the message dialog.
 */
class PreferenceView$2 implements DialogInterface.OnClickListener {

    final PreferenceView preferenceView;

    PreferenceView$2(PreferenceView preferenceView) {
        this.preferenceView = preferenceView;
    }

    /**
     * Dismisses the dialog and does nothing more.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
