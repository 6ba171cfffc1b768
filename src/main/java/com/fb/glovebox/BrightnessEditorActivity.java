/*
 * Shows a brightness seek bar and an auto-brightness toggle seeded from the system settings, with
 * BrightnessSeekListener and AutoBrightnessListener attached for changes. setBrightness writes the
 * system SCREEN_BRIGHTNESS value and, on API 7 through 13, also sets the window's own brightness.
 * A BrightnessUpdateTask is posted 5 seconds after creation, and pausing cancels it and finishes
 * the activity.
 */
package com.fb.glovebox;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.ToggleButton;

public class BrightnessEditorActivity extends Activity {
	  
	SeekBar brightnessBar;
	Context context;
	int brightnessMode;

	final void setBrightness(int val) {
		  
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	  {
		  Settings.System.putInt(getBaseContext().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, val);
		  
		  // Scales the 0–255 setting to the window's 0–1 range, e.g. 128 gives about 0.5; 0 is
		  // raised to 0.1.
		  float brightness = val / 255f;
		  if (brightness == 0)
		  {
			  brightness=0.1f;
		  }
		  WindowManager.LayoutParams lp = getWindow().getAttributes();
		  lp.screenBrightness = brightness;
		  getWindow().setAttributes(lp);
		  
	  }
	  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		  Settings.System.putInt(getBaseContext().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, val);
	  }
	  
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getLayoutInflater().inflate(R.layout.sidebar_toggle_brightness_layout, null));
		context = getApplicationContext();
		
		brightnessBar = (SeekBar) findViewById(R.id.seekBright);
	
		brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
		
		// If a setting is missing, the bar keeps its default progress; if the mode is missing, the
		// bar stays enabled and the toggle gets neither a state nor a listener.
		try {
			int systemBrightness = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
			brightnessBar.setProgress(systemBrightness);
		} catch (Settings.SettingNotFoundException s) {
			
		}
	    
	    
	    try{
	    	  brightnessMode = Settings.System.getInt(
	    		      getContentResolver(),
	    		      Settings.System.SCREEN_BRIGHTNESS_MODE);

	    	  	// In automatic mode the bar is disabled, so manual values cannot be set.
	    	  	brightnessBar.setEnabled(brightnessMode!=Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	    	  	ToggleButton toggleAuto = (ToggleButton)findViewById(R.id.toggleAutoBright);
	    	  	toggleAuto.setChecked(brightnessMode==Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	    	  	toggleAuto.setOnCheckedChangeListener(new AutoBrightnessListener(this));
	    } catch(Settings.SettingNotFoundException snfe){
	      	  
	    }
		
		handler = new Handler();
		updateRunnable = new BrightnessUpdateTask(this);
		handler.postDelayed(updateRunnable, delayMillis);

	}

	Handler handler;
	Runnable updateRunnable;
	static int delayMillis = 5000;

	@Override 
	public void onPause()
	{
	    super.onPause();
		// The pending task is removed before finishing, so it cannot run after the activity
		// closes.
		handler.removeCallbacks(updateRunnable);
		finish();
	}	
	
}
