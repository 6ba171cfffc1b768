package com.fb.glovebox;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class filesManager {

	public static String dirType_Shortcut = "shortcuts";
	public static String dirType_App = "app";
	
	Context mContext; 
	private SharedPreferences prefs;

	public filesManager(Context context) {
		mContext = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Saves a Bitmap to disk (Application private data storage).
	 * @param image the bitmap to save
	 * @return full path to the image
	 */
	public String saveImageToSD(Bitmap image, String dirType) {
		String icon = null;
    	// Each dirType keeps its own counter, so files are named like "app0.png", "app1.png".
    	String key = dirType+"_count";
		int counter = prefs.getInt(key, 0);
		FileOutputStream out = null;
		
		try {
	    	String root_dir = mContext.getFilesDir().toString();
	    	String icon_name = dirType+counter+".png";
			File myImgPath = new File(root_dir,icon_name);
			out = new FileOutputStream(myImgPath);
			image.compress(Bitmap.CompressFormat.PNG, 85, out);
		    out.flush();
		    out.close();
		    // The counter is advanced only after a successful write; a failure returns null and
		    // the same name is reused next time.
		    counter = counter + 1;
		    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		    editor.putInt(key, counter);
		    editor.commit();		    
		    if (icon_name != null) {
		    	icon = root_dir+"/"+icon_name;
		    }
		} catch (Exception e) {
			Log.e("saveImageSD", e.getMessage());            
			try { if (out != null) out.close(); } catch (Exception e2) {}
		}
		return icon;
	}
	
	/**
	 * Changes a Drawable to a Bitmap
	 * @param drawable input Drawable
	 * @return Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		else {	
			// Non-bitmap drawables are drawn onto a new ARGB_8888 bitmap at their intrinsic size;
			// a drawable with no intrinsic size (-1) cannot be converted this way.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap); 
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Scales a pixel value by the display density.
	 * @param pixel Pixel resolution
	 * @return int scaled pixels
	 */
	public int calculateDpi(int pixel) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 48 at density 1.5 gives 72.
		int dpPixels = (int) (pixel * scale + 0.5f);
		return dpPixels;
		}
	
}
