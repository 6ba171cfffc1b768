/*
 * Interpolates each edge of a Rect linearly for the hover image's bounds animation, returning a
 * new Rect on every frame.
 */
package com.fb.androidhelper.views.dynamic;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

class ListRectEvaluator implements TypeEvaluator<Rect>
{
	public int interpolateInt(int start,int end,float frac)
	{
		// Example: start 10, end 20 and frac 0.55 give 15.5, which the cast truncates to 15.
		return (int)(start+(end-start)*frac);
	}

	public Rect interpolateRect(float frac,Rect a,Rect b)
	{
		return(new Rect(interpolateInt(a.left,b.left,frac),interpolateInt(a.top,b.top,frac),interpolateInt(a.right,b.right,frac),interpolateInt(a.bottom,b.bottom,frac)));
	}

	@Override
	public Rect evaluate(float fraction,Rect startValue,Rect endValue) 
	{
		return interpolateRect(fraction,startValue,endValue);
	}
}
