/*
 * Loads an item's icon off the UI thread and shows it in an ImageView. The constructor tags the
 * view with the task. doInBackground calls loadBitmap, which for app and shortcut items first
 * checks the shared LruCache under packageName + className, and on a miss builds the bitmap from
 * the item's drawable and caches a copy. onPostExecute passes the result to displayBitmap, which
 * sets it only if the view still exists and still carries this task as its tag. The fade-in plays
 * only when an app or shortcut icon had to be built because it was not in the cache.
 */
package com.fb.androidhelper.miscellaneous;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fb.androidhelper.R;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTask<Object, Object, Bitmap>
{
	/**
	 * Set only on a cache miss for app or shortcut items, so icons served from the cache, and
	 * other item types, appear without the fade.
	 */
	private boolean shouldAnimate = false;
	private ItemInfo itemInfo;
	private Context context;
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * A weak reference, so a pending task does not keep a discarded view in memory.
	 */
	private final WeakReference<ImageView> imageViewRef;
	
	public BitmapLoadTask(ImageView imageView, Context context, LruCache<String, Bitmap> memoryCache, ItemInfo itemInfo)
	{
		this.imageViewRef = new WeakReference<ImageView>(imageView);
		// The view remembers its latest task, so an earlier task for a recycled row shows nothing.
		imageView.setTag(this);
		this.context = context;
		this.memoryCache = memoryCache;
		this.itemInfo = itemInfo;
	}
	
	protected Bitmap loadBitmap(Object... params)
	{
		Bitmap bm = null;
		
		try
		{
			// Icons of these item types are cached under package name + activity name
			if(itemInfo.type == ItemInfo.TYPE_APP || itemInfo.type == ItemInfo.TYPE_SHORTCUT)
			{
				if(itemInfo != null)
				{
					bm = memoryCache.get(itemInfo.packageName + itemInfo.className);
				}
				
				if(bm == null && itemInfo != null)
				{
					shouldAnimate = true;
					Drawable drawable = itemInfo.getIcon(context);
					
					if(drawable != null)
					{
						bm = MiscManager.drawableToBitmap(drawable);
						// A mutable copy goes into the cache, so the cached entry is a separate
						// bitmap from the one returned for display.
						memoryCache.put(itemInfo.packageName + itemInfo.className, bm.copy(bm.getConfig(), true));
					}
				}
			}
			else
			{
				// Other item types are never cached; a null icon makes drawableToBitmap return
				// null, which leads to the fallback below.
				bm = MiscManager.drawableToBitmap(itemInfo.getIcon(context));
			}
		}
		catch(Exception ex)
		{
			// Any failure while loading leaves bm null, so the launcher icon is shown instead.
			bm = null;
		}
		
		if(bm == null)
		{
			bm = MiscManager.drawableToBitmap(context.getResources().getDrawable(R.drawable.ic_launcher));
		}
		
		return bm;
	}
	
	protected void displayBitmap(Bitmap bitmap)
	{
		if(imageViewRef != null && bitmap != null)
		{
			final ImageView imageView = imageViewRef.get();
			
			// A recycled view holds a newer task in its tag, so this stale result is dropped
			// rather than overwriting the row's current icon.
			if(imageView != null && imageView.getTag() == this)
			{
				Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				
				imageView.setImageBitmap(bitmap);
				
				if(shouldAnimate)
				{
					imageView.startAnimation(fadeInAnim);
				}
			}
		}
	}
	
	@Override
	protected Bitmap doInBackground(Object... params)
	{
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		displayBitmap(bitmap);
	}
}
