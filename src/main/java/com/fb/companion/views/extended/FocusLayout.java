/*
 * A frame layout that gives one optional listener the first look at every touch event before its
 * children get it. Callers register either a CustomFocusListener or a plain View.OnTouchListener,
 * and the latter is wrapped so that it receives this layout as the touched view. Only one listener
 * is held at a time, so each registration replaces the last.
 */
package com.fb.companion.views.extended;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FocusLayout extends FrameLayout {

    /**
     * Null means no interception, so touches follow normal dispatch.
     */
    private CustomFocusListener listener = null;

    public FocusLayout(Context context) {
        super(context);
    }

    public FocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FocusLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCustomFocusListener(CustomFocusListener focusListener) {
        this.listener = focusListener;
    }

    /**
     * Adapts a standard touch listener by passing this layout as the view argument, so the handler
     * sees the container rather than the child under the finger.
     */
    public void setCustomFocusListener(final View.OnTouchListener touchListener) {

        setCustomFocusListener(new CustomFocusListener() {
            @Override
            public boolean handleTouch(MotionEvent event) {
                return touchListener.onTouch(FocusLayout.this, event);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Returning true here consumes the event, so neither children nor this view's own handling
        // see it. Returning false falls through to normal dispatch.
        if (listener != null) {
            if (listener.handleTouch(ev)) {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface CustomFocusListener {
        boolean handleTouch(MotionEvent event);
    }
}
