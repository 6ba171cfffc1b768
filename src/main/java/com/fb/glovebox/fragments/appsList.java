/*
 * Keeps a drag-sortable list of entries of several kinds (apps, shortcuts, widgets, actions and
 * folders, as the add menu offers), stored in the SQLite table apps. Rows are loaded in position
 * order into seven parallel lists that share one index per row. Each add, delete, move, rename and
 * icon change updates the database and those lists together, then refreshList redraws the adapter
 * and starts the service. Adding goes through pickActionAdd, which starts a picker activity with a
 * request code; onActivityResult routes the reply to a result handler, and shortcuts and widgets
 * need a second round trip. Tapping a row stores its index in selectedApp, which the edit dialogs
 * and the image-pick result read and then reset to -1.
 */
package com.fb.glovebox.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fb.glovebox.R;
import com.fb.glovebox.db.DataBaseHelper;
import com.fb.glovebox.filesManager;
import com.fb.glovebox.iconManager;
import com.fb.glovebox.selApps;
import com.fb.glovebox.service;
import com.fb.glovebox.util.DragNDropAdapter;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class appsList extends ListFragment {

	Button new_button;

	View view;
	private DragSortListView mDslv;
	private DragSortController mController;
	private SharedPreferences prefs;

	private ProgressDialog pd;

	ArrayAdapter<String> adapter;

	/**
	 * The lists from here to array_icon hold one database row per index, in list order. Any change
	 * that inserts, removes or moves an entry must touch each list at the same index, or one row
	 * would mix fields of several.
	 */
	public ArrayList<Integer> array_id;

	public ArrayList<String> array_title;

	public ArrayList<String> array_package;

	public ArrayList<String> array_activity;

	/**
	 * Filled from the position column on load and appended on save, but not reordered on drop;
	 * saveAppComplete reads only its size, as the next free position.
	 */
	public ArrayList<Integer> array_position;

	public ArrayList<Integer> array_action;

	public ArrayList<String> array_icon;

	/**
	 * Kept as a field so the image-pick result and this dialog's own buttons can close the dialog
	 * that changeIcon opens.
	 */
	private Dialog dialogChangeIcon;

	public Context mContext;

	int maction;
	String mactivity;
	String mpackage;
	String mtitle;

	/**
	 * Moves the entry at index from to index to in six lists by remove-then-insert, so [A,B,C]
	 * with from 0 and to 2 becomes [B,C,A]. The same indices go to every list so rows stay
	 * aligned; updatePositions then writes the new order to the database.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			if (from != to) {
				ListAdapter adapter = getListAdapter();
				if (adapter instanceof DragNDropAdapter) {

					String temp = array_package.get(from);
					array_package.remove(from);
					array_package.add(to, temp);

					temp = array_title.get(from);
					array_title.remove(from);
					array_title.add(to, temp);

					temp = array_activity.get(from);
					array_activity.remove(from);
					array_activity.add(to, temp);

					// from and to are int, so remove picks the by-index overload, not the
					// by-object one, on these Integer lists.
					int tempid = array_id.get(from);
					array_id.remove(from);
					array_id.add(to, tempid);

					tempid = array_action.get(from);
					array_action.remove(from);
					array_action.add(to, tempid);

					temp = array_icon.get(from);
					array_icon.remove(from);
					array_icon.add(to, temp);

					updatePositions();
					refreshList();

				}
			}
		}
	};

	/**
	 * @return The drag-sort controller of the list.
	 */
	public DragSortController getController() {
		return mController;
	}

	/**
	 * Sets the drag-and-drop adapter backed by the loaded item lists.
	 */
	public void setListAdapter() {
		// Uses one row layout, with the drag handle on the right, and is built from the lists that
		// loadPreferences fills.
		setListAdapter(new DragNDropAdapter(mContext,
				new int[] { R.layout.list_item_handle_right }, new int[] { R.id.TextView01 }, array_title, array_package, array_activity,
					array_action, array_icon));
	}

	/**
	 * Creates the drag-sort controller for the given list.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		// Reads the public drag settings below at the moment it is called; it is called from
		// onActivityCreated, so values changed after that are not applied to this list.
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	/**
	 * With these defaults, rows are sorted by dragging their handle and cannot be removed by
	 * gesture.
	 */
	public int dragStartMode = 0;
	public boolean removeEnabled = false;
	public int removeMode = 0;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.apps, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mContext = getActivity();

		// db must exist before loadPreferences runs, since that method queries it.
		db = new DataBaseHelper(mContext);

		mDslv = (DragSortListView) getListView();

		// The controller both draws the floating row and receives the touches, so it is registered
		// for both roles.
		mController = buildController(mDslv);
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(dragEnabled);

		loadPreferences();

		new_button = (Button) getView().findViewById(R.id.apps_add);
		new_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				pickActionAdd();

			}
		});

		mDslv = (DragSortListView) getListView();
		mDslv.setDropListener(onDrop);
		mDslv.setOnItemClickListener(mClickListener);

		// Runs after loadPreferences so the adapter is built from the loaded lists.
		setListAdapter();

	}

	/**
	 * Opened on demand by getReadableDatabase or getWritableDatabase and closed after each
	 * operation in this class.
	 */
	private DataBaseHelper db = null;
	private Cursor mCursor = null;

	public void loadPreferences() {

		try {

			// New lists on each call, so a reload replaces the rows instead of appending to them.
			array_id = new ArrayList<Integer>();
			array_title = new ArrayList<String>();
			array_package = new ArrayList<String>();
			array_activity = new ArrayList<String>();
			array_position = new ArrayList<Integer>();
			array_action = new ArrayList<Integer>();
			array_icon = new ArrayList<String>();

			// Ordering by position means list index i holds the row with position i once
			// updatePositions has run.
			String x = "SELECT _id, title, package, position, activity, action, icon FROM "
					+ "apps" + " ORDER BY position ASC ;";

			mCursor = db.getReadableDatabase().rawQuery(x, null);

			mCursor.moveToFirst();

			while (mCursor.isAfterLast() == false) {

				if (mCursor != null) {

					array_id.add(mCursor.getInt(0));
					array_title.add(mCursor.getString(1));
					array_package.add(mCursor.getString(2));
					array_position.add(mCursor.getInt(3));
					array_activity.add(mCursor.getString(4));
					array_action.add(mCursor.getInt(5));

					// A null icon becomes "" so later equals("") checks and File paths never meet
					// null.
					String iconTest = mCursor.getString(6);
					array_icon.add(iconTest == null ? "" : iconTest);

					mCursor.moveToNext();

				}

			}

			mCursor.close();

			db.close();

		} catch (Exception e) {
			// A failure is only logged; the lists keep whatever rows were read before it.
			Log.e("Loading apps list (apps.java)", e.getMessage());
		}

	}

	/**
	 * Hold the first shortcut step's package, title, activity and action until resultShortcutFinal
	 * saves the entry.
	 */
	String seltitle, packagename, activity;

	/**
	 * selectedApp is the list index of the tapped row, or -1 when none is selected.
	 */
	int action, selectedApp = -1;

	/**
	 * Deletes the database row by its _id, then its icon file if it has one, then the entry from
	 * every list, and finally renumbers the remaining rows.
	 */
	private void processDelete(int mItem) {

		if (mItem != -1) {

			final String[] args = { String.valueOf(array_id.get(mItem)) };

			db.getWritableDatabase().delete("apps", "_id=?", args);
			db.close();

			Toast.makeText(mContext, getString(R.string.deleted), Toast.LENGTH_LONG).show();

			// Delete icon file
			if (!array_icon.get(mItem).equals("")) {

				// Reached only for a non-empty icon path; a failed file delete is logged and the
				// row removal goes on.
				try {
					File file = new File(array_icon.get(mItem));
					file.delete();
				} catch (Exception e) {
					Log.e("delete/deleteIconFile", e.getMessage());
				}

			}

			// Removing the same index from all seven lists keeps them aligned; updatePositions
			// then closes the gap, so deleting index 1 of four rows writes positions 0, 1 and 2
			// for the three left.
			array_id.remove(mItem);
			array_title.remove(mItem);
			array_package.remove(mItem);
			array_position.remove(mItem);
			array_activity.remove(mItem);
			array_action.remove(mItem);
			array_icon.remove(mItem);

			updatePositions();
			refreshList();

		}
	}

	public void updateRenamedApp(String Title) {

		// A title of only spaces counts as blank and is refused with an error toast; otherwise the
		// new title goes to the database and the list and the selection is cleared.
		if (Title.trim().equals("") && selectedApp != -1) {
			Toast.makeText(mContext, getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
		} else {

			ContentValues args = new ContentValues();
			args.put("title", Title);

			// The row is matched by its _id from array_id, not by its list index.
			db.getWritableDatabase().update("apps", args, "_id = " + String.valueOf(array_id.get(selectedApp)), null);
			db.close();

			array_title.set(selectedApp, Title);
			selectedApp = -1;

			refreshList();

		}

	}

	/**
	 * resourceId is a saved image path, or "" when the user asks for the default icon.
	 */
	public void updateIconApp(String resourceId) {

		if (selectedApp == -1) {
			Toast.makeText(mContext, getString(R.string.error_saving), Toast.LENGTH_SHORT).show();
		} else {

			// Reset to default icon
			// If action = Shortcut then copy backup (icon_shortcut) to icon_path
			if (array_action.get(selectedApp) == 2 && resourceId.equals("")) {

				ContentValues args = new ContentValues();
				args.put("icon", resourceId);

				// For a shortcut (action 2) the default is the icon saved when it was added, kept
				// in icon_shortcut; the database copies it back into icon, and the value is read
				// back to update array_icon.
				db.getWritableDatabase().execSQL("UPDATE apps SET icon = icon_shortcut WHERE _id = " + String.valueOf(array_id.get(selectedApp)));

				String x = "SELECT icon FROM apps WHERE _id = " + String.valueOf(array_id.get(selectedApp));

				mCursor = db.getReadableDatabase().rawQuery(x, null);

				mCursor.moveToFirst();

				if (mCursor != null) {
					array_icon.set(selectedApp, mCursor.getString(0));
				}

				mCursor.close();
				db.close();

			} else {

				ContentValues args = new ContentValues();
				args.put("icon", resourceId);

				// Every other case stores the given value as it is, "" included.
				db.getWritableDatabase().update("apps", args, "_id = " + String.valueOf(array_id.get(selectedApp)), null);
				db.close();

				// Update array
				array_icon.set(selectedApp, resourceId);

			}

			selectedApp = -1;

			refreshList();

		}

	}

	/**
	 * Writes each row's list index as its position, one update per row, so the stored order
	 * matches the list after a move or delete. One ContentValues is reused because only position
	 * changes.
	 */
	public void updatePositions() {

		ContentValues args = new ContentValues();

		for (int i = 0; i < array_title.size(); i++) {

			args.put("position", i);
			db.getWritableDatabase().update("apps", args, "_id = " + String.valueOf(array_id.get(i)), null);

		}

		db.close();

	}

	private boolean saveApp(String mTitle, String mPackage, String mActivity, int action) {
		return saveAppComplete(mTitle, mPackage, mActivity, action, "");
	}

	/**
	 * Refuses an empty title, or an empty package when action is above 0, with a not_saved toast
	 * and false. Otherwise inserts the row, stores icon in both icon and icon_shortcut so a
	 * shortcut can later reset to it, and appends the entry to every list.
	 */
	private boolean saveAppComplete(String mTitle, String mPackage, String mActivity, int action, String icon) {

		boolean ret = true;

		// The new row goes to the end: with three rows it gets position 3.
		int newPos = array_position.size();

		if (mTitle.equals("") || (mPackage.equals("") && action > 0)) {
			Toast.makeText(mContext, getString(R.string.not_saved), Toast.LENGTH_LONG).show();
			ret = false;
		} else {

			ContentValues args = new ContentValues();
			args.put("title", mTitle);
			args.put("package", mPackage);
			args.put("activity", mActivity);
			args.put("position", newPos);
			args.put("action", action);
			args.put("icon", icon);
			args.put("icon_shortcut", icon);

			// insert returns the new row id, or -1 when it fails; that value becomes the entry's
			// id in array_id.
			long status = db.getWritableDatabase().insert("apps", null, args);
			db.close();

			// Update array
			array_id.add((int) status);
			array_title.add(mTitle);
			array_package.add(mPackage);
			array_activity.add(mActivity);
			array_position.add(newPos);
			array_action.add(action);
			array_icon.add(icon);

		}

		return ret;

	}

	/**
	 * Indices of pick_action_icon_array map to change icon, rename, delete and cancel, in that
	 * order; the first three read selectedApp, set by the click listener.
	 */
	private void pickActionRemoveEdit(String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title).setItems(R.array.pick_action_icon_array, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0)
					changeIcon();
				else if (which == 1)
					renameApp();
				else if (which == 2)
					ShowDeleteConfirmation();
				else if (which == 3)
					dialog.cancel();
			}
		}).create();

		builder.show();

	}

	private void pickActionAdd() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The order of these labels must match the which indices in the handler below.
		String[] list_add = { getString(R.string.add_app), getString(R.string.add_widget), getString(R.string.add_shortcut), getString(R.string.add_action),
				getString(R.string.add_folder), getString(R.string.cancel) };
		builder.setTitle(R.string.pick_action).setItems(list_add, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0)
					selectApp();
				else if (which == 1)
					selectWidget();
				else if (which == 2)
					selectShortcut();
				else if (which == 3)
					selectAction();
				else if (which == 4)
					selectFolder();
				else if (which == 5)
					dialog.cancel();

			}
		}).create();

		builder.show();

	}

	/**
	 * Without the mIsPremium preference, a list of 8 or more entries shows the premium alert
	 * instead. Otherwise selApps opens with action 7 and replies as request 80.
	 */
	private void selectFolder() {

		if (!prefs.getBoolean("mIsPremium", false) && array_title.size() > 7) {
			showPremiumAlert(getString(R.string.premium_apps));
		} else {

			final Intent main = new Intent(Intent.ACTION_CREATE_SHORTCUT, null).addCategory(Intent.CATEGORY_DEFAULT);
			Bundle b = new Bundle();
			b.putBoolean("app", false);
			b.putInt("action", 7);
			b.putString("title", getString(R.string.add_folder));
			final Intent i = new Intent(mContext, selApps.class);
			i.putExtras(b);
			startActivityForResult(i, 80);

		}

	}

	private void ShowDeleteConfirmation() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage(R.string.confirm_delete).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				// processDelete runs before selectedApp is cleared so it still sees the index;
				// cancelling only clears it.
				processDelete(selectedApp);
				selectedApp = -1;

			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				selectedApp = -1;

			}
		});

		builder.create();

		builder.show();

	}

	public void selectApp() {

		if (!prefs.getBoolean("mIsPremium", false) && array_title.size() > 7) {
			showPremiumAlert(getString(R.string.premium_apps));
		} else {

			// The progress dialog and the disabled add button stay until resultApp, which undoes
			// both whatever the result code.
			progressDialog = ProgressDialog.show(mContext, "", getString(R.string.loading));

			Intent localIntent3 = new Intent("android.intent.action.MAIN", null);
			localIntent3.addCategory(Intent.CATEGORY_LAUNCHER);

			new_button.setClickable(false);

			Bundle b = new Bundle();
			b.putString("uri", localIntent3.toUri(0)); // Formato:
														// "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;end"
			b.putBoolean("app", true);
			b.putInt("action", 1);
			b.putString("title", getString(R.string.add_app));

			final Intent i = new Intent(mContext, selApps.class);
			i.putExtras(b);

			startActivityForResult(i, 10);

		}

	}

	/**
	 * Widgets need premium whatever the list size. A widget id is allocated from a host before the
	 * system picker opens; on cancel, resultWidget or resultWidgetFinal frees it through a host
	 * built with the same host id.
	 */
	public void selectWidget() {

		if (!prefs.getBoolean("mIsPremium", false)) {
			showPremiumAlert(getString(R.string.premium_widgets));
		} else {

			AppWidgetHost mAppWidgetHost;

			mAppWidgetHost = new AppWidgetHost(mContext, 1234);
			mAppWidgetHost.startListening();

			int appWidgetId = mAppWidgetHost.allocateAppWidgetId();

			Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
			pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			// add the search widget
			ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
			// One extra entry is offered in the picker, with extras marking it as search_widget;
			// resultWidget recognises that choice and saves nothing for it.
			AppWidgetProviderInfo info = new AppWidgetProviderInfo();
			info.provider = new ComponentName(mContext.getPackageName(), "XXX.YYY");
			info.label = "Glovebox (Don't use this!)";
			info.icon = R.drawable.glovebox;
			customInfo.add(info);
			pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);

			ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
			Bundle b = new Bundle();
			b.putString("custom_widget", "search_widget");
			customExtras.add(b);
			pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);

			// start the pick activity
			startActivityForResult(pickIntent, 60);

		}

	}

	public void selectShortcut() {

		if (!prefs.getBoolean("mIsPremium", false) && array_title.size() > 7) {
			showPremiumAlert(getString(R.string.premium_apps));
		} else {

			// Same entry limit as selectApp; the create-shortcut intent is handed to selApps as a
			// URI string, and the reply comes back as request 20.
			final Intent main = new Intent(Intent.ACTION_CREATE_SHORTCUT, null).addCategory(Intent.CATEGORY_DEFAULT);
			Bundle b = new Bundle();
			b.putString("uri", main.toUri(0));
			b.putInt("action", 2);
			b.putString("title", getString(R.string.add_shortcut));

			final Intent i = new Intent(mContext, selApps.class);
			i.putExtras(b);

			startActivityForResult(i, 20);
		}

	}

	public void selectAction() {

		if (!prefs.getBoolean("mIsPremium", false) && array_title.size() > 7) {
			showPremiumAlert(getString(R.string.premium_apps));
		} else {

			// Same entry limit; selApps opens with action 3 and replies as request 30.
			Bundle b = new Bundle();
			b.putInt("action", 3);
			b.putBoolean("app", false);
			b.putString("title", getString(R.string.add_action));

			final Intent i = new Intent(mContext, selApps.class);
			i.putExtras(b);

			startActivityForResult(i, 30);

		}

	}

	public void showPremiumAlert(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// Get premium opens the premium screen through switchContent; cancel does nothing.
		builder.setMessage(msg).setPositiveButton(R.string.get_premium, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				switchContent();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.create();

		builder.show();

	}

	/**
	 * Holds the rename dialog's text field so the save button can read the edited text.
	 */
	TextView title;

	/**
	 * Pre-fills the dialog with the current title of selectedApp; save passes the text to
	 * updateRenamedApp.
	 */
	public void renameApp() {

		AlertDialog.Builder builderRename = new AlertDialog.Builder(mContext);

		View viewNewTitle = View.inflate(mContext, R.layout.apps_rename, null);

		title = (TextView) viewNewTitle.findViewById(R.id.text_title);
		title.setText(array_title.get(selectedApp));

		builderRename.setView(viewNewTitle)
		// Add action buttons
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						updateRenamedApp(title.getText().toString());

					}

				}).setTitle(getString(R.string.rename));

		Dialog dialogRename = builderRename.create();
		dialogRename.show();

	}

	public void changeIcon() {

		// Given the row's action, activity, package and icon, iconManager supplies the drawable
		// shown as the current icon.
		iconManager im = new iconManager(mContext);
		im.setAction(array_action.get(selectedApp));
		im.setActivity(array_activity.get(selectedApp));
		im.setPackage(array_package.get(selectedApp));
		im.setIcon(array_icon.get(selectedApp));

		AlertDialog.Builder builderRename = new AlertDialog.Builder(mContext);

		View viewEditIcon = View.inflate(mContext, R.layout.apps_icon, null);
		final ImageView curIcon = (ImageView) viewEditIcon.findViewById(R.id.imgIconEdit);
		curIcon.setImageDrawable(im.getIconDrawable());

		curIcon.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				// The picked image returns as request 70, where onActivityResult saves it and
				// closes this dialog.
				startActivityForResult(photoPickerIntent, 70);

			}

		});

		builderRename.setView(viewEditIcon)
		// Add action buttons
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialogChangeIcon.cancel();

					}
				}).setPositiveButton(getString(R.string.default_icon), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

						// This button sets the default icon; updateIconApp decides what default
						// means for the row's action.
						updateIconApp("");

						dialogChangeIcon.dismiss();

					}

				}).setTitle(array_title.get(selectedApp));

		dialogChangeIcon = builderRename.create();
		dialogChangeIcon.show();

	}

	/**
	 * Each change path ends here: the adapter redraws from the lists, then, when app_enabled is
	 * true (its default), the service is started with visible set to false.
	 */
	private void refreshList() {

		((DragNDropAdapter) getListAdapter()).notifyDataSetChanged();
		if (prefs.getBoolean("app_enabled", true)) {
			Intent i = new Intent(mContext, service.class);
			i.putExtra("visible", false);
			mContext.startService(i);
		}
	}

	private ProgressDialog progressDialog;

	public void run() {

	}

	private void resultFolder(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			String mactivity = data.getStringExtra("activity");
			String mpackage = data.getStringExtra("package");
			String mtitle = data.getStringExtra("title");
			// action comes back as a String extra and is parsed; a value that is not a number
			// throws, and onActivityResult shows its error toast.
			int maction = Integer.parseInt(data.getStringExtra("action"));

			if (saveApp(mtitle, mpackage, mactivity, maction)) {
				refreshList();
				Toast.makeText(mContext, getString(R.string.saved), Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Adds each checked app from selApps' parallel arrays, skipping ones already listed, then
	 * refreshes once and shows one saved toast.
	 */
	private void resultApp(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			String[] mActivities = data.getStringArrayExtra("activity");
			String[] mPackages = data.getStringArrayExtra("package");
			String[] mTitles = data.getStringArrayExtra("title");
			boolean[] mChecked = data.getBooleanArrayExtra("checked");

			int count = 0;

			for (int i = 0; i < mActivities.length; i++) {

				if (mChecked[i]) {

					count++;

					// Si ya hay mas de 7 apps en el repo y no tiene comprado premium no se sube.
					if (!prefs.getBoolean("mIsPremium", false) && array_id.size() > 7)
						break;

					// With 7 rows and three new apps checked, the first is saved making 8, and the
					// next check stops the loop, so a free user ends with 8 entries.
					String mactivity = mActivities[i];
					String mpackage = mPackages[i];
					String mtitle = mTitles[i];
					// One action extra is shared by all checked apps, 1 when absent.
					int maction = data.getIntExtra("action", 1);

					// Skipped only when one row holds both this package and this activity.
					boolean alreadyContains = false;
					for (int j = 0; j < array_package.size(); j++)
						alreadyContains |= mpackage.equals(array_package.get(j)) && mactivity.equals(array_activity.get(j));

					if (!alreadyContains)
						saveApp(mtitle, mpackage, mactivity, maction);

				}

			}

			refreshList();

			Toast.makeText(mContext, getString(R.string.saved), Toast.LENGTH_LONG).show();

		}

		// Runs on cancel too, undoing what selectApp set up.
		progressDialog.dismiss();

		new_button.setClickable(true);

	}

	/**
	 * First of two shortcut steps: keeps the chosen app's data in fields, then asks that app for a
	 * shortcut.
	 */
	private void resultShortcut(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && data != null) {

			String mactivity = data.getStringExtra("activity");
			String mpackage = data.getStringExtra("package");
			String mtitle = data.getStringExtra("title");
			action = data.getIntExtra("action", 2);

			packagename = mpackage;
			seltitle = mtitle;
			activity = mactivity;

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
			intent.setComponent(new ComponentName(packagename, mactivity));

			// Starts the chosen activity as a create-shortcut request; its reply comes back as
			// request 25.
			startActivityForResult(intent, 25);

		}

	}

	/**
	 * Second shortcut step: gets the shortcut's name, icon and launch intent and saves them
	 * together with the fields kept by resultShortcut.
	 */
	private void resultShortcutFinal(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && data != null) {

			String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

			String iconValue = "";

			Bitmap bitmap = (Bitmap) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

			filesManager fm = new filesManager(mContext);

			if (bitmap != null) {

				// A bitmap icon is saved as an image file and its path becomes the entry's icon.
				iconValue = fm.saveImageToSD(bitmap, filesManager.dirType_Shortcut);

			} else {

				Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

				PackageManager manager = mContext.getPackageManager();

				if (iconResource != null) {

					// Without a bitmap, the icon resource is looked up as a drawable in the
					// shortcut's package, drawn into a bitmap and saved; a missing package is
					// printed and leaves the icon empty.
					String resourceNameShortcut = iconResource.resourceName.toString();
					String packageNameShortcut = iconResource.packageName;

					try {
						int res = manager.getResourcesForApplication(packageNameShortcut).getIdentifier(resourceNameShortcut, "drawable", packageNameShortcut);
						// getIdentifier returns 0 when no such drawable exists, so no icon is
						// saved then.
						if (res > 0) {

							Drawable d = manager.getResourcesForApplication(packageNameShortcut).getDrawable(res);

							Bitmap imgIcon = drawableToBitmap(d);

							iconValue = fm.saveImageToSD(imgIcon, filesManager.dirType_Shortcut);

						}
					} catch (PackageManager.NameNotFoundException e) {

						e.printStackTrace();

					}

				}

			}

			Intent parcelableExtra = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

			Intent intent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			// The launch intent gets FLAG_ACTIVITY_NEW_TASK and is stored as a URI in the package
			// column; activity and action are the values kept from resultShortcut.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String uri = intent.toUri(0);

			if (saveAppComplete(name, uri, activity, action, iconValue)) {
				refreshList();
				Toast.makeText(mContext, getString(R.string.saved), Toast.LENGTH_LONG).show();
			}

		}

	}

	private void resultAction(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			String mactivity = data.getStringExtra("activity");
			String mpackage = data.getStringExtra("package");
			String mtitle = data.getStringExtra("title");
			int maction = Integer.parseInt(data.getStringExtra("action"));

			if (saveApp(mtitle, mpackage, mactivity, maction)) {
				refreshList();
				Toast.makeText(mContext, getString(R.string.saved), Toast.LENGTH_LONG).show();
			}

		}

	}

	private void resultWidget(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			// get the appWidgetId that was selected
			int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			String customWidget = data.getStringExtra("custom_widget");

			// The custom search_widget entry that selectWidget adds is not saved.
			if (!"search_widget".equals(customWidget)) {

				AppWidgetManager mAppWidgetManager;
				mAppWidgetManager = AppWidgetManager.getInstance(mContext);

				AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(appWidgetId);

				// configure names the provider's setup activity when it has one; its reply comes
				// back as request 45.
				if (appWidget.configure != null) {

					Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
					intent.setComponent(appWidget.configure);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

					startActivityForResult(intent, 45);

				} else {
					// No configuration activity: save the widget directly
					onActivityResult(45, -1, data);
				}

			}

		} else if (data != null) {
			// A cancelled pick hands back the id allocated for it.
			new AppWidgetHost(mContext, 1234).deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}

	}

	/**
	 * Saves the widget with the provider label as title, this result intent as a URI in the
	 * package column, the provider class name as activity and action 4.
	 */
	private void resultWidgetFinal(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			String uri = data.toUri(0);
			int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

			AppWidgetManager mAppWidgetManager;
			mAppWidgetManager = AppWidgetManager.getInstance(mContext);

			AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);

			if (saveApp(appWidgetInfo.label, uri, appWidgetInfo.provider.getClassName(), 4)) {
				refreshList();
				Toast.makeText(mContext, getString(R.string.saved), Toast.LENGTH_LONG).show();
			}

		} else if (data != null) {
			// A cancelled configuration hands back the id allocated for the pick.
			new AppWidgetHost(mContext, 1234).deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}

	}

	/**
	 * Routes by request code: 10 apps, 20 and 25 the two shortcut steps, 30 actions, 60 and 45 the
	 * two widget steps, 70 an icon image, 80 folders. An exception from any handler is logged and
	 * shows error_addList.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			switch (requestCode) {
			case 10:
				resultApp(resultCode, data);
				break;

			case 20:
				resultShortcut(resultCode, data);
				break;

			case 25:
				resultShortcutFinal(resultCode, data);
				break;

			case 30:
				resultAction(resultCode, data);
				break;

			case 45:
				resultWidgetFinal(resultCode, data);
				break;

			case 60:
				resultWidget(resultCode, data);
				break;

			case 70: // 70, Select Image (for new IconManager)

				// Has its own catch so an image failure shows error_selIcon instead of the general
				// error.
				try {

					if (resultCode == Activity.RESULT_OK) {

						Uri selectedImageUri = data.getData();

						String filemanagerstring = selectedImageUri.getPath();

						// MEDIA GALLERY
						String selectedImagePath = getPath(selectedImageUri);

						if (selectedImagePath != null)
							System.out.println(selectedImagePath);
						else
							System.out.println("selectedImagePath is null");

						if (filemanagerstring != null)
							System.out.println(filemanagerstring);
						else
							System.out.println("filemanagerstring is null");

						filesManager fm = new filesManager(mContext);

						// The MediaStore file path is tried first and the URI's own path second;
						// the image is down-sampled by decodeFile, saved by filesManager, and the
						// saved path becomes the icon of selectedApp.
						if (selectedImagePath != null) {
							File imgFile = new File(selectedImagePath);
							updateIconApp(fm.saveImageToSD(decodeFile(imgFile), filesManager.dirType_App));
						} else if (filemanagerstring != null) {

							File imgFile = new File(filemanagerstring);
							updateIconApp(fm.saveImageToSD(decodeFile(imgFile), filesManager.dirType_App));

						}

					}

					// Closes the icon dialog even when the pick was cancelled.
					dialogChangeIcon.dismiss();

				} catch (Exception e) {
					Toast.makeText(mContext, getString(R.string.error_selIcon), Toast.LENGTH_LONG).show();
					Log.e("result/requestCode=" + requestCode, e.getMessage());
				}

				break;

			case 80:
				resultFolder(resultCode, data);
				break;

			}

		} catch (Exception e) {
			Toast.makeText(mContext, getString(R.string.error_addList), Toast.LENGTH_LONG).show();
			Log.e("result/requestCode=" + requestCode, e.getMessage());
		}

	}

	/**
	 * Decodes only the bounds first to read the size without loading pixels, then picks a
	 * power-of-two sample size and decodes once for real; an unreadable file gives null.
	 */
	private Bitmap decodeFile(File f) {

		Bitmap b = null;

		int IMAGE_MAX_SIZE = 70;

		try {

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;

			// Doubles scale while both halved sides stay at least 70: a 500x300 image goes to
			// scale 2 (250, 150), then 4 (125, 75), then stops since 62 is below 70, so it decodes
			// at about 125x75.
			while (o.outWidth / scale / 2 >= IMAGE_MAX_SIZE
					&& o.outHeight / scale / 2 >= IMAGE_MAX_SIZE) {
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();

		} catch (IOException e) {
		}

		return b;

	}

	/**
	 * Asks the URI for the MediaStore DATA column and returns the first row's value; a null cursor
	 * gives null. managedQuery leaves the cursor to be managed by the activity.
	 */
	public String getPath(Uri uri) {

		String selectedImagePath = null;

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
		if (cursor != null) {

			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);

		} else {
			selectedImagePath = null;
		}

		return selectedImagePath;

	}

	/**
	 * A BitmapDrawable hands over its own bitmap; any other drawable is drawn into a new ARGB
	 * bitmap of its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;

	}

	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored and the full image is encoded.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
		return outputStream.toByteArray();
	}

	/**
	 * Draws the view as it is into a bitmap of its current size; any failure, such as a zero-size
	 * view that createBitmap refuses, is logged and gives null.
	 */
	public Bitmap loadBitmapFromView(View v) {

		Bitmap b = null;

		try {
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.draw(c);
			v.invalidate();
		} catch (Exception e) {
			Log.e("appsList/loadBitmapFromView", e.getMessage());
			b = null;
		}

		return b;

	}

	public void switchContent() {

		Fragment newContent = new premium();

		// Replaces content_frame with the premium fragment and adds the change to the back stack,
		// so Back returns here; the sliding menu is then closed to show that content.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newContent).addToBackStack(null).commit();

		((SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();

	}

	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(20); // Vibrate for 20 milliseconds

			// The tapped index is stored before the dialog opens; the icon, rename and delete
			// actions all read it.
			selectedApp = position;

			pickActionRemoveEdit(array_title.get(position));
		}
	};

}
