/*
 * Builds one settings row from styled attributes: a title, summary, indicator text, icon, check
 * box, seek bar and pro badge, each hidden or shown from its attribute. The constructor inflates
 * the row, wires child views and routes row clicks through a RowClickListener. The check box can
 * be bound to a boolean in PreferenceStore through a key. The key is set from the attribute or
 * later through bindPreference or setPreferenceKey. The enabled look is tracked in iconSelected,
 * which setEnabledState flips and updateIcon reads. Child views exist only outside edit mode, so
 * the setters need the constructor to have run on a device.
 */
package com.fb.glovebox.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fb.glovebox.R;
import com.fb.glovebox.StyleAttrs;
import com.fb.glovebox.preferences.PreferenceStore;

/**
 * PreferenceView emulates a preference screen by default, but can be bound to
 * the preference store for simplified handling.
 * 
 */
public class PreferenceView extends LinearLayout {
	View.OnClickListener clickListener;
	final Context context;
	
	PreferenceStore prefs;
	
	/**
	 * Holds the current enabled state, not selection. It starts true, so a setEnabledState(true,
	 * ...) call before any disable changes nothing.
	 */
	boolean iconSelected;
	

	String indicatorText;
	
	String prefKey;
	
	boolean proVersion;
	
	LinearLayout row;

	String summary;
	TextView titleView, summaryView, indicatorView;
	CheckBox checkBox;
	ImageView iconView, proIconView;
	SeekBar seekBar;
	Drawable icon, disabledIcon;
	String title;
	/**
	 * writeBack and readOnly are stored here and in bindPreference but not read in this class.
	 */
	boolean showCheckBox,  readOnly, writeBack, showProIcon, showSeekBar;
		
	View divider;
	
	View.OnClickListener rowClickListener = new RowClickListener(this);
	
	
	public PreferenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		prefs = new PreferenceStore(this.context);
		
		if (! isInEditMode()) {
			// The purchase flag is only read on a device; in the layout editor proVersion stays
			// false.
			proVersion = prefs.getBoolean(this.context.getString(R.string.key_iapversion));
		}
		
		TypedArray a = getContext()
				.obtainStyledAttributes(attrs, StyleAttrs.PreferenceView);
		
