/*
 * An ItemInfo whose type is set to TYPE_WIDGET when it is constructed.
 */
package com.jalvora.widgets;

import com.fb.androidhelper.miscellaneous.ItemInfo;

public class WidgetInfo extends ItemInfo
{
	public WidgetInfo()
	{
		super();
		type = TYPE_WIDGET;
	}
}
