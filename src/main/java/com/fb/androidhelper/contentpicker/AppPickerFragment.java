/*
 * Lists the device's launcher activities, sorted by display name, and returns the one the user
 * taps to the hosting activity. onActivityCreated fills the apps list from the package manager and
 * then builds an adapter over that same list. Each row shows a label and an icon that a background
 * task loads through this fragment's memory cache, which is emptied when the fragment is
 * destroyed. A click puts the chosen ItemInfo in an intent, sets it as the OK result, and finishes
 * the activity with a slide-down transition.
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

public class AppPickerFragment extends ListFragment
{
	/**
	 * Extra key for the picked ItemInfo; the other two pickers write the literal "appinfo"
	 * themselves, so a caller reading this key relies on the two strings staying equal.
	 */
	public static String EXTRA_APP_INFO = "appinfo";
	Context context;
	private View rootView;
	private AppPickerAdapter adapter;
	// the apps to show in the list
	ArrayList<ItemInfo> apps;
	// icon cache
	private LruMemoryCache iconCache;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The application context is what the package queries, the row inflation and the icon
		// tasks all use from here on.
		context = getActivity().getApplicationContext();
		iconCache = new LruMemoryCache(context);
		// load launcher apps to pick from
		apps = new ArrayList<ItemInfo>();
		// The list must be filled before the adapter is built, because the adapter wraps this
		// exact list and nothing later tells it the data changed.
		loadLauncherApps();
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

	// load installed apps using launcher intent
	private void loadLauncherApps()
	{
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Every activity declaring MAIN plus LAUNCHER gives one entry, so an app with two launcher
		// activities appears twice, told apart only by className.
		List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);

		// DisplayNameComparator compares the loaded labels, so list positions follow the
		// alphabetical order the user sees.
		Collections
				.sort(packages, new ResolveInfo.DisplayNameComparator(pm));

		int packageCount = packages.size();
		for (int i = 0; i < packageCount; i++)
		{
			ResolveInfo resolveInfo = packages.get(i);
			ItemInfo appInfo = new ItemInfo();
			appInfo.type = ItemInfo.TYPE_APP;
			appInfo.packageName = resolveInfo.activityInfo.applicationInfo.packageName;
			appInfo.className = resolveInfo.activityInfo.name;
			// Concatenating with "" turns the CharSequence label into the String the ItemInfo
			// field holds.
			appInfo.label = "" + (resolveInfo.loadLabel(context.getPackageManager()));
			apps.add(appInfo);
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

	// app list item is clicked
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Intent result = new Intent();
		// The click position indexes apps directly, which works because the adapter is backed by
		// this same list in the same order.
		result.putExtra(EXTRA_APP_INFO, apps.get(position));
		returnResult(result);
	}
	
	// return given intent as result
	private void returnResult(Intent intent)
	{
		// An embedded activity has a parent, and the result must be set there for the caller to
		// receive it; it is set before closePicker because the result has to be in place before
		// finish.
		if (getActivity().getParent() == null)
			getActivity().setResult(Activity.RESULT_OK, intent);
		else
			getActivity().getParent().setResult(Activity.RESULT_OK, intent);
		closePicker();
	}

	class AppPickerAdapter extends ArrayAdapter<ItemInfo>
	{
		final AppPickerFragment fragment;

		AppPickerAdapter(final AppPickerFragment fragment)
		{
			super(fragment.getActivity(), R.layout.content_picker_helper_listitem,
					R.id.activity_title, fragment.apps);
			this.fragment = fragment;
		}

		public View getView(final int position, final View convertView,
				final ViewGroup parent)
		{
			// The tag key is packageName followed by className, for example "com.example" +
			// "com.example.Main"; a recycled row already tagged with this key keeps its icon and
			// starts no new load.
			String itemTag = fragment.apps.get(position).packageName
					+ fragment.apps.get(position).className;
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) fragment.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.content_picker_helper_listitem,
						null);
				// A fresh row gets a non-null tag so the equals check below can run, and since
				// that tag differs from the item's key, the row loads its icon.
				row.setTag("");
			}

			final ImageView im = ((ImageView) row
					.findViewById(R.id.activity_icon));
			if (!row.getTag().equals(itemTag))
			{
				// The old bitmap is cleared so a recycled row does not show the previous app's
				// icon while the new task runs.
				im.setImageBitmap(null);
				loadIcon(im, fragment.apps.get(position));
				row.setTag(itemTag);
			}

			final TextView tv = ((TextView) row
					.findViewById(R.id.activity_title));
			tv.setText(fragment.apps.get(position).label);

			// The checkbox is hidden and cannot be focused or clicked, so taps fall through to
			// onListItemClick.
			final CheckBox ch = ((CheckBox) row.findViewById(R.id.checkApp));
			ch.setFocusable(false);
			ch.setClickable(false);
			ch.setVisibility(View.GONE);

			return row;
		}
	}
}
