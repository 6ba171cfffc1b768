/*
 * Lists the activities that answer ACTION_CREATE_SHORTCUT, sorted by display name, and returns the
 * one tapped as a shortcut-type ItemInfo under the key "appinfo". onActivityCreated fills the
 * items list and wraps it in the adapter. Rows tag themselves with package and class so that a
 * recycled row showing the same entry skips reloading its icon. The chosen activity is only
 * reported back, not started, and the result is set on the parent when one exists before the
 * activity finishes.
 */
package com.fb.androidhelper.contentpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

import com.fb.androidhelper.R;
import com.fb.androidhelper.miscellaneous.BitmapLoadTask;
import com.fb.androidhelper.miscellaneous.ItemInfo;
import com.fb.androidhelper.miscellaneous.LruMemoryCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutPickerFragment extends ListFragment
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
		loadShortcuts();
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

	// load activities that create shortcuts
	private void loadShortcuts()
	{
		PackageManager pm = context.getPackageManager();
		// Adding CATEGORY_DEFAULT means only activities whose filters declare that category match,
		// because an intent's categories must all appear in a filter.
		Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
		mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

		List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);

		// Sorting by loaded label makes list positions match the alphabetical order on screen.
		Collections
				.sort(packages, new ResolveInfo.DisplayNameComparator(pm));

		int packageCount = packages.size();
		for (int i = 0; i < packageCount; i++)
		{
			ResolveInfo resolveInfo = packages.get(i);
			ItemInfo appInfo = new ItemInfo();
			// TYPE_SHORTCUT marks the item for the receiver; packageName and className identify
			// the activity that creates the shortcut, not the shortcut itself.
			appInfo.type = ItemInfo.TYPE_SHORTCUT;
			appInfo.packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			appInfo.className = resolveInfo.activityInfo.name;
			// Concatenation with "" stores the CharSequence label as a String.
			appInfo.label = "" + (resolveInfo.loadLabel(context.getPackageManager()));
			items.add(appInfo);
		}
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
		// return selected shortcut
		Intent result = new Intent();
		// The position maps straight into items, since the adapter is backed by the same list.
		result.putExtra("appinfo", items.get(position));
		returnResult(result);
	}
	
	// return given intent as result
	private void returnResult(Intent intent)
	{
		// The result goes to the parent when this activity is embedded, and it is set before
		// closePicker finishes the activity.
		if (getActivity().getParent() == null)
			getActivity().setResult(Activity.RESULT_OK, intent);
		else
			getActivity().getParent().setResult(Activity.RESULT_OK, intent);
		closePicker();
	}

	class AppPickerAdapter extends ArrayAdapter<ItemInfo>
	{
		final ShortcutPickerFragment fragment;

		AppPickerAdapter(final ShortcutPickerFragment fragment)
		{
			super(fragment.getActivity(), R.layout.content_picker_helper_listitem,
					R.id.activity_title, fragment.items);
			this.fragment = fragment;
		}

		public View getView(final int position, final View convertView,
				final ViewGroup parent)
		{
			// The key joins package and class; two shortcut activities in one package differ by
			// class, so their rows never share a key.
			String itemTag = fragment.items.get(position).packageName
					+ fragment.items.get(position).className;
					
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) fragment.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.content_picker_helper_listitem,
						null);
				// A new row starts with a non-null tag that differs from any item key, which
				// forces its first icon load.
				row.setTag("");
			}

			final ImageView im = ((ImageView) row
					.findViewById(R.id.activity_icon));
			if(!row.getTag().equals(itemTag))
			{
				// The stale bitmap is cleared before the async load, so a reused row does not
				// briefly show another entry's icon.
				im.setImageBitmap(null);				
				loadIcon(im, fragment.items.get(position));
				row.setTag(itemTag);
			}

			final TextView tv = ((TextView) row
					.findViewById(R.id.activity_title));
			tv.setText(fragment.items.get(position).label);

			// The checkbox is hidden and non-interactive, so the whole row acts as one click
			// target.
			final CheckBox ch = ((CheckBox) row.findViewById(R.id.checkApp));
			ch.setFocusable(false);
			ch.setClickable(false);
			ch.setVisibility(View.GONE);

			return row;
		}
	}
}
