/*
 * Fragment that shows theme previews from themeManager in a gallery, lets the user open a preview
 * or the icon editor, apply the selected theme, and change icon spacing, opacity and fade. Each
 * setting is committed to the default shared preferences and then passed on to the running service
 * through refreshList, but only while app_enabled is true. The opacity bar is disabled unless
 * mIsPremium is set. onActivityCreated looks views up in the layout inflated by onCreateView, so
 * it relies on that having run first.
 */
package com.fb.glovebox.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fb.glovebox.R;
import com.fb.glovebox.service;
import com.fb.glovebox.themeManager;

public class theme extends Fragment {
	
	themeManager themeM;
	private Context mContext;
	private SharedPreferences prefs;
	
	View view;
	TextView title;
	Gallery gal;
	
	Resources resources;
	
	/**
	 * Starts at the same 230 default used for the opacity preference and is replaced by the stored
	 * value in onActivityCreated.
	 */
	int curOpacity = 230;
	/**
	 * Holds the spacing value while the bar is dragged; it is saved only when the drag ends.
	 */
	int curIconSpace;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		view = inflater.inflate(R.layout.themes, container, false);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle icicle){
		
		super.onActivityCreated(icicle);
		
		mContext = getActivity();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		themeM = new themeManager(mContext);
		
		title = (TextView) view.findViewById(R.id.textTitle);
		// The gallery starts on the first item, so the title for position 0 is shown until the
		// selection listener updates it.
		title.setText(themeM.getTitle(0));
		
		gal = (Gallery) view.findViewById(R.id.gallery1);
		gal.setAdapter(new ImageAdapter(mContext));
		
		gal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view,
	                        int pos, long id) {

	        	title.setText(themeM.getTitle(pos));
	        	

	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {

	        }
	});
		
		gal.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				Fragment fragment = new imagePreview();
				((imagePreview) fragment).setImage(themeM.getPreview(false, pos));
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_down_animator, R.anim.slide_down_out_animator, R.anim.slide_up_animator, R.anim.slide_up_out_animator);
				ft.replace(R.id.content_frame, fragment);
				// Added to the back stack so that Back returns to this gallery instead of leaving
				// the screen.
				ft.addToBackStack(null);
				ft.commit();
				
			}});
		
		Button apply_but = (Button) view.findViewById(R.id.apply_but);
		apply_but.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Applies the item the gallery has selected, which may differ from the last one
				// tapped; if nothing is selected this is -1 and is passed on as it is.
				int pos = gal.getSelectedItemPosition();

				applyTheme(pos);
				
			}});
		
		Button icon_edit_but = (Button) view.findViewById(R.id.but_theme_icon_editor);
		icon_edit_but.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Fragment fragment = new iconEditor();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_down_animator, R.anim.slide_down_out_animator, R.anim.slide_up_animator, R.anim.slide_up_out_animator);
				ft.replace(R.id.content_frame, fragment);
				ft.addToBackStack(null);
				ft.commit();
				
			}});
		
		Button test = (Button) view.findViewById(R.id.test);
		// The test button is hidden and its click handler does nothing.
		test.setVisibility(View.GONE);
		test.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				
			}});
		
		SeekBar seekSpacing = (SeekBar) view.findViewById(R.id.seekIconSpace);
		// Spacing runs from 0 to 20 with a default of 10; setProgress clamps a stored value that
		// falls outside this range.
		curIconSpace = prefs.getInt("theme_icon_space", 10);
		seekSpacing.setMax(20);
		seekSpacing.setProgress(curIconSpace);
		
		seekSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Only records the value, so the preference is written and the service restarted
				// once per drag, in onStopTrackingTouch, not on every tick.
				curIconSpace = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("theme_icon_space", curIconSpace);
				editor.commit();
				
				refreshList();
				
			}});
		
		SeekBar seekOpacity = (SeekBar) view.findViewById(R.id.seekOpacity);
		curOpacity = prefs.getInt("opacity", 230);
		// The maximum for this bar is not set in code, so its range comes from the layout or the
		// SeekBar default.
		seekOpacity.setProgress(curOpacity);

		seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				curOpacity = progress;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("opacity", curOpacity);
				editor.commit();
				
				refreshList();
				
			}});
		
		CheckBox checkFade = (CheckBox) view.findViewById(R.id.checkFade);
		checkFade.setChecked(prefs.getBoolean("checkFade", true));
		
		checkFade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Unlike the seek bars, each toggle is saved at once and refreshes the service
				// immediately.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("checkFade", isChecked);
				editor.commit();

				refreshList();
				
			}});
		
		// The flag is written after a successful premium purchase; without it the opacity bar
		// stays visible but cannot be moved.
		if(!prefs.getBoolean("mIsPremium", false)){
			
			seekOpacity.setEnabled(false);
		}
		
	}
	
    public class ImageAdapter extends BaseAdapter {

        public ImageAdapter(Context c) {
                // Assigns the enclosing fragment's mContext, so the adapter and the fragment share
                // one context.
                mContext = c;

        }

        public int getCount() {
                // Uses the same false flag as getPreview below, so gallery positions line up with
                // preview images.
                return themeM.getCount(false);
        }

        public Object getItem(int position) {
                return position;
        }

        public long getItemId(int position) {
                return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
                // A new ImageView is built on every call; convertView is never reused.
                ImageView i = new ImageView(mContext);
                
                i.setImageResource(themeM.getPreview(false, position));
                i.setScaleType(ImageView.ScaleType.FIT_CENTER);
                i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
                                Gallery.LayoutParams.FILL_PARENT));

                return i;
        }

    }
    
    public void applyTheme(int pos){
    	
    	// The icon flag defaults to true when checkApplyIcon is unset; the toast appears only when
    	// themeManager reports success, but the service is still started afterwards whether or not
    	// it succeeded.
    	if(themeM.applyTheme(pos, prefs.getBoolean("checkApplyIcon", true), true)){
    		
    		Toast.makeText(getActivity(), getString(R.string.theme_applied), Toast.LENGTH_SHORT).show();
    	}
    	
    	if(prefs.getBoolean("app_enabled", true)){
    		
    		mContext.startService(new Intent(mContext, service.class));
    	}
    }
    
    private void refreshList(){
		
		// Sends visible=false and restart=true so the service reloads with the new settings; when
		// app_enabled is false the change is only saved.
		Intent i = new Intent(mContext, service.class);
		if(prefs.getBoolean("app_enabled", true)){
		
			i.putExtra("visible", false);
			i.putExtra("restart", true);
			mContext.startService(i);
		}
		
	}

}
