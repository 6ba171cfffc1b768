/*
 * Shows theme previews in a Gallery and applies the chosen one. themeM supplies the item count,
 * the titles and the preview images, asked here with true as the first argument. Selecting an item
 * updates the title text, tapping it opens a full preview, and the apply button applies the theme
 * at the Gallery's selected position. A checkbox stores the checkApplyIcon preference.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fb.glovebox.R;
import com.fb.glovebox.service;
import com.fb.glovebox.themeManager;

public class iconEditor extends Fragment {
	Gallery gal;
	private Context mContext;
	private SharedPreferences prefs;
	View view;
	TextView title;
	Resources resources;
	themeManager themeM;
	int curIconSpace;
	int curOpacity = 230;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.icon_editor, container, false);
		return view;
	}
	
    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        
        mContext = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        themeM = new themeManager(mContext);
        
        title = (TextView) view.findViewById(R.id.textTitle);
        // The title starts with theme 0's, and the selection listener below updates it as the
        // Gallery moves.
        title.setText(themeM.getTitle(0));
        
    	gal = (Gallery) view.findViewById(R.id.gallery1);
    	gal.setAdapter(new ImageAdapter(mContext));
    	gal.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int pos, long id) {
				title.setText(themeM.getTitle(pos));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
    	});
    	gal.setOnItemClickListener(new Gallery.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				// The preview is handed to the new fragment before the transaction, so it has its
				// image when shown; the four animations are enter, exit and the pop pair used when
				// Back returns here.
				Fragment fragment = new imagePreview();
				((imagePreview) fragment).setImage(themeM.getPreview(true, pos));
				FragmentTransaction ft =  getActivity().getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_down_animator, R.anim.slide_down_out_animator, R.anim.slide_up_animator, R.anim.slide_up_out_animator);
		        ft.replace(R.id.content_frame, fragment);
		        ft.addToBackStack(null);
		        ft.commit(); 				
			}
    	});

    	//Apply the selected theme
    	Button apply_but = (Button) view.findViewById(R.id.apply_but);
    	apply_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                int pos = gal.getSelectedItemPosition();
                applyTheme(pos);
			}
        });
    	
    	//go to themes section
    	Button back_but = (Button) view.findViewById(R.id.but_back_theme);
    	back_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
        });
    	
    	//Check for apply icons changes
        CheckBox checkApplyIcons = (CheckBox) view.findViewById(R.id.checkApplyIcon);
        // The stored value is set before the listener is attached, so restoring it does not write
        // the preference back; it defaults to checked.
        checkApplyIcons.setChecked(prefs.getBoolean("checkApplyIcon", true));
        checkApplyIcons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	SharedPreferences.Editor editor = prefs.edit();
            	editor.putBoolean("checkApplyIcon", isChecked);
            	editor.commit();
            }
        });
    }
    
    //function to apply selected theme
    public void applyTheme(int pos){
        // The toast appears only when themeM reports success, but the service is started whenever
        // app_enabled is on (default true), whatever the result.
        if (themeM.applyTheme(pos, true, false)==true){
            Toast.makeText(getActivity(), getString(R.string.theme_applied), Toast.LENGTH_SHORT).show();
        }
        //call service to refresh iconsStack
        if (prefs.getBoolean("app_enabled", true)){
            mContext.startService(new Intent(mContext, service.class));
        }
    } 
   
    
    public class ImageAdapter extends BaseAdapter{
    	
    	public ImageAdapter(Context c) {
    		// The constructor overwrites the fragment's mContext, which getView then uses to build
    		// each ImageView.
    		mContext = c;
    	}

    	public int getCount() {
    		// The count comes from themeM rather than a stored list, so getCount and getView read
    		// the same source.
    		return themeM.getCount(true);
    	}

    	public Object getItem(int position) {
    		return position;
    	}

    	public long getItemId(int position) {
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		ImageView i = new ImageView(mContext);
    		// themeM returns a resource id here, shown centered and fitted to fill a Gallery cell;
    		// a new view is built for every position.
    		i.setImageResource(themeM.getPreview(true, position));
    		i.setScaleType(ImageView.ScaleType.FIT_CENTER );
    		i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
    		return i;
    	}
    }
}
