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
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

import com.fb.glovebox.db.DataBaseHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

 /**
  * Keeps a touch strip on one screen edge as a system overlay. A long press on the strip shows the
  * bar of entries, and the release runs the entry under the finger. A polling thread can pause the
  * strip while some apps are in front.
  */
 public class service extends Service {
	 
	 
	 private View leftMarginView; 
	 private WindowManager wm;
	 private SharedPreferences prefs;
	 private boolean longpress, moved; 
	 private int handlerSize, stripWidth, stripHeight;
	 private DrawView drawView;
	 private boolean isPaused = false;
	 
	 /**
	  * Static, so mVisible lasts across service instances in one process. onStartCommand changes
	  * it only when the start intent carries "visible".
	  */
	 static boolean mVisible = true, mDrawX = false, showToasts = false;
	 
	 iniThread initialThread;
	 runningAppThread mCurAppThread;
	 /**
	  * mX is relative to the strip; mY is in the window's y coordinates.
	  */
	 int mX, mY;
	 
	 /**
	  * 0 means no action chosen yet. UP decides only while it is 0, and executeAction resets it.
	  */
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
		 // Registered at run time, since ACTION_CONFIGURATION_CHANGED reaches only receivers
		 // registered this way.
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
		 // A null intent, as on a sticky restart, keeps the last mVisible.
		 if(i!=null && i.hasExtra("visible")) mVisible = i.getBooleanExtra("visible", true);
		 // While paused the strip stays away; the resume adds it back with the saved settings.
		 if(!isPaused) addLeftMargin();
		 
		 // START_STICKY asks the system to restart the service after it is killed. onStartCommand
		 // then rebuilds the strip.
		 return START_STICKY;	
	 }

	 //Run the Service on the Foreground
	 private void mStartForeground() {
	 
		 boolean trans = prefs.getBoolean("noti_trans", false);
	 
		 
			Intent intent = new Intent(this.getApplicationContext(), mainActivity.class);
			// With "restart", tapping the notification stops and restarts this service through
			// mainActivity.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("restart", true);
			// Request code 0 with flags 0 returns any existing PendingIntent for an equal intent,
			// along with its old extras.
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
        // Removes the strip and any open bar. Both removals ignore windows that are already gone.
        removeLeftMargin();
        if(drawView!=null) removeBar(drawView);
        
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
		 /**
		  * state is 0 while waiting and 1 once UP has flagged the release.
		  */
		 Handler mHandler;int state;
				iniThread(Handler h){mHandler = h;}
				@Override 
				        public void run() {state=0;
				                 try {
				                         Thread.sleep(600);
				                         // A state of 1 means setState() ran before the 600 ms
				                         // passed, so no long press is reported.
				                         if(state==0) {
				                        	 // The thread itself goes in msg.obj, so the handler
				                        	 // can check whether this gesture was already
				                        	 // released.
				                        	 Message msg = mHandler.obtainMessage(0, this);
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
    	// Read now and checked at the end, where landscape may keep the strip out.
    	int orientation = getResources().getConfiguration().orientation;
    	 
    	 Display display = wm.getDefaultDisplay();
		   
		//Convert 25dp to pixels
		   int statusBarPixels = (int)Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
		   
		   // Both are percentages of the usable height (screen minus 25 dp). "size" places the
		   // strip's bottom; "y" places its top, as a share of half that height.
		   int mPlus = prefs.getInt("size", 50), mMinus = prefs.getInt("y", 20);
		   
		   // Top offset of the strip, as a share of half the usable height. Example: height 1280
		   // px, density 2 (50 px reserved), y=20 gives (1230/2)*20/100 = 123 px.
		   handlerSize = ((display.getHeight() - statusBarPixels)/2)*mMinus/100;
		   // Same example with size=50: 1230*50/100 - 123 = 492 px, the top offset taken off as the
		   // barPrefs preview does, and no less than 0.
		   int mFinalSize = Math.max(0, ((display.getHeight() - statusBarPixels)*mPlus/100) - handlerSize);
		   // DrawView uses this as the bar's minimum height.
		   stripHeight = mFinalSize;
		   
		  LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		  // Inflated with no parent, because the window manager provides the window.
		  leftMarginView = layoutInflater.inflate(R.layout.activity_maindock, null);
	 
		  ImageView imgTopLeft = (ImageView) leftMarginView.findViewById(R.id.imgTopLeft);
		  // The strip width is the "sensibility" preference in dp, turned into pixels.
		  imgTopLeft.getLayoutParams().width = stripWidth = calculateDpi(prefs.getInt("sensibility", getResources().getInteger(R.integer.pref_sensibility)), getBaseContext());
		  // When not visible, the strip is transparent but still catches touches.
		  imgTopLeft.setBackgroundColor(mVisible ? Color.RED : Color.TRANSPARENT);
		  imgTopLeft.setOnTouchListener(touch);
		  
		  // NOT_FOCUSABLE and NOT_TOUCH_MODAL send key input and touches outside the strip to the
		  // app underneath.
		  WindowManager.LayoutParams params = new WindowManager.LayoutParams( 
				  WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
				  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
				  PixelFormat.TRANSLUCENT);
		  
		  // Side 0 means the left edge; any other value means the right.
		  boolean mLeft = prefs.getInt("side", 0) == 0 ? true : false;
		  
		  // x and y are offsets from the chosen edge and the top, so params.y is the strip's top.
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
		   // Relative to the strip's left. DrawView.edge turns this into a distance from the
		   // screen edge.
		   mX = (int)event.getX();
		   
		   // The touch y is relative to the strip. Adding the strip's top offset puts mY in the
		   // window's y coordinates.
		   mY = (int)event.getY() + handlerSize;
		   
		   switch (eventaction ) { 
		   case MotionEvent.ACTION_DOWN: DOWN(event); break;
		   case MotionEvent.ACTION_MOVE: MOVE(event); break;
		   case MotionEvent.ACTION_UP: UP(event); break;
		   case MotionEvent.ACTION_CANCEL:{
			   // -1 keeps UP from choosing, so executeAction runs nothing and only closes the bar.
			   executeAction = -1;
			   UP(event);
			   break;
		   }}
		   
		   // Consuming every event keeps the rest of the gesture coming to the strip.
		   return true; 
		  } 
		  
	   private void DOWN(MotionEvent event) {
		   vibration(getBaseContext(), prefs);
		   // A new timer for each press. The release flags it through setState, so a late message
		   // is dropped.
		   initialThread = new iniThread(iniHandler);
		   initialThread.start();
	   }
	   
	   private void MOVE(MotionEvent event) {
		   moved = true;
		   // Once the bar shows, the finger picks its entry; over an open folder the release runs
		   // one of the folder's apps.
		   if(drawView!=null) { moveBar(); executeAction = drawView.mFolder>=0 ? ACTION_FOLDER : 0; }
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
		   
		   // This runs on every release, cancelled ones included, so the bar is always closed and
		   // executeAction reset.
		   executeAction();
	   }
	   
	   
  };  
  
  
	/**
	 * A 20 ms buzz, skipped when "vibrateOnTouch" is off.
	 */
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
        	  // A message that comes after its gesture's release (setState) is dropped.
        	  // The buzz is skipped once the finger has moved, but longpress is set either way.
        	  if(((iniThread)msg.obj).state==1) return;
        	  if(!moved) vibration(getBaseContext(), prefs);longpress = true;
        	  // The bar first appears at the finger's last recorded position.
        	  showBar();
          } 
  }; 
  
  //Run the chosen action through the actions activity and close the bar
  private void executeAction() { String str = "cancel";
	  Intent i = null;
	  // Defaults to 1 (home).
	  int fullswipe = prefs.getInt("fullswipe", 1);
	  // A release past the screen's far edge does what "fullswipe" says: 0 nothing special,
	  // 1 home, 2 cancel.
	  if((executeAction==ACTION_BAR || executeAction==ACTION_FOLDER) && fullswipe>0 && drawView.isFullSwipe()) {
		  if(fullswipe==1) i = action("home", null, null);
	  } else switch(executeAction) {
	  	// A selection of -1 (no entry under the finger) gives no intent, so nothing starts.
	  	case ACTION_BAR:str="bar"; i = entryAction(drawView.mActions, drawView.mSelected);break;
	  	case ACTION_FOLDER:str="folder"; int sel = drawView.mFolderSelected;
	  		// A folder app index of -1 means the finger is over no app, so nothing starts.
	  		if(sel>=0) i = action("package", drawView.folder_package.get(sel), drawView.folder_activity.get(sel));break;
	  	case ACTION_MENU:str="menu"; i = action("menu", null, null);break;
	  } if(showToasts) Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	  // Started before closeBar, which clears drawView.
	  if(i!=null) startActivity(i);
	  closeBar();
	  
	  // Reset to 0 so the next UP can pick an action again. Any non-zero value would block the
	  // choice in UP.
	  executeAction = 0;
  }
  
  //The bar entry sel as an intent for actions; back, forward and recent apps have no branch there
  private Intent entryAction(actionsManager am, int sel) {
	  if(sel<0) return null;
	  // The type codes are 1 app, 2 shortcut, 4 widget and -1 home. Any other type returns null
	  // and starts nothing.
	  switch(am.get_action(sel)) {
	  	case 1: return action("package", am.get_action_value(sel), am.get_action_value_activity(sel));
	  	case 2: return action("shortcut", am.get_action_value(sel), null);
	  	case 4: return action("widget", am.get_action_value(sel), null);
	  	case -1: return action("home", null, null);
	  } return null;
  }
  
  private Intent action(String action, String value, String activity) {
	  // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
	  return new Intent(this, actions.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("action", action)
			  .putExtra("action_value", value).putExtra("action_value_activity", activity)
			  .putExtra("slide_effect", prefs.getBoolean("checkEffects", true));
  }
  
  //Show the bar beside the strip, on its side and over its span
  private void showBar() {
	  // Side 0 is the left edge, as in addLeftMargin. The bar starts at the strip's top and is at
	  // least the strip's height.
	  drawView = new DrawView(this, prefs, prefs.getInt("side", 0) == 0, stripWidth, handlerSize, stripHeight);
	  // Full screen, so the drawing shares the strip window's y (mY); touches stay with the strip.
	  WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			  WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
			  PixelFormat.TRANSLUCENT);
	  params.gravity = Gravity.LEFT | Gravity.TOP;
	  // Placed and selected before it is added, so its first frame already highlights the finger's
	  // entry.
	  moveBar();
	  wm.addView(drawView, params);
  }
  
  private void moveBar() {
	  drawView.setTouchX(mX);
	  drawView.setTouchY(mY);
	  drawView.select();
  }
  
  //Close the bar, fading it out when checkFade is set
  private void closeBar() {
	  final DrawView bar = drawView;
	  // Cleared at once, so MOVE and the next gesture see no bar while this one fades.
	  drawView = null;
	  if(bar==null) return;
	  if(!prefs.getBoolean("checkFade", true)) { removeBar(bar); return; }
	  // Highlights and titles are not drawn while closing.
	  bar.mIsClosing = true;
	  bar.invalidate();
	  // The window is removed only after the 300 ms fade ends.
	  ViewPropertyAnimator.animate(bar).alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
		  @Override
		  public void onAnimationEnd(Animator animation) { removeBar(bar); }
	  });
  }
  
  /**
   * Failures, such as a view already removed, are ignored.
   */
  private void removeBar(View bar) { try { wm.removeView(bar); } catch(Exception e) {} }
  
  //Handler to notify the user if a pause or resume has been called
  final Handler currentApp = new Handler() { 
	  @Override 
      public void handleMessage(Message msg) { String message = "";
      // 1 means pause (the strip is removed) and 2 means resume (the strip is added back). Any
      // other value is ignored.
      int mPause = msg.getData().getInt("isPaused");
      
      // Both branches buzz for 20 ms whatever "vibrateOnTouch" says.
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
	        		// While paused, the resume message adds the strip back instead.
	        		if(!isPaused) addLeftMargin();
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
	  /**
	   * mState is set from the main thread and checked once per poll. interrupt() ends a pending
	   * sleep.
	   */
	  static final int RUNNING = 1, DONE = 0; int mState; boolean tPause = false;
	  runningAppThread(Handler h) { mHandler = h; }
	  public void setState(int state) { mState = state; }

	  @Override
	  public void run() {
		  try { mState = RUNNING;
			  while (mState == RUNNING) {
		         ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		         // The first entry of getRunningTasks is the task currently in front. The list is
		         // empty while no task is known (as right after boot); that poll is skipped.
		         List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
		         // This skip also waits 6 s, so empty polls come at the normal rate.
		         if(tasks.isEmpty()) { Thread.sleep(6000); continue; }
		         String currentApp = tasks.get(0).topActivity.getPackageName();
		         // The package installer in front always pauses the strip, whether the blacklist
		         // is on or off.
		         boolean pause = currentApp.equals("com.android.packageinstaller") || isBlacklisted(currentApp);
		        
		         // tPause makes the thread send one message per transition, not one every poll,
		         // while the installer or a blacklisted app stays in front.
		         if(pause && !tPause) {
		        	 tPause = true;
		        	 Message msg = mHandler.obtainMessage(); Bundle b = new Bundle(); b.putInt("isPaused", 1);
		        	 msg.setData(b); mHandler.sendMessage(msg); Thread.sleep(1000);
		         }else if(!pause && tPause) {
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
	  
	  //Whether the package is in the blacklist table, while the blacklist is active
	  private boolean isBlacklisted(String packageName) {
		  // While the blacklist is active, the database is opened on every poll. The package name
		  // is passed as a query argument.
		  if(!prefs.getBoolean("blacklistactive", false)) return false;
		  DataBaseHelper db = new DataBaseHelper(service.this);
		  Cursor c = db.getReadableDatabase().rawQuery("SELECT _id FROM " + db.TABLE_BLACK + " WHERE package = ?", new String[] { packageName });
		  boolean found = c.getCount() > 0;
		  c.close();
		  db.close();
		  return found;
	  }
  }
  

	 /**
	  * The bar window: a column of the actionsManager entries beside the strip, plus the column of
	  * an open folder. The service sets the touch point and then calls select().
	  */
	 private static class DrawView extends View {

		  Bitmap folder_bg,folder_hightlight, icon_bg, icon_hightlight; Paint paintPopup = new Paint(),
				  paintBarBg = new Paint(), paintFolder = new Paint(), rPaint = new Paint(),
				  paint_txt = new Paint(), paint_folder_txt = new Paint(); Boolean mIsClosing = false;
		  int touchY = 0, touchX = 0;
		  
		  actionsManager mActions; boolean mLeft; int mStripWidth, mTop, mHeight, mIconSize, mSpace, mBarWidth;
		  // The entry under the finger, the entry of the open folder and the folder's app under the finger
		  int mSelected = -1, mFolder = -1, mFolderSelected = -1, mFolderTop;
		  ArrayList<String> folder_title = new ArrayList<String>(), folder_package = new ArrayList<String>(),
				  folder_activity = new ArrayList<String>();
		  ArrayList<Drawable> folder_icons = new ArrayList<Drawable>();

		  // The bar spans top to top + height of the screen at the strip's side (left or right).
		  // Icons are sized by "density" (1 to 5) and spaced by "theme_icon_space" (dp).
		  public DrawView(Context context, SharedPreferences prefs, boolean left, int stripWidth, int top, int height) { super(context);
			  mActions = new actionsManager(context); mLeft = left; mStripWidth = stripWidth; mTop = top; mHeight = height;
			  Resources r = getResources();
			  float d = r.getDisplayMetrics().density;
			  // Icon size in dp is 24 + 8 × density. The default 3 gives 48 dp, which is 96 px at
			  // screen density 2.
			  mIconSize = (int)((24 + 8 * prefs.getInt("density", 3)) * d);
			  mSpace = (int)(prefs.getInt("theme_icon_space", 10) * d);
			  // An icon with a space on each side: 96 + 2 × 20 = 136 px with the defaults at
			  // density 2.
			  mBarWidth = mIconSize + 2 * mSpace;
			  // Entry i starts at mTop + mSpace + i × (icon + space). With mTop 123, icon 96 and
			  // space 20 the tops are 143, 259, 375 and so on.
			  for (int i = 0; i < mActions.getCount(); i++) mActions.set_y(i, mTop + mSpace + i * (mIconSize + mSpace));
			  
			  icon_bg = BitmapFactory.decodeResource(r, R.drawable.icon_bg);
			  icon_hightlight = BitmapFactory.decodeResource(r, R.drawable.icon_hightlight);
			  folder_bg = BitmapFactory.decodeResource(r, R.drawable.folder_bg);
			  folder_hightlight = BitmapFactory.decodeResource(r, R.drawable.folder_hightlight);
			  // The bar takes the colour of the applied theme, and both panels the opacity.
			  TypedArray colors = r.obtainTypedArray(R.array.theme_colors);
			  // "theme" indexes theme_colors, and an entry with no colour gives black. SRC_IN
			  // paints the bitmap's shape in that colour.
			  paintBarBg.setColorFilter(new PorterDuffColorFilter(colors.getColor(prefs.getInt("theme", 0), Color.BLACK), PorterDuff.Mode.SRC_IN));
			  colors.recycle();
			  // An alpha from 0 (clear) to 255, with a default of 230.
			  paintBarBg.setAlpha(prefs.getInt("opacity", 230));
			  paintFolder.setAlpha(prefs.getInt("opacity", 230));
			  paintPopup.setColor(0xC8000000);
			  paint_txt.setColor(Color.WHITE);
			  paint_folder_txt.setColor(0xFFFFBB33);
			  paint_txt.setTextSize(16 * d);
			  paint_folder_txt.setTextSize(16 * d);
			  paint_txt.setAntiAlias(true);
			  paint_folder_txt.setAntiAlias(true);
			  rPaint.setFilterBitmap(true);
		  }
		  
		  @Override
		  protected void onDraw(Canvas canvas) { drawIcons(canvas); }

		  private void drawIcons(Canvas comboImage) {
			  int step = mIconSize + mSpace, count = mActions.getCount();
			  // The background is at least the strip's height and grows as entries need it. Five
			  // entries of 116 px plus 20 need 600 px.
			  comboImage.drawBitmap(icon_bg, null, rect(0, mTop, mBarWidth, mTop + Math.max(mHeight, count * step + mSpace)), paintBarBg);
			  for (int i = 0; i < count; i++) drawIcon(comboImage, mActions.get_icon(i), 0, mActions.get_y(i), i == mSelected ? icon_hightlight : null);
			  if (mFolder >= 0) {
				  // The folder column sits just past the bar, from one to two bar widths from the
				  // edge.
				  comboImage.drawBitmap(folder_bg, null, rect(mBarWidth, mFolderTop, 2 * mBarWidth, mFolderTop + folder_icons.size() * step + mSpace), paintFolder);
				  for (int i = 0; i < folder_icons.size(); i++) drawIcon(comboImage, folder_icons.get(i), mBarWidth, mFolderTop + mSpace + i * step, i == mFolderSelected ? folder_hightlight : null);
			  }
			  if (mIsClosing) return;
			  // A folder app's title goes past the folder column. An entry's title goes past the
			  // bar, or past the folder column while a folder is open.
			  if (mFolderSelected >= 0) drawTitle(comboImage, folder_title.get(mFolderSelected), 2 * mBarWidth, mFolderTop + mSpace + mFolderSelected * step, paint_folder_txt);
			  else if (mSelected >= 0) drawTitle(comboImage, mActions.getTitle(mSelected), (mFolder >= 0 ? 2 : 1) * mBarWidth, mActions.get_y(mSelected), paint_txt);
		  }
		  
		  private void drawIcon(Canvas c, Drawable icon, int x, int y, Bitmap highlight) {
			  // The highlight reaches half a space beyond the icon on every side.
			  if (highlight != null && !mIsClosing) c.drawBitmap(highlight, null, rect(x + mSpace / 2, y - mSpace / 2, x + mBarWidth - mSpace / 2, y + mIconSize + mSpace / 2), rPaint);
			  icon.setBounds(rect(x + mSpace, y, x + mSpace + mIconSize, y + mIconSize));
			  icon.draw(c);
		  }
		  
		  // The title in a popup beside x, level with the icon at y
		  private void drawTitle(Canvas c, String title, int x, int y, Paint text) {
			  // The popup is padded by half the text size on each side.
			  int pad = (int) text.getTextSize() / 2;
			  Rect r = rect(x + mSpace, y, x + mSpace + (int) text.measureText(title) + 2 * pad, y + mIconSize);
			  c.drawRect(r, paintPopup);
			  // The baseline is a third of the text size below the popup's middle.
			  c.drawText(title, r.left + pad, r.centerY() + text.getTextSize() / 3, text);
		  }
		  
		  // A rectangle measured from the bar's screen edge, mirrored on the right side
		  private Rect rect(int from, int top, int to, int bottom) {
			  // On the right, offsets count from the view's right edge. With a width of 1080, the
			  // span 0 to 136 becomes 944 to 1080.
			  return mLeft ? new Rect(from, top, to, bottom) : new Rect(getWidth() - to, top, getWidth() - from, bottom);
		  }
		  
		  // The finger's distance from the bar's screen edge (touchX is relative to the strip)
		  private int edge() { return mLeft ? touchX : mStripWidth - touchX; }
		  
		  /**
		   * With a screen 1080 px wide and a strip of 30 px, a distance of 1050 px or more counts.
		   */
		  boolean isFullSwipe() { return edge() >= getResources().getDisplayMetrics().widthPixels - mStripWidth; }
		  
		  // Slot i of a column whose first icon is at firstY: icon i with half the spacing around it
		  private int slot(int firstY, int count) {
			  // Half a space is added so each slot starts half a space above its icon. With first
			  // icon 143, icon 96 and space 20, y 140 gives dy 7 (slot 0) and y 250 gives dy 117
			  // (slot 1).
			  int dy = touchY - firstY + mSpace / 2, i = dy / (mIconSize + mSpace);
			  // The dy >= 0 test is needed because integer division turns -50 / 116 into 0.
			  return dy >= 0 && i < count ? i : -1;
		  }
		  
		  // Picks the entry at the finger's height. A folder entry opens the folder beside the bar;
		  // while the finger is past the bar, it picks the folder's app at its height instead.
		  void select() {
			  // The folder column takes over only while a folder is open and the finger is past
			  // the bar's width.
			  if (mFolder < 0 || edge() <= mBarWidth) {
				  mSelected = slot(mTop + mSpace, mActions.getCount());
				  mFolderSelected = -1;
				  // Moving to an entry that is not a folder closes any open folder.
				  if (mSelected < 0 || mActions.get_action(mSelected) != iconManager.ACTION_FOLDERS) mFolder = -1;
				  else if (mFolder != mSelected) openFolder(mSelected);
			  } else mFolderSelected = slot(mFolderTop + mSpace, folder_title.size());
			  invalidate();
		  }
		  
		  // Loads the apps of the folder whose _id is entry sel's package
		  private void openFolder(int sel) {
			  mFolder = sel;
			  // The four lists are parallel and share indices with mFolderSelected.
			  folder_title.clear(); folder_package.clear(); folder_activity.clear(); folder_icons.clear();
			  DataBaseHelper db = new DataBaseHelper(getContext());
			  Cursor c = db.getReadableDatabase().rawQuery("SELECT title, package, activity, icon FROM " + db.TABLE_FOLDER_APPS + " WHERE folderID = ? ORDER BY _id",
					  new String[] { mActions.get_action_value(sel) });
			  while (c.moveToNext()) {
				  folder_title.add(c.getString(0)); folder_package.add(c.getString(1)); folder_activity.add(c.getString(2));
				  iconManager im = new iconManager(getContext(), iconManager.ACTION_PACKAGE);
				  im.setPackage(c.getString(1)); im.setActivity(c.getString(2)); im.setIcon(c.getString(3));
				  folder_icons.add(im.getIconDrawable());
			  }
			  c.close();
			  db.close();
			  // Level with the folder entry, moved up as far as the screen's bottom needs
			  int height = folder_title.size() * (mIconSize + mSpace) + mSpace;
			  // Example: entry at 375, space 20, three apps (3 × 116 + 20 = 368 px), screen 1280
			  // high gives min(355, 912) = 355. A folder taller than the screen starts at 0.
			  mFolderTop = Math.max(0, Math.min(mActions.get_y(sel) - mSpace, getResources().getDisplayMetrics().heightPixels - height));
		  }

		  public void setTouchY(int mTouchY) { touchY = mTouchY; }
		  public void setTouchX(int mTouchX) { touchX = mTouchX; }

	  } 
 }
