/*
 * Linearly interpolates all four edges of a Rect, returning a fresh Rect for each frame of the
 * hover image's bounds animation.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

class RecyclerRectEvaluator implements TypeEvaluator<Rect>
{
	public int interpolateInt(int start,int end,float frac)
	{
		// Example: start 0, end 100 and frac 0.25 give 25; the int cast truncates any fraction.
		return (int)(start + (end-start)*frac);
	}

	public Rect interpolateRect(float frac,Rect a,Rect b)
	{
		return new Rect(
			interpolateInt(a.left,b.left,frac),
			interpolateInt(a.top,b.top,frac),
			interpolateInt(a.right,b.right,frac),
			interpolateInt(a.bottom,b.bottom,frac));
	}

	@Override
	 public Rect evaluate(float fraction,Rect startValue,Rect endValue) 
	 {
		return interpolateRect(fraction,startValue,endValue);
	 }
}
