/*
 * Keeps three parallel lists of titles, packages and activities, filled in the same order so that
 * one index names one row. The action picks both where the rows come from and how they are chosen.
 * In multiple-choice mode a save button returns every row with one checked flag per row. In single
 * mode a tap returns that row and the save button is hidden. Folder rows carry the folder _id as
 * their package, and built-in rows carry their negative number as their activity.
 */
package com.fb.glovebox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.fb.glovebox.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picker started for a result. Extras: "title", "action" and, for apps and shortcuts, "uri" (the
 * intent whose activities are listed). Actions 1, 5 and 6 check any number of launcher apps (6
 * starts with the apps of folder "folderID" checked); 2 picks a shortcut creator, 3 a built-in
 * action, 7 a folder.
 */
public class selApps extends Activity {

	/**
	 * The "action" extra; it chooses single or multiple choice and is echoed back in the result.
	 */
	private int mAction;
	private final ArrayList<String> mTitles = new ArrayList<String>();
	private final ArrayList<String> mPackages = new ArrayList<String>();
	private final ArrayList<String> mActivities = new ArrayList<String>();
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_apps);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("title"));
		mAction = extras.getInt("action");
		boolean multiple = mAction == 1 || mAction == 5 || mAction == 6;

		if (mAction == 3) {
			int[] titles = { R.string.action_home, R.string.action_back, R.string.action_foward, R.string.recent_apps };
			// Built-ins get "-1" to "-4" as their activity, for i = 3 String.valueOf(-1 - 3) gives
			// "-4", and an empty package.
			for (int i = 0; i < titles.length; i++) add(getString(titles[i]), "", String.valueOf(-1 - i));
		} else if (mAction == 7) {
			DataBaseHelper db = new DataBaseHelper(this);
			Cursor c = db.getReadableDatabase().rawQuery("SELECT _id, title FROM " + db.TABLE_FOLDERS + " ORDER BY _id", null);
			while (c.moveToNext()) add(c.getString(1), c.getString(0), "");
			c.close();
			db.close();
		} else {
			// Every other action, including 5 and 6, takes its rows from the "uri" intent.
			loadActivities(extras.getString("uri"));
		}

		mList = (ListView) findViewById(android.R.id.list);
		mList.setAdapter(multiple
				? new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mTitles)
				: new ArrayAdapter<String>(this, R.layout.apps_sel_listitem, R.id.activity_title, mTitles));
		Button save = (Button) findViewById(R.id.sel_save);
		if (multiple) {
			mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			// Runs after the adapter and the choice mode are set, since setItemChecked has no
			// effect while the choice mode is none.
			if (mAction == 6) checkFolderApps(extras.getInt("folderID"));
			save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					returnChecked();
				}
			});
		} else {
			save.setVisibility(View.GONE);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					returnPicked(position);
				}
			});
		}
	}

	private void add(String title, String packageName, String activity) {
		mTitles.add(title);
		mPackages.add(packageName);
		mActivities.add(activity);
	}

	/** Lists the activities that answer the intent in URI form, sorted by label. */
	private void loadActivities(String uri) {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> infos;
		try {
			infos = pm.queryIntentActivities(Intent.parseUri(uri, 0), 0);
		} catch (Exception e) {
			infos = new ArrayList<ResolveInfo>();
		}
		Collections.sort(infos, new ResolveInfo.DisplayNameComparator(pm));
		for (ResolveInfo info : infos) {
			add(info.loadLabel(pm).toString(), info.activityInfo.packageName, info.activityInfo.name);
		}
	}

	private void checkFolderApps(int folderID) {
		DataBaseHelper db = new DataBaseHelper(this);
		Cursor c = db.getReadableDatabase().rawQuery("SELECT package, activity FROM " + db.TABLE_FOLDER_APPS + " WHERE folderID = ?",
				new String[] { String.valueOf(folderID) });
		while (c.moveToNext()) {
			for (int i = 0; i < mPackages.size(); i++) {
				// Each folder entry is compared with every row, so an app listed twice is checked
				// both times, and entries with no matching row are ignored.
				if (mPackages.get(i).equals(c.getString(0)) && mActivities.get(i).equals(c.getString(1))) mList.setItemChecked(i, true);
			}
		}
		c.close();
		db.close();
	}

	private void returnChecked() {
		// One flag per row: the caller gets all rows and picks the checked ones by index, e.g.
		// rows A, B, C with only B checked give {false, true, false}.
		boolean[] checked = new boolean[mTitles.size()];
		for (int i = 0; i < checked.length; i++) checked[i] = mList.isItemChecked(i);
		Intent data = new Intent();
		data.putExtra("activity", mActivities.toArray(new String[0]));
		data.putExtra("package", mPackages.toArray(new String[0]));
		data.putExtra("title", mTitles.toArray(new String[0]));
		data.putExtra("checked", checked);
		// In this path the action goes back as an int.
		data.putExtra("action", mAction);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Actions 3 and 7 hand their action on as a String, as their callers parse it. */
	private void returnPicked(int position) {
		Intent data = new Intent();
		String activity = mActivities.get(position);
		if (mAction == 3) {
			// A built-in action keeps its number where the others keep their activity.
			data.putExtra("action", activity);
			// Emptied so that the number travels only in "action".
			activity = "";
		} else if (mAction == 7) {
			data.putExtra("action", "7");
		} else {
			// Other single picks, such as action 2, return the action as an int.
			data.putExtra("action", mAction);
		}
		data.putExtra("activity", activity);
		data.putExtra("package", mPackages.get(position));
		data.putExtra("title", mTitles.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
