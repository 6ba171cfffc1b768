/*
 * Declares one callback that receives a position value and a View.
 */
package com.fb.androidhelper.views.overscroll.transformer;

import android.view.View;

public interface OverScrollPageTransformer  {
	public void transformPage(float position , View view);
}
