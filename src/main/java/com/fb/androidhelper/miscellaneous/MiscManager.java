/*
 * A concrete MiscManagerBase that is built from a Context and also keeps that Context itself.
 */
package com.fb.androidhelper.miscellaneous;

import android.content.Context;

public class MiscManager extends MiscManagerBase
{
	Context context;
	
	public MiscManager(Context context)
	{
		super(context);
		this.context = context;
	}
}
