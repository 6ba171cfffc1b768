package com.fb.androidhelper.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
public abstract class PreferenceViewDB extends LinearLayout {

    /** The context. */
    final Context context;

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

    /** The seekBar View. */
    boolean hasSeekBar;

    /** The enabled. */
    boolean enabled;

    /** The DataManager Object for preference access. */
    DataManager dataManager;

    //Views
    LinearLayout container;

    /**
     * Assigned only outside edit mode; in the layout editor these stay null.
     */
    TextView titleView;

    TextView summaryView;

    TextView indicatorView;

    ImageView proIconView;

    ImageView iconView;

    CheckBox checkBox;

    SeekBar seekBar;

    View dividerView;

    /** The check preference. */
    String checkPreference;

    /** The listener for clicks. */
    OnClickListener clickListener;

    /** Premium purchased state */
    boolean premiumUnlocked;

    /**
     * Constructor.
     * 
     * @param context Application context.
     * @param attrs Attributes of this view. (from layout XML file)
     */
    public PreferenceViewDB(Context context, AttributeSet attrs) {
        // dataManager is created before the premium check, which reads through it.
        super(context, attrs);
        this.context = context;
        // Inits the data storage helper
        dataManager = new DataManager(context);
        if (!this.isInEditMode()) {
            // The premium flag is read once here; a later purchase is not seen by this view.
            premiumUnlocked = isPremiumPurchased(context);
        }
        // This gets the attributes defined in xml and assigns the values to the
        // variables at the top.
        TypedArray typedArray;
        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PrefView);
            enabled = true;
            title = typedArray.getString(R.styleable.PrefView_prefTitle);
            summary = typedArray.getString(R.styleable.PrefView_prefSummary);
            indicatorText = typedArray.getString(R.styleable.PrefView_prefIndicatorText);
            icon = typedArray.getDrawable(R.styleable.PrefView_prefIcon);
            iconDisabled = typedArray.getDrawable(R.styleable.PrefView_prefIconDisabled);
            checkable = typedArray.getBoolean(R.styleable.PrefView_prefCheckable, false);
            checkPreference = typedArray.getString(R.styleable.PrefView_prefCheckPreference);
            premiumRequired = typedArray.getBoolean(R.styleable.PrefView_prefPremiumRequired, false);
            hasSeekBar = typedArray.getBoolean(R.styleable.PrefView_prefSeekBar, false);
        }
        else {
            enabled = true;
            // Without attributes the title is empty rather than null, so the title view stays
            // visible.
            title = "";
            summary = null;
            indicatorText = null;
            icon = null;
            iconDisabled = null;
            checkable = false;
            checkPreference = null;
            premiumRequired = false;
            hasSeekBar = false;
            typedArray = null;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Subclasses can supply their own layout; it must contain every id looked up below.
            inflater.inflate(getLayoutId(), this, true);
            if (!this.isInEditMode()) {

                // Load the views
                container = (LinearLayout) findViewById(R.id.Preference);
                titleView = (TextView) findViewById(R.id.txtTitle);
                summaryView = (TextView) findViewById(R.id.txtSummary);
                indicatorView = (TextView) findViewById(R.id.txtTextIndicator);
                iconView = (ImageView) findViewById(R.id.imgIcon);
                checkBox = (CheckBox) findViewById(R.id.checkBox);
                // Automatic saving is turned off so the checkbox state only passes through this
                // view's Bundle.
                checkBox.setSaveEnabled(false);
                proIconView = (ImageView) findViewById(R.id.imgProIcon);
                seekBar = (SeekBar) findViewById(R.id.seekBar);
                dividerView = findViewById(R.id.dividerCompat);
                // Runs after all views are found, because updateViews uses each of them.
                updateViews();
            }
        }
        finally {
            // typedArray is null when no attributes were given, so it is only recycled when
            // obtained.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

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
     * A resource name here points to a string resource whose text is the storage key.
     */
    final String getResourceString(String resourceName) {
        // An unknown name gives id 0, and context.getString then throws NotFoundException.
        return context.getString(dataManager.getResourceId(resourceName, "string"));
    }

    /**
     * Update texts.
     */
    private void updateViews() {
        if (!this.isInEditMode()) {
            if (title == null) {
                titleView.setVisibility(GONE);
            }
            else {
                titleView.setText(title);
            }
            if (summary == null) {
                summaryView.setVisibility(GONE);
            }
            else {
                summaryView.setText(summary);
            }
            updateIcon(enabled);
            if (!checkable) {
                checkBox.setVisibility(GONE);
            }
            else {
                checkBox.setVisibility(VISIBLE);
            }
            // Set on the inner container, not on this view, so setOnClickListener here only stores
            // the extra listener.
            container.setOnClickListener(defaultClickListener);
            if (checkPreference != null) {
                // The default comes from a bool resource named after the key text, and false if
                // there is none.
                setChecked(dataManager.getBoolean(getResourceString(checkPreference)));
            }
            updateIndicator();
            if (premiumRequired && !premiumUnlocked) {
                // Disabled but clickable, so a tap still reaches the click listener and shows the
                // premium message.
                updateEnabled(false, true);
                proIconView.setVisibility(VISIBLE);
            }
            else {
                proIconView.setVisibility(GONE);
            }
            if (!hasSeekBar) {
                seekBar.setVisibility(GONE);
            }
            else {
                seekBar.setVisibility(VISIBLE);
            }
            // The divider is shown only on API 10 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                dividerView.setVisibility(VISIBLE);
            }
            else {
                dividerView.setVisibility(GONE);
            }
        }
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

    public int getLayoutId() {
        return R.layout.preference_view;
    }

    public boolean isPremiumPurchased(Context context) {
        // Reads the boolean stored under the key_iapversion text; if there is none it falls back
        // to a bool resource of that name, else false.
        return dataManager.getBoolean(context.getString(R.string.key_iapversion));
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
        // Calls with an unchanged state do nothing; the first call from updateViews works because
        // enabled starts as true.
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
                // Disabled rows stay clickable when dontHideButtons is true.
                container.setClickable(dontHideButtons);
            }
            updateIcon(isEnabled);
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
     * Reload preference.
     */
    public void reload() {
        // checkPreference must not be null, or getResourceString cannot resolve a key.
        setChecked(dataManager.getBoolean(getResourceString(checkPreference)));
    }

    /**
     * Restore saved instance. (Only checkbox is restored)
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Works together with setSaveEnabled(false): the checkbox state is brought back only
            // from this Bundle.
            checkBox.onRestoreInstanceState(bundle.getParcelable("checkBox"));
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

        // Both the view's own state and the checkbox state go into one Bundle under fixed keys.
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
        // The checkbox is read again from storage right away.
        setChecked(dataManager.getBoolean(getResourceString(this.checkPreference)));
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
        updateIcon(enabled);
    }

    /**
     * Sets disabled icon.
     * 
     * @param iconDisabled
     */
    public void setIconDisabled(Drawable iconDisabled) {
        // Not redrawn here; the new icon appears on the next updateIcon call.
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
        // Stored and called by the default click handler after the toggle and the save.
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
     * Field initializers run after the superclass constructor but before the body of this one, so
     * this is set before updateViews uses it.
     */
    private OnClickListener defaultClickListener = new RowClickListener(this);

    /**
     * Default click handler attached to the container of a PreferenceViewDB.
     */
    static class RowClickListener implements View.OnClickListener {

        final PreferenceViewDB preferenceViewDB;

        RowClickListener(PreferenceViewDB preferenceViewDB) {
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
                            preferenceViewDB.isChecked());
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

    /**
     * Positive button handler for the message dialog.
     */
    static class MessageOkListener implements DialogInterface.OnClickListener {

        final PreferenceViewDB preferenceViewDB;

        MessageOkListener(PreferenceViewDB preferenceViewDB) {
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
}
