/*
 * Device, package and display helpers used throughout the app. Static methods take a Context, and
 * instance methods wrap them with the Context stored at construction. Some helpers, such as the
 * keyboard check, the back key and reboot, write commands to an "su" shell. They reuse a process
 * and stream passed in, or start a new one when null is given. Errors in the shell helpers are
 * swallowed, so they report false or do nothing.
 */
package com.fb.androidhelper.miscellaneous;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;

public abstract class MiscManagerBase
{
	private Context context;
	private SharedPreferences preferences;
	HashMap map = new HashMap();
	
	public MiscManagerBase(Context context)
	{
		this.context = context;
		// Shared preferences are resolved once, when the object is constructed.
		preferences = getSharedPrefs(context);
	}
	
	public static int dpToPixels(int dp, Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int)(dp * density + 0.5f);
	}
	
	private int getDimensionByName(Resources resources, String name)
	{
		// Looks up a framework dimension by name. getIdentifier returns 0 when the name is
		// unknown, so the method returns 0 in that case.
		int id = resources.getIdentifier(name, "dimen", "android");
		
		if(id > 0)
		{
			return resources.getDimensionPixelSize(id);
		}
		
		return 0;
	}
	
	public static SharedPreferences getSharedPrefs(Context context)
	{
		SharedPreferences sp;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			// Uses the same file as the default preferences, but with MODE_MULTI_PROCESS, so
			// values written by other processes are reloaded.
			sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		}
		
		return sp;
	}
	
	public static boolean isServiceRunning(Context context, String className)
	{
	    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    
	    // Integer.MAX_VALUE asks for every running service, and each is matched by its fully
	    // qualified class name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
	    {
	        if (className.equals(service.service.getClassName())) 
	        {
	            return true;
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * Runs dumpsys for the input method in the shell and reads lines until the echoed marker or
	 * the end of the stream. Returns true only if the joined output contains
	 * mShowInputRequested=true; any exception gives false.
	 */
	public static boolean isKeyboardShown(Process process, OutputStream outputStream)
	{
		try
		{
			if(process == null){ process = Runtime.getRuntime().exec("su"); }
			if(outputStream == null){ outputStream = process.getOutputStream(); }
			
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			DataOutputStream dOut = new DataOutputStream(outputStream);
			
			dOut.writeBytes("dumpsys input_method\n");
			// The echoed marker tells where the dumpsys output ends
			dOut.writeBytes("echo exit\n");
			
			dOut.flush();
			
			StringBuilder sb = new StringBuilder();
			String tmp;
			
			while((tmp = inputReader.readLine()) != null)
			{
				if(tmp.equals("exit")){ break; }
				// Lines are joined without separators, which is enough for the substring test.
				sb.append(tmp);
			}
			
			return sb.toString().contains("mShowInputRequested=true");
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	public static boolean isPackageInstalled(String packageName, Context c)
	{
		PackageManager pm = c.getPackageManager();
		
		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			return true;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			return false;
		}
	}
	
	public static int getOrientation(Context context)
	{
		return context.getResources().getConfiguration().orientation;
	}
	
	public static int getVersionCode(String pkgName, Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionCode;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			// -1 signals that the package is not installed.
			return -1;
		}
	}
	
	public static void sendBackKeyEvent(Process process, OutputStream outputStream)
	{
		try
		{
			// Writes the key event command to the shell without waiting for a result; any failure
			// is ignored.
			if(process == null){ process = Runtime.getRuntime().exec("su"); }
			if(outputStream == null){ outputStream = process.getOutputStream(); }
			
			DataOutputStream dos = new DataOutputStream(outputStream);
			dos.writeBytes("input keyevent 4\n");
			dos.flush();
		}
		catch(Exception ex)
		{}
	}
	
	public int getActionBarSize()
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds 25 dp up: density 1.5 gives 37.5, which becomes 38.
		return (int)Math.ceil((25 * density));
	}
	
	public int dpToPx(int dp)
	{
		return dpToPixels(dp, context);
	}
	
	public String getAppLabel(String appPackage, String appActivity)
	{
		PackageManager pm = context.getPackageManager();
		// The label stays empty if the activity is not found or loading fails.
		String label = "";
		
		try
		{
			CharSequence itemCs = pm.getActivityInfo(new ComponentName(appPackage, appActivity), 0).loadLabel(pm);
			label = new StringBuilder(itemCs.length()).append(itemCs).toString(); 
		} 
		catch (PackageManager.NameNotFoundException e){}
		catch (Exception e){}
		
		return label;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		Bitmap bitmap = null;
		
		try
		{
			// A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its
			// intrinsic size into a new ARGB_8888 bitmap. A null drawable throws inside the try
			// and yields null.
			if(drawable instanceof BitmapDrawable)
			{
			    bitmap = ((BitmapDrawable)drawable).getBitmap();
			}
			else
			{
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); 
				Canvas canvas = new Canvas(bitmap); 
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
				drawable.draw(canvas);
			}
		}
		catch(NullPointerException ex)
		{
			bitmap = null;
		}
		
		return bitmap;
	}
	
	public boolean isInstalled(String packageName)
	{
		return isPackageInstalled(packageName, context);
	}
	
	@SuppressLint("NewApi")
	public int getNavigationBarHeight()
	{
		int orientation = getCurrentOrientation();
		Resources resources = context.getResources();
		int height = 0;
		
		// Any orientation but portrait uses the landscape dimension.
		boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
		// Before Ice Cream Sandwich a menu key is assumed, so the height stays 0.
		boolean hasMenuKey = true;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !hasMenuKey)
		{
			// Only devices without a permanent menu key report a height, taken from the portrait
			// or landscape dimension; e.g., for a landscape device without keys it reads
			// navigation_bar_height_landscape.
			String dimensionName = isPortrait ? "navigation_bar_height" : "navigation_bar_height_landscape";
			height = getDimensionByName(resources, dimensionName);
		}
		
		return height;
	}
	
	public boolean isDefaultLauncher(String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Compares the package of the activity that resolves the home intent by default with the
		// given name.
		return packageName.equals(info.activityInfo.packageName);
	}
	
	public int getCurrentOrientation()
	{
		return getOrientation(context);
	}
	
	public static void reboot()
	{
		try
		{
			// Writes the reboot command to a new su shell; an IOException is ignored.
			Process process = Runtime.getRuntime().exec("su");
			OutputStream os = process.getOutputStream();
			os.write("reboot\n\r".getBytes());
			os.flush();
		} 
		catch (IOException e)
		{}
	}

	/**
	 * Dismisses the dialog first, then forwards the click to the wrapped listener when one is set.
	 */
	static class DismissClickListener
		implements DialogInterface.OnClickListener
	{

		private DialogInterface.OnClickListener listener;

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			if(listener != null)
			{
				listener.onClick(dialog, which);
			}
		}
	}

	/**
	 * Dismisses the dialog and then calls reboot.
	 */
	static class RebootClickListener
		implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			MiscManagerBase.reboot();
		}
	}
}
