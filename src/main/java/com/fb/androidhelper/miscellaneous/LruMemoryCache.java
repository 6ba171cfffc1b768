/*
 * A bitmap cache whose budget is measured in kilobytes. It uses one eighth of the maximum heap.
 * sizeOf reports each bitmap's size in kilobytes, so entries are evicted by the memory they use
 * rather than by their count.
 */
package com.fb.androidhelper.miscellaneous;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class LruMemoryCache extends LruCache<String, Bitmap>
{
	private final Context context;
	
	public LruMemoryCache(Context context)
	{
		// For example, a maxMemory of 64 MB gives 65536 KB / 8 = 8192 KB of cache.
		super((int)(Runtime.getRuntime().maxMemory() / 1024) / 8);
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	protected int bitmapSize(String key, Bitmap bitmap)
	{
		// The way memory is measured depends on the API level. Integer division means a bitmap
		// under 1 KB counts as 0.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			return bitmap.getAllocationByteCount() / 1024;
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			return bitmap.getByteCount() / 1024;
		}
		else
		{
			return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
		}
	}
	
	@Override
	protected int sizeOf(String key, Bitmap value)
	{
		return bitmapSize(key, value);
	}
}
