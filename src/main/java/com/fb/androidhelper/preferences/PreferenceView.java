package com.fb.androidhelper.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fb.androidhelper.datamanager.R;

/**
 * View for settings.
 * 
 */
public abstract class PreferenceView extends LinearLayout {

    /** The context. */
    Context context;

    /** The title. */
    String title;

    /** The summary. */
    String summary;

    /** The indicator text. */
    String indicatorText;

    /** The icon. */
    Drawable icon;

    /** The icon disabled. */
    Drawable iconDisabled;

    /** The checkable. */
    boolean checkable;

    /** The premium Required. */
    boolean premiumRequired;

    /** Premium purchased state */
    boolean premiumUnlocked;

    /** The enabled. A new view is enabled, so a first setEnabled(false) takes effect. */
    boolean enabled = true;

    /** The PrefManager Object for preference access. */
    PrefManager prefManager;

    //Views
    LinearLayout container;

    /**
     * The views below are all assigned from a layout, so each method using them needs that done
     * first.
     */
    TextView titleView;

    TextView summaryView;

    TextView indicatorView;

    ImageView iconView;

    /**
     * Toggled by the click listener and saved and restored through the Bundle below.
     */
    CheckBox checkBox;

    SeekBar seekBar;

    /** The check preference. */
    String checkPreference;

    /** The listener for clicks. */
    OnClickListener clickListener;

    /**
     * Update icon based on the state. This method uses {@link #icon}, {@link #iconDisabled} and {@link #iconView}
     * 
     * @param isEnabled
     *          if true {@link #icon} will be used, otherwise {@link #iconDisabled}.
     */
    private void updateIcon(boolean isEnabled) {
        // The view is hidden when the icon for the current state is null.
        if (isEnabled) {
            if (icon != null) {
                iconView.setImageDrawable(icon);
                iconView.setVisibility(VISIBLE);
            }
            else {
                iconView.setVisibility(GONE);
            }
        }
        else {
            if (iconDisabled != null) {
                iconView.setImageDrawable(iconDisabled);
                iconView.setVisibility(VISIBLE);
            }
            else {
                iconView.setVisibility(GONE);
            }
        }
        invalidate();
        requestLayout();
    }

    /**
     * Update indicator.
     */
    private void updateIndicator() {
        // A null text hides the indicator; an empty string still shows it.
        if (indicatorText != null) {
            indicatorView.setVisibility(VISIBLE);
            indicatorView.setText(indicatorText);
        }
        else {
            indicatorView.setVisibility(GONE);
        }
    }

    /**
     * Override this event when you want to do something on preference changes.
     */
    protected void onPreferenceChanged() {
        // do nothing, use for override.
    }

    /**
     * Shows a message (Dialog box)
     * 
     * @param message The message that should be shown.
     */
    public void showMessage(String message) {
        // Needs an Activity context; an application context cannot show a dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(message)
                .setPositiveButton(R.string.ok, new MessageOkListener(this));
        // Create the dialog box
        builder.create();
        // And show it
        builder.show();
    }

    /**
     * Updates the look of the preference setting based on the enable state.
     * 
     * @param isEnabled set the enable state.
     * @param dontHideButtons Keeps the preference clickable if disabled.
     */
    public void updateEnabled(boolean isEnabled, boolean dontHideButtons) {
        // Calls with an unchanged state do nothing, so the colours and clickability are only
        // rewritten on a real change.
        if (enabled != isEnabled) {
            if (isEnabled) {
                titleView.setTextColor(Color.parseColor("#868686"));
                summaryView.setTextColor(Color.parseColor("#868686"));
                indicatorView.setTextColor(Color.parseColor("#868686"));
                checkBox.setEnabled(true);
                container.setClickable(true);
            }
            else {
                titleView.setTextColor(Color.parseColor("#b2b2b2"));
                summaryView.setTextColor(Color.parseColor("#b2b2b2"));
                indicatorView.setTextColor(Color.parseColor("#b2b2b2"));
                checkBox.setEnabled(false);
                // Disabled rows stay clickable when dontHideButtons is true, so a click can still
                // show the premium message.
                container.setClickable(dontHideButtons);
            }
            updateIcon(isEnabled);
            // Updated last, after the views, so the comparison above always sees the previous
            // state.
            enabled = isEnabled;
        }
    }

