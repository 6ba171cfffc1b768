/*
 * Settings screen that loads values from the default SharedPreferences into seek bars, spinners
 * and checkboxes. Each change commits right away and then does one of two things. updateBar
 * redraws a red preview strip as a WindowManager overlay at the configured side, width, offset and
 * height. refreshList sends a restart intent to the service. onActivityCreated reads the values,
 * wires the listeners and inflates the preview once through addBar; onResume attaches it and
 * onPause detaches it. Without the premium flag, the density spinner is disabled and an upgrade
 * panel opens the premium fragment.
 */
package com.fb.glovebox.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.fb.glovebox.R;
import com.fb.glovebox.service;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;

public class barPrefs extends Fragment {

    private SharedPreferences prefs;
    CheckBox switch_noti_enabled;
    public Context mContext;

    WindowManager wm;
    WindowManager.LayoutParams params;
    View leftMarginView;

    /**
     * Top of the visible window frame, subtracted from the display height so the preview only
     * spans the area below the status bar.
     */
    int statusBarHeight;
    boolean invertedSide;
    Display display;
    View view;

    /**
     * y, sensi and size hold the seek bar values while dragging; they are written to prefs only
     * when the touch ends, giving one commit per drag.
     */
    int y;
    int sensi;
    int size;
    SeekBar seekSize;

    ArrayList<Integer> sensibilityList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.preferences, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        mContext = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        //Get Display object

        display = wm.getDefaultDisplay();
        //creating a rectangle
        Rect rectgle= new Rect();
        Window window= ((Activity)mContext).getWindow();
        //Getting window rectangle
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        //Finding StatusBar height
        statusBarHeight= rectgle.top;
        
        // Notification enabled
        boolean isNotiEnabled = prefs.getBoolean( "noti_enabled", true );

        // Notification icon transparent
        boolean isNotiTrans = prefs.getBoolean( "noti_trans", false );

        prefs.getBoolean("checkFullSwipe",true);

