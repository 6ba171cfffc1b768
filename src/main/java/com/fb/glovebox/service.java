package com.fb.glovebox;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

 public class service extends Service {
	 
	 
	 private View leftMarginView; 
	 private WindowManager wm;
	 private SharedPreferences prefs;
	 private boolean longpress, moved; 
	 private int handlerSize;
	 private boolean isPaused = true;
	 
	 static boolean mVisible = true, mDrawX = false, showToasts = false;
	 
	 iniThread initialThread;
	 runningAppThread mCurAppThread;
	 int mX, mY;
	 
	 int executeAction = 0;
	 private static final int ACTION_CANCELLED = -1;
	 private static final int ACTION_BAR = 1;
	 private static final int ACTION_FOLDER = 2;
	 private static final int ACTION_MENU = 3;
	 
	 /*
	  * 
	  * The BASIC Service class....
	  * 
	  * onCreate - OnStartCommand - onDestroy
	  * 
	  */
	 
	 @Override  
	  public IBinder onBind(Intent intent){return null;}
	  
	 @Override 
	 public void onCreate() {
		 super.onCreate();  
		 prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		 // The foreground notification is optional. Without it the service can be stopped more
		 // readily under memory pressure.
		 if(prefs.getBoolean("noti_enabled", true)) mStartForeground();
		 
		 IntentFilter filter = new IntentFilter(); 
		 filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);  
		 registerReceiver(mBroadcastReceiver, filter);
		 wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		 
		 if(prefs.getBoolean("checkPauseResume", true))	{
			 // Only polls the foreground app when pause/resume checking is enabled. Otherwise
			 // mCurAppThread stays null.
			 mCurAppThread = new runningAppThread(currentApp);
			 mCurAppThread.start();
		 }
	 }  
	 
	 @Override
	 public int onStartCommand(Intent i, int flags, int startId) {
		 if(i!=null && i.hasExtra("visible")) mVisible = i.getBooleanExtra("visible", true);
		 addLeftMargin();
		 
		 // START_STICKY asks the system to restart the service after it is killed. onStartCommand
		 // then rebuilds the strip.
		 return START_STICKY;	
	 }

	 //Run the Service on the Foreground
	 private void mStartForeground() {
	 
		 boolean trans = prefs.getBoolean("noti_trans", false);
	 
		 
			Intent intent = new Intent(this.getApplicationContext(), mainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("restart", true);
			PendingIntent pIntent = PendingIntent.getActivity
			  (this.getApplicationContext(), 0, intent, 0);
			
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(this)
			    .setContentTitle(getString(R.string.app_name))
			    .setContentText(getString(R.string.noti_desc))
			    .setSmallIcon(trans ? R.drawable.trans_icon : R.drawable.notification_icon)
			    .setContentIntent(pIntent)
			    .setOngoing(true)
			    .setWhen(0)
			    .setPriority(NotificationCompat.PRIORITY_MIN);
			
			 // The notification id 1 ties this notification to the foreground state of the
			 // service.
			 startForeground(1, mBuilder.getNotification());
	 }
	    
	 @Override 
	 public void onDestroy() { 
	    super.onDestroy();
        // Registration happens in onCreate, so this pairs with it exactly once per service
        // instance.
        unregisterReceiver(mBroadcastReceiver);
        removeLeftMargin();
        
        try {
        	// Setting DONE ends the polling loop, and interrupt() cuts short a pending sleep so
        	// the thread exits promptly.
        	if(mCurAppThread!=null) {	mCurAppThread.setState(runningAppThread.DONE);
        								mCurAppThread.interrupt();
    									mCurAppThread = null;
	   }} catch(Exception e) { Log.e("service/onDestroy-mCurAppThread", e.getMessage() ); }
        	
	
	 }
	 
	
	 /*
	  * 
	  * INTERACTION Section
	  * 
	  * Touch events
	  * Broadcast events
	  * Executed actions
	  * 
	  */
	 
	 
	 //Thread that reports a long press after 600 ms unless cancelled
	private static class iniThread extends Thread {	
		 Handler mHandler;int state;
				iniThread(Handler h){mHandler = h;}
				@Override 
				        public void run() {state=0;
				                 try {
				                         Thread.sleep(600);
				                         // A state of 1 means setState() ran before the 600 ms
				                         // passed, so no long press is reported.
				                         if(state==0) {
				                        	 Message msg = mHandler.obtainMessage();
					                         mHandler.sendMessage(msg);
				                         }interrupt();
				                 } catch (InterruptedException e) {}
				         }public void setState() {
				        	 state=1;interrupt();
				         }
	    }
	 
	 //Add the service margin (to access the action maenu)
    public void addLeftMargin() {  
    	// Removes any strip already shown, so repeated start commands and configuration changes
    	// never stack a second overlay.
    	removeLeftMargin();
    	int orientation = getResources().getConfiguration().orientation;
    	 
    	 Display display = wm.getDefaultDisplay();
		   
		//Convert 25dp to pixels
		   int sixhundredPixelsAsDp = (int)Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
		   
		   int mPlus = prefs.getInt("size", 50), mMinus = prefs.getInt("y", 20);
		   
		   // Top offset of the strip, as a share of half the usable height. Example: height 1280
		   // px, density 2 (50 px reserved), y=20 gives (1230/2)*20/100 = 123 px.
		   handlerSize = ((display.getHeight() - sixhundredPixelsAsDp)/2)*mMinus/100;
		   // Same example with size=50: 1230*50/100 - 123 = 492 px, the top offset taken off as the
		   // barPrefs preview does.
		   int mFinalSize = ((display.getHeight() - sixhundredPixelsAsDp)*mPlus/100) - handlerSize;
		   
		  LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		  leftMarginView = layoutInflater.inflate(R.layout.activity_maindock, null);
	 
		  ImageView imgTopLeft = (ImageView) leftMarginView.findViewById(R.id.imgTopLeft);
		  // The strip width is the "sensibility" preference in dp, turned into pixels.
		  imgTopLeft.getLayoutParams().width = calculateDpi(prefs.getInt("sensibility", getResources().getInteger(R.integer.pref_sensibility)), getBaseContext());
		  imgTopLeft.setBackgroundColor(mVisible ? Color.RED : Color.TRANSPARENT);
		  imgTopLeft.setOnTouchListener(touch);
		  
		  WindowManager.LayoutParams params = new WindowManager.LayoutParams( 
				  WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
				  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				  PixelFormat.TRANSLUCENT);
		  
		  // Side 0 means the left edge; any other value means the right.
		  boolean mLeft = prefs.getInt("side", 0) == 0 ? true : false;
		  
		  params.gravity = (mLeft ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
		  params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		  params.height = mFinalSize;
		  params.y = handlerSize;
		  params.x = 0;
		  
		  params.softInputMode = 32;
		  
		  // The strip is only added when the landscape option is off or the device is not in
		  // landscape. Otherwise the service runs with no overlay.
		  if(!prefs.getBoolean("checkLandscape", false) || !(orientation == Configuration.ORIENTATION_LANDSCAPE)) { wm.addView(leftMarginView, params); 
		  }
	 }  
    
    //Remove the service margin
    public void removeLeftMargin() { try { if(leftMarginView!=null) ((WindowManager)getSystemService(WINDOW_SERVICE)).removeView(leftMarginView); } catch(Exception e) {} } 
    
    //Decide which action to run based on the ACTION Down, Move and Up events
    View.OnTouchListener touch = new View.OnTouchListener() {  
		  @Override  
		  public boolean onTouch(View mview, MotionEvent event) {
			  
		   final int eventaction = event.getAction(); 
		   mX = (int)event.getX();
		   
		   // The touch y is relative to the strip. Adding the strip's top offset puts mY in the
		   // window's y coordinates.
		   mY = (int)event.getY() + handlerSize;
		   
		   switch (eventaction ) { 
		   case MotionEvent.ACTION_DOWN: DOWN(event); break;
		   case MotionEvent.ACTION_MOVE: MOVE(event); break;
		   case MotionEvent.ACTION_UP: UP(event); break;
		   case MotionEvent.ACTION_CANCEL:{
			   executeAction = -1;
			   UP(event);
			   break;
		   }}
		   
		   return true; 
		  } 
		  
	   private void DOWN(MotionEvent event) {
		   vibration(getBaseContext(), prefs);
		   initialThread = new iniThread(iniHandler);
		   initialThread.start();
	   }
	   
	   private void MOVE(MotionEvent event) {
		   moved = true;
	   }
	   
	   private void UP(MotionEvent event) {
		   // Else binds to the inner "if(!moved)". A long press without movement gives ACTION_MENU
		   // (3) and a long press with movement gives ACTION_BAR (1). Without a long press the
		   // value stays 0 and the toast shows "cancel". A preset value such as -1 from
		   // ACTION_CANCEL is never overwritten.
		   if(executeAction==0) if(longpress) if(!moved) executeAction = 3; else executeAction = 1;
		   // A release before 600 ms flags the timer thread so it never posts the long-press
		   // message for this gesture.
		   if(!longpress) initialThread.setState();
		   // Both flags are cleared on every release so each gesture is judged from scratch.
		   longpress = false;
		   moved = false;
		   
		   executeAction();
	   }
	   
	   
  };  
  
  
	private static void vibration(Context c, SharedPreferences p) { if(p.getBoolean("vibrateOnTouch", true)) { ((Vibrator)c.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20); } }
  
  /* *********************
   * HANDLERS
   * 
   * 
   * *********************/
  
  
  final Handler iniHandler = new Handler() { 
          @Override 
          public void handleMessage(Message msg) { 
        	  // Runs on the main thread, so longpress is set where the touch listener reads it.
        	  // The buzz is skipped once the finger has moved, but longpress is set either way.
        	  if(!moved) vibration(getBaseContext(), prefs);longpress = true;
          } 
  }; 
  
  //Notify toast
  private void executeAction() { String str = "cancel";
	  switch(executeAction) {
	  	case ACTION_BAR:str="bar";break;
	  	case ACTION_FOLDER:str="folder";break;
	  	case ACTION_MENU:str="menu";break;
	  } Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	  
	  // Reset to 0 so the next UP can pick an action again. Any non-zero value would block the
	  // choice in UP.
	  executeAction = 0;
  }
  
  //Handler to notify the user if a pause or resume has been called
  final Handler currentApp = new Handler() { 
	  @Override 
      public void handleMessage(Message msg) { String message = "";
      // 1 means pause (the strip is removed) and 2 means resume (the strip is added back). Any
      // other value is ignored.
      int mPause = msg.getData().getInt("isPaused");
      
      if(mPause==1) {removeLeftMargin();isPaused = true;message = getString(R.string.msg_paused); vibrate();
      			Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
      }else if(mPause==2) {addLeftMargin();isPaused = false;message = getString(R.string.msg_resumed);vibrate();
      Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
      }
      }
	  
	  private void vibrate() {
		   (((Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE))).vibrate(20);
	  } 
  }; 
  
  // Re-add the margin when the configuration (e.g. orientation) changes
  public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent myIntent) {
	        // Any configuration change, not only orientation, rebuilds the strip with fresh
	        // display sizes.
	        if(myIntent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
	        	try{
	        		addLeftMargin();
	        	}catch(Exception e) {Log.e("service/broadcast", e.getMessage());}
	        }
	    }
	};

  //Convert dp to pixels
  private static int calculateDpi(int pixel, Context c) {
	   float scale = c.getResources().getDisplayMetrics().density;
	   // Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
	   // giving 17.
	   return (int)(pixel * scale + 0.5f);
  }  
  
  //Check if theres a Pause/Resume happen
  private class runningAppThread extends Thread {
	  Handler mHandler;
	  static final int RUNNING = 1, DONE = 0; int mState; boolean tPause = false;
	  runningAppThread(Handler h) { mHandler = h; }
	  public void setState(int state) { mState = state; }

	  @Override
	  public void run() {
		  try { mState = RUNNING;
			  while (mState == RUNNING) {
		         ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		         // The first entry of getRunningTasks is the task currently in front.
		         String currentApp = am.getRunningTasks(Integer.MAX_VALUE).get(0).topActivity.getPackageName();
		        
		         // tPause makes the thread send one message per transition, not one every poll,
		         // while the installer stays in front.
		         if(currentApp.equals("com.android.packageinstaller") && !tPause) {
		        	 tPause = true;
		        	 Message msg = mHandler.obtainMessage(); Bundle b = new Bundle(); b.putInt("isPaused", 1);
		        	 msg.setData(b); mHandler.sendMessage(msg); Thread.sleep(1000);
		         }else if(!currentApp.equals("com.android.packageinstaller") && tPause) {
		        	 tPause = false;
		        	 Message msg = mHandler.obtainMessage(); Bundle b = new Bundle(); b.putInt("isPaused", 2);
		        	 msg.setData(b); mHandler.sendMessage(msg); Thread.sleep(1000);
		         }
		        
				         // Polls every 6 s, or 7 s right after a transition.
				         Thread.sleep(6000);        
			  	}
		  } catch (InterruptedException e) { Log.e("ERROR-iniThread", "Thread was Interrupted");
		  }
		  
	  }
  }
  

	 private static class DrawView extends View {

		  Bitmap folder_bg,folder_hightlight, icon_bg, icon_hightlight; Paint paintPopup = new Paint(),
				  paintBarBg = new Paint(), paintFolder = new Paint(), rPaint = new Paint(),
				  paint_txt = new Paint(), paint_folder_txt = new Paint(); Boolean mIsClosing = false;
		  int touchY = 0, touchX = 0;


		  public DrawView(Context context) { super(context);}

		  private void drawIcons(Canvas comboImage) { }

		  public void setTouchY(int mTouchY) { touchY = mTouchY; }
		  public void setTouchX(int mTouchX) { touchX = mTouchX; }

	  } 
 }
