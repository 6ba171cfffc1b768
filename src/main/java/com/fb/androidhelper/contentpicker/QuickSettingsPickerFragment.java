/*
 * Offers a fixed list of quick-settings entries, labelled through PickerOptions, and returns the
 * one tapped to the hosting activity under the key "appinfo". onActivityCreated builds the list
 * from a hard-coded order of codes, adds code 8 only when PickerOptions.isSupported allows it, and
 * then wraps that list in the adapter. Rows show the label and an icon loaded in the background
 * through a memory cache that is emptied on destroy. Setting the result and closing follow the
 * same steps as the app picker.
 */
package com.fb.androidhelper.contentpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.quicksettings.PickerOptions;
import com.fb.androidhelper.R;
import com.fb.androidhelper.miscellaneous.BitmapLoadTask;
import com.fb.androidhelper.miscellaneous.ItemInfo;
import com.fb.androidhelper.miscellaneous.LruMemoryCache;

import java.util.ArrayList;

public class QuickSettingsPickerFragment extends ListFragment
{
	Context context;
	private View rootView;
	private AppPickerAdapter adapter;
	// the items to show in the list
	ArrayList<ItemInfo> items;
	// icon cache
	private LruMemoryCache iconCache;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		context = getActivity().getApplicationContext();
		iconCache = new LruMemoryCache(context);
		items = new ArrayList<ItemInfo>();
		loadQuickSettings();
		// setup adapter
		adapter = new AppPickerAdapter(this);
		setListAdapter(adapter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		iconCache.evictAll();
	}

	// when the fragment view is created
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.content_picker_helper_fragment,
				container, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	// load the quick settings options
	private void loadQuickSettings()
	{
		// quick settings codes in display order
		int[] quickSettings = new int[] { 6, 1, 4, 2, 0, 5, 10 };
		// Rows follow the array order, so the first row is code 6 and the last fixed one is code
		// 10, each labelled by the string resource PickerOptions maps it to.
		for (int i = 0; i < quickSettings.length; i++)
			items.add(createItem(
					context.getString(PickerOptions.getLabelRes(quickSettings[i])),
					quickSettings[i]));
		
		// add option 8 only where supported
		if(PickerOptions.isSupported(context))
			items.add(createItem(context.getString(PickerOptions.getLabelRes(8)), 8));		
	}

	// create a quick settings item given label and settings code
	private ItemInfo createItem(String name, int settingCode)
	{
		// return new quick settings item
		ItemInfo item = new ItemInfo();
		// The package and class names are set to empty strings rather than left unset, and
		// settingCode is the field that tells these entries apart.
		item.type = ItemInfo.TYPE_QUICK_SETTING;
		item.packageName = "";
		item.className = "";
		item.label = name;
		item.settingCode = settingCode;

		return item;
	}

	// close the picker
	private void closePicker()
	{
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
	}

	// load icon using async task
	private void loadIcon(ImageView iv, ItemInfo info)
	{
		new BitmapLoadTask(iv, context, iconCache, info).execute();
	}

	// list item is clicked
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// return selected item
		Intent result = new Intent();
		// The key is the same literal that AppPickerFragment.EXTRA_APP_INFO holds.
		result.putExtra("appinfo", items.get(position));
		returnResult(result);
	}

	// return given intent as result
	private void returnResult(Intent intent)
	{
		// An embedded picker reports to its parent, since that is the activity whose result the
		// caller receives; the result is set before closing.
		if (getActivity().getParent() == null)
			getActivity().setResult(Activity.RESULT_OK, intent);
		else
			getActivity().getParent().setResult(Activity.RESULT_OK, intent);
		closePicker();
	}

	/**
	 * Despite its name, this adapter wraps the quick-settings items, so its count and rows follow
	 * that list.
	 */
	class AppPickerAdapter extends ArrayAdapter<ItemInfo>
	{
		final QuickSettingsPickerFragment fragment;

		AppPickerAdapter(final QuickSettingsPickerFragment fragment)
		{
			super(fragment.getActivity(), R.layout.content_picker_helper_listitem,
					R.id.activity_title, fragment.items);
			this.fragment = fragment;
		}

		public View getView(final int position, final View convertView,
				final ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) fragment.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.content_picker_helper_listitem,
						null);
				row.setTag("");
			}

			final ImageView im = ((ImageView) row
					.findViewById(R.id.activity_icon));
			// Unlike the other pickers, there is no tag check here, so every getView call clears
			// the icon and starts a new load task, even for a recycled row already showing this
			// item.
			im.setImageBitmap(null);
			loadIcon(im, fragment.items.get(position));

			final TextView tv = ((TextView) row
					.findViewById(R.id.activity_title));
			tv.setText(fragment.items.get(position).label);

			// The hidden, unclickable checkbox lets taps reach onListItemClick.
			final CheckBox ch = ((CheckBox) row.findViewById(R.id.checkApp));
			ch.setFocusable(false);
			ch.setClickable(false);
			ch.setVisibility(View.GONE);

			return row;
		}
	}
}