        /**
         * seekSensi Sensibility
         */
        SeekBar seekSensi = (SeekBar) view.findViewById(R.id.seekSensi);
        // Range 0..30 with default 30; the value is treated as dp and converted to the overlay
        // width in updateBar.
        seekSensi.setMax(30);
        sensi = prefs.getInt("sensibility", 30);
        seekSensi.setProgress(sensi);
        seekSensi.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                    if(progress == 0)
                        progress = 0;
                    sensi = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving on release instead of on each progress change avoids rebuilding the
                // overlay for every step of the drag.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sensibility", sensi);
                editor.commit();
                updateBar();
            }
        });

        /**
         * density
         */

        // Spinner Drop down elements
        ArrayList<String> array_density = new ArrayList<String>();
        array_density.add(getString(R.string.small_extra));
        array_density.add(getString(R.string.small));
        array_density.add(getString(R.string.normal));
        array_density.add(getString(R.string.large));
        array_density.add(getString(R.string.large_extra));

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerArrayDensityAdapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_dropdown_item, array_density);

        // attaching data adapter to spinner
        final Spinner spin_density = (Spinner) view.findViewById(R.id.spin_density);
        spin_density.setAdapter(spinnerArrayDensityAdapter);

        // Density is stored 1-based (1..5) while spinner positions are 0..4, so the default 3
        // selects index 2, the normal entry.
        spin_density.setSelection(prefs.getInt("density", 3)-1);
        spin_density.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                
                // Spinner fires onItemSelected for its initial selection too; comparing with the
                // stored value keeps that call from committing and restarting the service.
                if(prefs.getInt("density", 3) != position+1){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("density", position+1);
                    editor.commit();
                    refreshList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /**
         * Side
         */

        // Spinner Drop down elements
        ArrayList<String> array_side = new ArrayList<String>();
        array_side.add(getString(R.string.left));
        array_side.add(getString(R.string.right));

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerArraySideAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, array_side);

        // attaching data adapter to spinner
        Spinner spin_side = (Spinner) view.findViewById(R.id.spin_side);
        spin_side.setAdapter(spinnerArraySideAdapter);

        // Side is stored as the spinner position: 0 is left and 1 is right, which updateBar turns
        // into LEFT or RIGHT gravity.
        spin_side.setSelection(prefs.getInt("side", 0));
        spin_side.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                
                if(prefs.getInt("side", 0) != position){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("side", position);
                    editor.commit();
                    updateBar();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        /**
         * Fullswipe action
         */
        ArrayList<String> array_fullswipe_action = new ArrayList<String>();
        array_fullswipe_action.add(getString(R.string.none));
        array_fullswipe_action.add(getString(R.string.action_home));
        array_fullswipe_action.add(getString(R.string.cancel));
      
        // Creating adapter for spinner
        ArrayAdapter<String> spinnerFullswipeActionAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item, array_fullswipe_action);

        // attaching data adapter to spinner
        Spinner spin_fullswipe = (Spinner) view.findViewById(R.id.spin_fullswipe);
        spin_fullswipe.setAdapter(spinnerFullswipeActionAdapter);

        // Stored as the raw position (0 none, 1 home, 2 cancel) with default 1, unlike density,
        // which is offset by one.
        spin_fullswipe.setSelection(prefs.getInt("fullswipe", 1));
        spin_fullswipe.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

                if(prefs.getInt("fullswipe", 1) != position){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("fullswipe", position);
                    editor.commit();
                    refreshList();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /**
         * Checkboxs
         */

        final CheckBox checkTopL = (CheckBox) view.findViewById(R.id.checkTopL);
        final CheckBox checkBotL = (CheckBox) view.findViewById(R.id.checkBotL);
        final CheckBox checkVibrateOnTouch = (CheckBox) view.findViewById(R.id.checkVibrate);
        final CheckBox checkEffects = (CheckBox) view.findViewById(R.id.checkEffects);
        final CheckBox checkLandscape = (CheckBox) view.findViewById(R.id.checkLandscape);
        final CheckBox checkPauseResume = (CheckBox) view.findViewById(R.id.checkPauseResume);

        checkVibrateOnTouch.setChecked(prefs.getBoolean("vibrateOnTouch", true));
        checkTopL.setChecked(prefs.getBoolean("topL",true));
        checkBotL.setChecked(prefs.getBoolean("botL",true));
        checkEffects.setChecked(prefs.getBoolean("checkEffects",true));
        checkLandscape.setChecked(prefs.getBoolean("checkLandscape",false));
        checkPauseResume.setChecked(prefs.getBoolean("checkPauseResume",true));

        // Only this checkbox saves without calling refreshList, so the service is not restarted
        // for it.
        checkEffects.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("checkEffects", isChecked);
                editor.commit();
            }
        });

        checkTopL.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("topL", isChecked);
                editor.commit();
                refreshList();
            }
        });

        checkBotL.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("botL", isChecked);
                editor.commit();
                refreshList();
            }
        });

        checkVibrateOnTouch.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("vibrateOnTouch", isChecked);
                editor.commit();
                refreshList();
            }
        });


        checkLandscape.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("checkLandscape", isChecked);
                editor.commit();

                refreshList();
            }
        });

        // The service is stopped first, and refreshList restarts it only when app_enabled is true
        // (default true).
        checkPauseResume.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("checkPauseResume", isChecked);
                editor.commit();

                // Stop Floating service
                mContext.stopService(new Intent(mContext, service.class));

                refreshList();
            }
        });

        Button but_premium = (Button) view.findViewById(R.id.but_premium);
        but_premium.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchContent();
            }
        });

        LinearLayout panelPremium = (LinearLayout) view.findViewById(R.id.panelPremium);
        // Non-premium users see the upgrade panel and cannot change density, though any stored
        // density value still applies.
        if(prefs.getBoolean("mIsPremium",false)){
            panelPremium.setVisibility(View.GONE);
        }else{
            panelPremium.setVisibility(View.VISIBLE);            
            spin_density.setEnabled(false);
        }
        
        /**
         * notification
         */
        switch_noti_enabled = (CheckBox) view.findViewById(R.id.checkHideNoti);
        switch_noti_enabled.setChecked(isNotiEnabled);
        switch_noti_enabled.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabling saves at once; disabling goes through a confirmation dialog, and the
                // box stays unchecked until the user picks an option.
                if(isChecked)
                    setNotification(true);
                else
                    showNotiAlert();
            }
        });

        /**
         * Icon Trans
         */
        final CheckBox checkHideIcon = (CheckBox) view.findViewById(R.id.checkHideIcon);
        checkHideIcon.setChecked(isNotiTrans);
        checkHideIcon.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("noti_trans", isChecked);
                editor.commit();
                // Stopping and then starting the service makes it start again with the new
                // noti_trans value.
                Intent i = new Intent(mContext,service.class);
                mContext.stopService(i);
                mContext.startService(i);
            }
            
        });

        /**
         * Seek bar
         */
        y = prefs.getInt("y", 20);
        size = prefs.getInt("size", 50);
        seekSize = (SeekBar) view.findViewById(R.id.seekSize);
        // Size and y both range 0..100 and act as percentages in updateBar; defaults are 50 and
        // 20.
        seekSize.setMax(100);
        seekSize.setProgress(size);
        seekSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                    size = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("size", size);
                editor.commit();

                updateBar();
            }
        });


        SeekBar seekHeight = (SeekBar) view.findViewById(R.id.seekY);
        seekHeight.setMax(100);
        seekHeight.setProgress(y);
        seekHeight.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

                    y = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("y", y);
                editor.commit();

                updateBar();
            }
        });



        // Inflates the preview only; nothing is attached until onResume calls updateBar.
        addBar();

    }

    /**
     * Inflated with a null parent because it is added straight to the WindowManager; the top image
     * is stretched to full width and painted red so the strip stands out on screen.
     */
    private void addBar(){
        // Inflate the preview bar shown at the screen edge
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        leftMarginView = mInflater.inflate(R.layout.activity_maindock, null);
        ImageView imgTopLeft = (ImageView)leftMarginView.findViewById(R.id.imgTopLeft);
        imgTopLeft.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
        imgTopLeft.setBackgroundColor(Color.RED);
    }

    /**
     * Rebuilds the preview overlay from the current fields and prefs, then asks the service to
     * restart.
     */
    private void updateBar(){

        invertedSide = prefs.getInt("side", 0)==0 ? false:true;

        try{
            // removeView throws when the view is not attached (first call, or after onPause or
            // showNotiAlert), so the exception is ignored and the view is re-added below.
            wm.removeView(leftMarginView);
        }catch(Exception e){
        }
        // Not focusable and not touch-modal, so touches outside the strip still reach the settings
        // screen underneath.
        params = new WindowManager.LayoutParams( WindowManager.LayoutParams.TYPE_PHONE,  WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,  PixelFormat.TRANSLUCENT);

        params.gravity = invertedSide==false ? Gravity.TOP | Gravity.LEFT : Gravity.TOP | Gravity.RIGHT;

        // The strip width follows the sensitivity value in dp.
        params.width = calculateDpi(sensi);
        params.x = 0;

        // Offset is y percent of half the usable height, with the half truncated first: height
        // 1280 and status bar 48 give 1232 / 2 = 616, and y=20 gives 12320 / 100 = 123. Even y=100
        // places the top only halfway down.
        int mY = y*((display.getHeight() - statusBarHeight)/2)/100;
        // Height is size percent of the full usable height minus the offset: size=50 gives 920 -
        // 184 = 736; a large y with a small size would make this negative, so it stops at 0.
        int mSiz = Math.max(0, (size*(display.getHeight() - statusBarHeight)/100) - mY);

        // With TOP gravity, params.y is measured down from the top of the screen.
        params.height =  mSiz;
        params.y = mY;

        wm.addView(leftMarginView, params);

        // After the preview is attached, the running service is told to restart.
        refreshList();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is re-attached each time the screen returns, using the values currently in
        // prefs.
        updateBar();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The bar may already be detached while the notification dialog is shown
        try{
            // Detaching here keeps the overlay from staying on screen after the settings screen is
            // left.
            wm.removeView(leftMarginView);
        }catch(Exception e){
        }

    }

     /**
      * Converts dp to pixels with rounding: 30 at density 2.0 gives 60.5, truncated to 60; at 1.5
      * gives 45.5, truncated to 45.
      */
     public int calculateDpi(int pixel) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        int val = (int) (pixel * scale + 0.5f);
        return val;
     }

    /**
     * The dialog re-attaches the bar on either choice. Disable calls setNotification(false).
     * Cancel re-checks the box, which runs the checkbox listener again and calls
     * setNotification(true). Both paths reach updateBar.
     */
    public void showNotiAlert(){

        final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        ad.setMessage(getString(R.string.disable_notification));
        ad.setButton(getActivity().getString(R.string.disable),new AlertDialog.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                setNotification(false);
            }}
        );
        ad.setButton2(getActivity().getString(R.string.cancel), new AlertDialog.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                switch_noti_enabled.setChecked(true);
            }}
        );

        // The preview is detached before the dialog is shown; updateBar re-adds it once the user
        // answers.
        wm.removeView(leftMarginView);
        ad.show();
    }

    /**
     * Persists the flag, redraws the preview, and restarts the service so it starts again with the
     * new noti_enabled value.
     */
    public void setNotification(boolean state) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("noti_enabled", state);
        editor.commit();
        updateBar();
        
        Intent i = new Intent(mContext,service.class);
        mContext.stopService(i);
        mContext.startService(i);
    }
 
    /**
     * The intent carries visible=false and restart=true; nothing is sent when app_enabled is
     * false, so settings saved then reach the service only when it next starts.
     */
    private void refreshList()
    {
        Intent i = new Intent(mContext, service.class);

        if (prefs.getBoolean("app_enabled",true)){
            i.putExtra("visible", false);
            i.putExtra("restart", true);
            mContext.startService(i);
        }

    }

    /**
     * Replaces the content frame with the premium fragment and adds it to the back stack so Back
     * returns here, then closes the sliding menu so the new content is shown.
     */
    public void switchContent(){

        Fragment fragment;
        fragment = new premium();

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
        ((SlidingFragmentActivity)getActivity()).getSlidingMenu().showContent();

    }

}
