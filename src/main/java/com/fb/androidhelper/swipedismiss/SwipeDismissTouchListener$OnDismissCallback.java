package com.fb.androidhelper.swipedismiss;

import android.view.View;

/**
 * The callback interface used by {@link SwipeDismissTouchListener} to inform its client about a successful
 * dismissal of its view.
 */
public interface SwipeDismissTouchListener$OnDismissCallback {
  /**
   * Called when the user has indicated they she would like to dismiss the view.
   *
   * @param view  The originating {@link android.view.View}.
   * @param token The token held by the touch listener.
   */
  void onDismiss(View view, Object token);
}
