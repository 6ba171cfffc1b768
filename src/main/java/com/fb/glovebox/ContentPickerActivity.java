/*
 * Builds one ActionPickerFragment per action code in the intent extras and serves them to the base
 * activity as pages, each titled by its action code. readArguments runs before super.onCreate, so
 * the page list is filled first. context is set only after super.onCreate, so getTabTitle works
 * only for titles requested once onCreate has returned.
 */
package com.fb.glovebox;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fb.androidhelper.contentpicker.ContentPickerBaseActivity;
import com.fb.androidhelper.miscellaneous.ItemInfo;
import com.fb.glovebox.fragment.ActionPickerFragment;

import java.util.ArrayList;

//launches action picker fragment(s) for glovebox content picker activity into tabs
public class ContentPickerActivity extends ContentPickerBaseActivity {
	private ArrayList<ItemInfo> currentItems;
	private int provider;
	private int[] actions;
	private int folderId;
	private ArrayList<Fragment> fragments;

	private String getTabTitle(int action) {
		String title;

		// Codes 1, 2, 4 and 7 have their own titles; any other code gets the generic add-action
		// title.
		switch(action) {
			case 1:
				title = context.getString(R.string.add_app);
				break;
			case 2:
				title = context.getString(R.string.add_shortcut);
				break;
			case 4:
				title = context.getString(R.string.add_widget);
				break;
			case 7:
				title = context.getString(R.string.add_folder);
				break;
			default:
				title = context.getString(R.string.add_action);
		}

		return title;
	}
	private Context context;

	private void readArguments() {
		Bundle extras = getIntent().getExtras();
		// Without extras the activity finishes; the fields stay unset and no pages are built.
		if (extras == null) {
			// Finishing does not stop the super.onCreate call that follows in onCreate.
			this.finish();
		} else { //reformat the data
			this.currentItems = extras.getParcelableArrayList("currentItemsArray");
			this.provider = extras.getInt("provider");
			this.actions = extras.getIntArray("action");
			this.folderId = extras.getInt("folderid");
			this.fragments = new ArrayList<Fragment>();

			// Each fragment gets the same item list, provider and folder id and differs only in
			// its action code. A missing "action" array leaves actions null, and this loop throws.
			for(int i = 0, n = this.actions.length;i<n;i++) {
				Bundle args = new Bundle();
				args.putParcelableArrayList("currentItemsArray",this.currentItems);
				args.putInt("provider",this.provider);
				args.putInt("action",this.actions[i]);
				args.putInt("folderid",this.folderId);
				Fragment fragment = new ActionPickerFragment();
				fragment.setArguments(args);
				fragments.add(fragment);
			}
		}
	}
	
	@Override
	public Fragment createFragment(int position) {
		// Positions index fragments and actions in the same order, so a page's fragment and its
		// title agree.
		return this.fragments.get(position);

	}

	@Override
	public String getPageTitle(int position) {
		return getTabTitle(this.actions[position]);
	}

	@Override
	public int getPageCount() {
		return this.fragments.size();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		readArguments();
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

	}

}