    /**
     * Checks if is status is saveable or not.
     * 
     * @return true on default.
     */
    protected boolean isSaveAllowed() {
        // do nothing, use for override.
        return true;
    }

    /**
     * Checks if the checkbox is checked.
     * 
     * @return true, if checked.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Restore saved instance. (Only checkbox is restored)
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // Anything that is not a Bundle is passed straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            checkBox.onRestoreInstanceState(bundle.getParcelable("checkBox"));
            // The superclass state was nested under "instanceState" by onSaveInstanceState.
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Save instance. (Only checkbox is saved)
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Both the view's own state and the checkbox state go into one Bundle under fixed keys
        // that onRestoreInstanceState reads back.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putParcelable("checkBox", checkBox.onSaveInstanceState());

        return bundle;
    }

    /**
     * Set checkBox (checkable) and the check on the right side to the corresponding state of the named key.
     * 
     * @param checkPreference Key / Name of the preference.
     */
    public void setCheckPreference(String checkPreference) {
        this.checkPreference = checkPreference;
        // The key name is turned into a string resource id; PrefManager then reads that string as
        // the preference key.
        setChecked(prefManager.getBoolean(prefManager.getResourceId(this.checkPreference, "string")));
    }

    /**
     * Sets checked state of the checkbox.
     * 
     * Use to set the preference state manually (e.g. from a subactivity).
     * 
     * @param checked
     *          (should be the value from the saved state / checkboxstate)
     */
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        // Redraws only the checkbox; the layout is not requested again.
        checkBox.invalidate();
    }

    /**
     * Sets the enable status. (Calls {@link #updateEnabled(boolean, boolean)} with dontHideButtons = false).
     * 
     * @param enabled Enable state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Replaces the plain View behaviour, so the base class enabled flag is not changed.
        updateEnabled(enabled, false);
    }

    /**
     * Sets enabled icon.
     * 
     * @param icon
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        // Redrawn right away for the current state.
        updateIcon(enabled);
    }

    /**
     * Sets disabled icon.
     * 
     * @param iconDisabled
     */
    public void setIconDisabled(Drawable iconDisabled) {
        // Not redrawn here; the new disabled icon appears on the next call to updateIcon.
        this.iconDisabled = iconDisabled;
    }

    /**
     * Sets the on click listener for the Widget.<br/>
     * <strong>Special Behavior</strong>: This listener will be called AFTER checkbox swap and save of the state.
     * 
     * @param l the click listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored instead of registered on the view, so the click handler can call it after the
        // toggle and save.
        clickListener = l;
    }

    /**
     * Sets the on seek bar change listener.
     * 
     * @param l the seek bar change listener.
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBar.setOnSeekBarChangeListener(l);
    }

    /**
     * Sets the max value of the seekbar.
     * 
     * @param max the maximum value of the seekbar.
     */
    public void setSeekBarMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * Sets the progress of the seekbar.
     * 
     * @param progress the progress of the seekbar.
     */
    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    /**
     * Change the summary.
     * 
     * @param strSummary the new summary.
     */
    public void setSummary(String strSummary) {
        summary = strSummary;
        // A null summary does not hide the view; it just clears the text.
        if (strSummary != null) {
            summaryView.setVisibility(VISIBLE);
        }
        summaryView.setText(summary);
        invalidate();
        requestLayout();
    }

    /**
     * Set the Text Indicator.
     * 
     * @param text the new text indicator.
     */
    public void setTextIndicator(String text) {
        indicatorText = text;
        updateIndicator();
        invalidate();
        requestLayout();
    }

    /**
     * Sets the title.
     * 
     * @param strTitle the new title.
     */
    public void setTitle(String strTitle) {
        title = strTitle;
        titleView.setText(title);
        invalidate();
        requestLayout();
    }

    /**
     * Passes a null context to LinearLayout.
     */
    protected PreferenceView() {
        super(null);
    }

    /**
     * Click handler for a PreferenceView row.
     */
    static class RowClickListener implements View.OnClickListener {

        final PreferenceView preferenceView;

        RowClickListener(PreferenceView preferenceView) {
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

    /**
     * Positive button handler for the message dialog.
     */
    static class MessageOkListener implements DialogInterface.OnClickListener {

        final PreferenceView preferenceView;

        MessageOkListener(PreferenceView preferenceView) {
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
}
