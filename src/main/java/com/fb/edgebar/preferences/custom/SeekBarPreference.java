/*
 * Adds a SeekBar under the summary of a standard Preference row and keeps an int progress, clamped
 * to 0..maxProgress, which is stored as the preference's value. During a drag, changes are held
 * back and applied when the touch ends, while changes made without a drag are applied at once.
 * Each change must pass the preference change listener; a rejected change puts the bar back to the
 * stored value. When the preference is not persistent, progress and max are kept across
 * instance-state saves.
 */
package com.fb.edgebar.preferences.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fb.companion.util.DensityUtils;
import com.fb.edgebar.EdgeBarStyleables;
import com.fb.glovebox.R;

/**
 * A simple seek bar preference
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    /**
     * Accepted value, always between 0 and maxProgress once set through updateProgress; it is
     * bound to the bar on every onBindView.
     */
    private int progress;
    private int maxProgress = 100;
    /**
     * Selects the discrete layout when the seek bar is first inflated; it is read only from
     * attributes.
     */
    private boolean discrete;
    /**
     * True between the start and end of a drag on the bar, while bar changes are not yet applied.
     */
    private boolean tracking;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet set) {
        if (set != null) {
            // Index 0 is the max (default 100) and index 1 the discrete flag (default false); the
            // max goes through setMaxProgress so the row refreshes only if it changed.
            TypedArray a = getContext().obtainStyledAttributes(set, EdgeBarStyleables.Styleable.SeekBarPreference);

            setMaxProgress(a.getInt(0, maxProgress));
            discrete = a.getBoolean(1, false);

            a.recycle();
        }
    }

    /**
     * Adds the seek bar below the summary the first time the view is bound.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        SeekBar seek;
        // Reused row views may already hold a seek bar, so a new one is inflated and added only
        // when none is found.
        if (view.findViewById(R.id.seek_bar) == null) {
            seek = (SeekBar) LayoutInflater.from(getContext()).inflate((discrete ? R.layout.widget_seekbar_discrete : R.layout.widget_seekbar), null);
            seek.setPadding(DensityUtils.dpToPx(8.0f), 0, DensityUtils.dpToPx(8.0f), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                seek.setClipToOutline(false);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.BELOW, android.R.id.summary);
            params.topMargin = DensityUtils.dpToPx(8.0f);
            seek.setLayoutParams(params);

            // The bar is added to the summary's parent so its BELOW rule is resolved against the
            // summary, which relies on that parent being a RelativeLayout.
            ViewGroup parent = ((ViewGroup) view.findViewById(android.R.id.summary).getParent());
            parent.addView(seek, params);
        } else {
            seek = (SeekBar) view.findViewById(R.id.seek_bar);
        }

        // These values are reapplied on every bind, so the bar always matches the stored max,
        // progress and enabled state even in a reused row.
        seek.setOnSeekBarChangeListener(this);
        seek.setMax(maxProgress);
        seek.setProgress(progress);
        seek.setEnabled(isEnabled());
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore, the persisted int is used with the current progress as its fallback;
        // otherwise the XML default is applied. Both paths go through the clamping in setProgress.
        setProgress(restoreValue ? getPersistedInt(progress) : (Integer) defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, 0 if it is absent.
        return a.getInt(index, 0);
    }

    public void setMaxProgress(int max) {
        // The row is refreshed only for a different value.
        if (max != maxProgress) {
            maxProgress = max;
            notifyChanged();
        }
    }

    public void setProgress(int progress) {
        updateProgress(progress, true);
    }

    private void updateProgress(int progress, boolean notify) {
        // The value is clamped before it is compared, e.g. with a max of 100, 150 becomes 100 and
        // -5 becomes 0.
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress < 0) {
            progress = 0;
        }

        // The value is persisted, and the row optionally refreshed, only when it actually changes,
        // so repeated equal values write nothing.
        if (progress != this.progress) {
            this.progress = progress;
            persistInt(progress);

            if (notify) {
                notifyChanged();
            }
        }
    }

    private void applyBarProgress(SeekBar seek) {
        int newProgress = seek.getProgress();
        // Save the current progress
        if (newProgress != progress) {
            // The change goes through the registered listener first; on acceptance it is stored
            // without notifyChanged, since the bar already shows the new value.
            if (callChangeListener(newProgress)) {
                updateProgress(newProgress, false);
            } else {
                // Preference change aborted, revert to previous value.
                seek.setProgress(progress);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Drag moves are skipped; taps and key presses that do not start tracking are applied
        // immediately.
        if (fromUser && !tracking) {
            applyBarProgress(seek);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        tracking = false;
        // A whole drag is applied once, when the finger lifts, and only if the bar ended on a
        // different value.
        if (seek.getProgress() != progress) {
            applyBarProgress(seek);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // A persistent preference restores its value from storage, so only a non-persistent one
        // saves progress and max here.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        } else {
            final SavedState myState = new SavedState(superState);
            myState.progress = progress;
            myState.maxProgress = maxProgress;

            return myState;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only the exact SavedState type is unpacked; any other state goes straight to the
        // superclass.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            progress = myState.progress;
            maxProgress = myState.maxProgress;

            // The restored values are written straight into the fields without clamping or
            // persisting, then the row is refreshed so the bar shows them.
            notifyChanged();
        }
    }

    /**
     * Carries progress and then maxProgress in the parcel; the constructor reads them in the same
     * order writeToParcel writes them, and that order must match.
     */
    private static class SavedState extends BaseSavedState {

        int progress;
        int maxProgress;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcel source) {
            super(source);

            progress = source.readInt();
            maxProgress = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(progress);
            dest.writeInt(maxProgress);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }
    }
}
