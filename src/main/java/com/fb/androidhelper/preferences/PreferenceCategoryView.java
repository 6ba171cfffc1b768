package com.fb.androidhelper.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fb.androidhelper.datamanager.R;

/**
 * Category header for preference lists.
 */
public class PreferenceCategoryView extends LinearLayout {

    /** The context. */
    final Context context;

    /** The title. */
    String title;

    /** The title view. */
    TextView titleView;

    
    
    /**
     * Constructor
     * 
     * @param context The Context for this element
     * @param attrs The AttributeSet describing the element
     */
    public PreferenceCategoryView(final Context context, AttributeSet attrs) {
        // Attributes must be read before inflation; the TypedArray is recycled in finally, so it
        // is always released.
        super(context, attrs);
        this.context = context;
        // This gets the attributes defined in xml and assigns the values to the
        // variables at the top.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PrefCategoryView);
        // A missing title attribute yields null.
        title = typedArray.getString(R.styleable.PrefCategoryView_prefTitle);
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot true adds the layout's views as children of this view.
            inflater.inflate(R.layout.preference_category_view, this, true);

            // In the layout editor the title view is not looked up or changed.
            if (!this.isInEditMode()) {
                titleView = (TextView) findViewById(R.id.txtTitle);
                // Load values from attributes
                if (title == null) {
                    // With no title the text view is removed from layout rather than left empty.
                    titleView.setVisibility(GONE);
                }
                else {
                    titleView.setText(title);
                }
            }
        }
        finally {
            typedArray.recycle();
        }
    }

}
