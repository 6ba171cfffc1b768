/*
 * A FrameLayout that lets outside code intercept its input through three optional listeners. Each
 * touch first asks the dispatch-touch listener, or the touchConsumed flag, whether to swallow it
 * before any child sees it. A released back key goes to the back listener instead of the children.
 * An ACTION_OUTSIDE touch that reaches onTouchEvent is answered by the touch-outside listener.
 * Setters return this, so they can be chained.
 */
package com.fb.companion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FocusLayout extends FrameLayout {

    private OnBackListener backListener;
    private OnTouchOutsideListener touchOutsideListener;
    private OnDispatchTouchListener dispatchTouchListener;

    /**
     * While true, every touch is swallowed before it reaches the children, even with no dispatch
     * listener set.
     */
    private boolean touchConsumed = false;

    public FocusLayout(Context context) {
        super(context);
    }

    public FocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OnBackListener getOnBackListener() {
        return backListener;
    }

    public FocusLayout setOnBackListener(OnBackListener listener) {
        backListener = listener;
        return this;
    }

    public OnTouchOutsideListener getOnTouchOutsideListener() {
        return touchOutsideListener;
    }

    public FocusLayout setOnTouchOutsideListener(OnTouchOutsideListener listener) {
        touchOutsideListener = listener;
        return this;
    }

    public OnDispatchTouchListener getOnDispatchTouchListener() {
        return dispatchTouchListener;
    }

    public FocusLayout setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        dispatchTouchListener = listener;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // && binds tighter than ||, so this reads (listener set and returns true) or
        // touchConsumed; the listener is evaluated first, so it is called even when touchConsumed
        // is true.
        boolean handled = dispatchTouchListener != null && dispatchTouchListener.onDispatchTouch(event) || touchConsumed;
        if (handled) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Starts true so the back branch reports the key as handled; only the other branch
        // replaces it with the children's answer.
        boolean handled = true;
        // Only the key-up of BACK goes to the listener; the matching key-down still flows to
        // super, and with no listener both do.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.onBack();
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener an ACTION_OUTSIDE event returns false, so it is not consumed; every
        // other action keeps the FrameLayout behaviour.
        return event.getAction() == MotionEvent.ACTION_OUTSIDE ? touchOutsideListener != null && touchOutsideListener.onTouchOutside() : super.onTouchEvent(event);
    }

    public interface OnBackListener {

        void onBack();
    }

    public interface OnTouchOutsideListener {

        boolean onTouchOutside();
    }

    public interface OnDispatchTouchListener {

        boolean onDispatchTouch(MotionEvent event);
    }
}
