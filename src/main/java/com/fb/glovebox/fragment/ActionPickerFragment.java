/*
 * Builds the whole list once in onActivityCreated, from a PackageManager query, AppWidgetManager,
 * the folders table or a fixed set of built-in actions. It then hands the list to an ArrayAdapter
 * whose rows load their icons in the background through one LRU cache, which lives until onDestroy
 * evicts it. A tap puts the chosen ItemInfo into the result of the hosting activity, or of that
 * activity's parent when it is embedded in one, and closes the screen.
 */
package com.fb.glovebox.fragment;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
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

import com.fb.androidhelper.contentpicker.AppPickerFragment;
import com.fb.androidhelper.miscellaneous.BitmapLoadTask;
import com.fb.androidhelper.miscellaneous.ItemInfo;
import com.fb.androidhelper.miscellaneous.LruMemoryCache;
import com.fb.glovebox.R;
import com.fb.glovebox.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One tab of the app's content picker. Its "action" argument picks the list: 1 launcher apps,
 * 2 shortcut creators, 4 widget providers, 7 the app's folders, any other the built-in actions.
 * Items of "currentItemsArray" show checked; a tap returns the item as "appinfo".
 */
public class ActionPickerFragment extends ListFragment {

	/**
	 * Application context, set in onActivityCreated and null before that.
	 */
	private Context context;
	private LruMemoryCache iconCache;
	/**
	 * Rows in display order; the positions that getView and onListItemClick receive index this
	 * list directly.
	 */
	private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	/**
	 * Null when the argument is missing, and then no row shows checked.
	 */
	private ArrayList<ItemInfo> currentItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.content_picker_helper_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
		iconCache = new LruMemoryCache(context);
		currentItems = getArguments().getParcelableArrayList("currentItemsArray");
		int action = getArguments().getInt("action");
		// Cleared so that a second onActivityCreated on the same instance does not append every
		// row again.
		items.clear();
		if (action == ItemInfo.TYPE_APP) {
			loadActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ItemInfo.TYPE_APP);
		} else if (action == ItemInfo.TYPE_SHORTCUT) {
			loadActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT).addCategory(Intent.CATEGORY_DEFAULT), ItemInfo.TYPE_SHORTCUT);
		} else if (action == ItemInfo.TYPE_WIDGET) {
			for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
				add(ItemInfo.TYPE_WIDGET, info.provider.getPackageName(), info.provider.getClassName(), info.label);
			}
		} else if (action == 7) {
			DataBaseHelper db = new DataBaseHelper(context);
			// Folder rows keep the folder _id in packageName and an empty className, so isCurrent
			// matches folders by type 7 and id.
			Cursor c = db.getReadableDatabase().rawQuery("SELECT _id, title FROM " + db.TABLE_FOLDERS + " ORDER BY _id", null);
			while (c.moveToNext()) add(7, c.getString(0), "", c.getString(1));
			c.close();
			db.close();
		} else {
			int[] titles = { R.string.action_home, R.string.action_back, R.string.action_foward, R.string.recent_apps };
			// Built-in actions get negative types: home -1, back -2, forward -3, recent apps -4;
			// for i = 2 the type is -1 - 2 = -3. Package and class stay empty.
			for (int i = 0; i < titles.length; i++) add(-1 - i, "", "", getString(titles[i]));
		}
		setListAdapter(new ActionPickerAdapter());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// iconCache is null when the fragment is destroyed before onActivityCreated ran.
		if (iconCache != null) iconCache.evictAll();
	}

	private void add(int type, String packageName, String className, String label) {
		ItemInfo item = new ItemInfo();
		item.type = type;
		item.packageName = packageName;
		item.className = className;
		item.label = label;
		items.add(item);
	}

	/** Lists the activities that answer the intent, sorted by label. */
	private void loadActivities(Intent intent, int type) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
		// Sorted before the rows are added, so list positions follow label order.
		Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
		for (ResolveInfo info : infos) {
			add(type, info.activityInfo.packageName, info.activityInfo.name, "" + info.loadLabel(pm));
		}
	}

	private boolean isCurrent(ItemInfo item) {
		if (currentItems == null) return false;
		for (ItemInfo current : currentItems) {
			// A match needs the same type, package and class; label and settingCode are not
			// compared. The listed item's fields are the receivers of equals, so a null field in a
			// current item only fails the match.
			if (current.type == item.type && item.packageName.equals(current.packageName) && item.className.equals(current.className)) return true;
		}
		return false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra(AppPickerFragment.EXTRA_APP_INFO, items.get(position));
		// getParent is non-null only for an embedded activity, and then the result is set on the
		// parent; finish still closes the fragment's own activity.
		Activity activity = getActivity().getParent() == null ? getActivity() : getActivity().getParent();
		activity.setResult(Activity.RESULT_OK, result);
		getActivity().finish();
		// Called after finish so that this pair replaces the closing animation.
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
	}

	private class ActionPickerAdapter extends ArrayAdapter<ItemInfo> {

		ActionPickerAdapter() {
			super(getActivity(), R.layout.content_picker_helper_listitem, R.id.activity_title, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row comes back as it was, so each of its views is reset below.
			View row = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.content_picker_helper_listitem, parent, false);
			ItemInfo item = items.get(position);
			ImageView icon = (ImageView) row.findViewById(R.id.activity_icon);
			// Cleared first, so a recycled row does not show the previous item's icon while the
			// task loads.
			icon.setImageBitmap(null);
			new BitmapLoadTask(icon, context, iconCache, item).execute();
			((TextView) row.findViewById(R.id.activity_title)).setText(item.label);
			CheckBox check = (CheckBox) row.findViewById(R.id.checkApp);
			// Neither focusable nor clickable, so the row takes the tap and onListItemClick fires;
			// the box only shows isCurrent.
			check.setFocusable(false);
			check.setClickable(false);
			check.setChecked(isCurrent(item));
			return row;
		}
	}
}