		// Attribute indices follow the order of StyleAttrs.PreferenceView; the seek bar flag sits
		// at index 5 even though it is read last.
		iconSelected = true;
		title = a.getString(0);
		summary = a.getString(1);
		indicatorText = a.getString(2);
		icon = a.getDrawable(3);
		disabledIcon = a.getDrawable(4);
		showCheckBox = a.getBoolean(6, false);
		prefKey = a.getString(7);
		writeBack = a.getBoolean(8, false);
		readOnly = a.getBoolean(9, false);
		showProIcon = a.getBoolean(10, false);
		showSeekBar = a.getBoolean(5, false);
		
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.preference_view, this, true);
			
			if (!isInEditMode()) {
				row = (LinearLayout) findViewById(R.id.Preference);
				titleView = (TextView) findViewById(R.id.txtTitle);
				summaryView = (TextView) findViewById(R.id.txtSummary);
				indicatorView = (TextView) findViewById(R.id.txtTextIndicator);
				iconView = (ImageView) findViewById(R.id.imgIcon);
				checkBox = (CheckBox) findViewById(R.id.checkBox);
				proIconView = (ImageView) findViewById(R.id.imgProIcon);
				seekBar = (SeekBar) findViewById(R.id.seekBar);
				divider = findViewById(R.id.dividerCompat);
				
				if (title == null) {
					titleView.setVisibility(View.GONE);	
				} else {
					titleView.setText(title);
				}	
				
				if (summary == null) {
					summaryView.setVisibility(View.GONE);
				} else {
					summaryView.setText(summary);
				}
				
				updateIcon(iconSelected);
				
				if (! showCheckBox) {
					checkBox.setVisibility(View.GONE);
				} else {
					checkBox.setVisibility(View.VISIBLE);
				}
				
				row.setOnClickListener(rowClickListener);
				
				
				if (prefKey != null) {
					// With a key from XML, the check box starts from the stored value.
					setChecked(prefs.getBoolean(prefKey));
				}
				
				updateIndicator();
				
				// A pro-only row on a non-pro install is greyed out but stays clickable
				// (returnEvents true), so taps still reach the row listener.
				if (!showProIcon || proVersion) {
					proIconView.setVisibility(View.GONE);
				} else {
					setEnabledState(false, true);
					proIconView.setVisibility(View.VISIBLE);
				}
				
				if (!showSeekBar) {
					seekBar.setVisibility(View.GONE);
				} else {
					seekBar.setVisibility(View.VISIBLE);
				}
				
				// On API 10 and below the compatibility divider is shown.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					divider.setVisibility(View.VISIBLE);
				}	
			}			
		} finally {
			a.recycle();	
		}
	}
	

	/**
	 * Picks the normal icon when enabled and the disabled icon otherwise. If the chosen drawable
	 * is null, the icon is hidden rather than falling back to the other one.
	 */
	private void updateIcon(boolean enabled) {
		if (enabled) {
			if (icon != null) {
				iconView.setImageDrawable(icon);
				iconView.setVisibility(View.VISIBLE);				
			} else {
				iconView.setVisibility(GONE);
			}
		} else {
			if (disabledIcon != null) {
				iconView.setImageDrawable(disabledIcon);
				iconView.setVisibility(View.VISIBLE);	
			} else {
				iconView.setVisibility(GONE);	
			}
		}
		
		invalidate();
		requestLayout();
	}
	
	
	private void updateIndicator() {
		if (indicatorText != null)
		{
			indicatorView.setVisibility(View.VISIBLE);			
			indicatorView.setText(indicatorText);	
		} else {
			indicatorView.setVisibility(View.GONE);
		}
	}
	
	public void showMessage(String message) 
	{
		// The OK button's handler gets this view, so it can act on the row.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setPositiveButton(R.string.ok, new MessageOkListener(this));

		builder.create();
		builder.show();
	}
	
	/**
	 * Binds without write-back.
	 */
	public void setPreferenceKey(String key, boolean readOnlyBinding) 
	{
		bindPreference(key, readOnlyBinding, false);
	}
	
	public void bindPreference(String key, boolean readOnlyBinding, boolean writeBack) 
	{
		prefKey = key;
		this.writeBack = writeBack;
		readOnly = readOnlyBinding;

		// Syncs the check box to the stored value right away.
		setChecked(prefs.getBoolean(prefKey));
	}
	
	/**
	 * Repaints only on a real state change. When disabling, returnEvents decides whether the row
	 * still takes clicks; enabling always makes it clickable again.
	 */
	public void setEnabledState(boolean state, boolean returnEvents) {
		if (iconSelected != state) {
			if (state) {
				titleView.setTextColor(Color.parseColor("#2c2c2c"));
				summaryView.setTextColor(Color.parseColor("#2c2c2c"));
				indicatorView.setTextColor(Color.parseColor("#2c2c2c"));
				checkBox.setEnabled(true);
				row.setClickable(true);
			} else {
				titleView.setTextColor(Color.parseColor("#b2b2b2"));
				summaryView.setTextColor(Color.parseColor("#b2b2b2"));
				indicatorView.setTextColor(Color.parseColor("#b2b2b2"));
				checkBox.setEnabled(false);
				row.setClickable(returnEvents);
			}
			
			updateIcon(state);
			
			// The state is updated after updateIcon, which took the new value as its argument.
			iconSelected = state;
		}
		
	}
	
	public boolean isChecked() {
		return checkBox.isChecked();
	}
	
	public void refreshChecked() {
		setChecked(prefs.getBoolean(prefKey));
	}
	
	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}
	
	/**
	 * Disabling through the standard API also makes the row stop taking clicks.
	 */
	@Override
	public void setEnabled(boolean state) {
		setEnabledState(state, false);
	}
	
	public void setIcon(Drawable newIcon) {
		icon = newIcon;
		updateIcon(iconSelected);
	}
	
	/**
	 * Takes effect the next time updateIcon runs, for example on a state change.
	 */
	public void setIconDisabled(Drawable newIcon) {
		disabledIcon = newIcon;
	}
	
	/**
	 * Stores the listener instead of attaching it, because the row's click handling goes through
	 * rowClickListener.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}
	
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}
	
	public void setSeekBarMax(int max) {
		seekBar.setMax(max);
	}
	
	public void setSeekBarProgress(int progress) {
		seekBar.setProgress(progress);
	}
	
	public void setSummary(String value) {
		summary = value;
		
		// A null value clears the text but leaves the view's visibility as it was.
		if (value != null) {
			summaryView.setVisibility(View.VISIBLE);
		} 
		
		summaryView.setText(value);
		
		invalidate();
		requestLayout();
	}
	
	public void setTextIndicator(String value) {
		indicatorText = value;
		
		updateIndicator();
		
		invalidate();
		requestLayout();
	}
	
	public void setTitle(String value) {
		title = value;
		
		titleView.setText(value);
		
		invalidate();
		requestLayout();
	}
}
