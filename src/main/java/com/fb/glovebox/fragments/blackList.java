/*
 * Shows the apps stored in the blacklist table and lets the user add apps chosen in a separate
 * picker activity, or remove one after a confirmation dialog. Rows are read into four parallel
 * lists that back the adapter, so they must be loaded before the adapter is built. Adding runs
 * through selectApp, the picker result (request code 10), resultApp and saveAppComplete. Removing
 * runs through an item click, two dialogs and processDelete. Each change ends in refreshList,
 * which rebuilds the adapter, starts the service and stores whether the list is non-empty.
 */
package com.fb.glovebox.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fb.glovebox.R;
import com.fb.glovebox.db.DataBaseHelper;
import com.fb.glovebox.iconManager;
import com.fb.glovebox.selApps;
import com.fb.glovebox.service;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class blackList extends ListFragment {

    View view;
    TextView title;

    private ListView mDslv;

    private DataBaseHelper db = null;
    private Cursor mCursor = null;
    /**
     * Backing array for the ArrayAdapter: its length sets the row count, while getView reads the
     * parallel lists by position.
     */
    private String[] mActivities;
    /**
     * Index i of all four lists describes one table row, so every add and remove must touch all
     * four at the same index to keep them aligned.
     */
    public ArrayList<Integer> array_id;
    public ArrayList<String> array_package;
    public ArrayList<String> array_activity;
    public ArrayList<String> array_title;

    /**
     * Position picked by the last item click, or -1 when none is pending; processDelete ignores
     * -1.
     */
    int selectedApp = -1;
    Button new_button;
    private SharedPreferences prefs;
    public Context mContext;

    public int dragStartMode = 0;
    public boolean removeEnabled = false;
    public int removeMode = 0;

    public boolean sortEnabled = true;
    public boolean dragEnabled = true;



    ArrayAdapter<String> adapter;
    private ProgressDialog pd;
    /**
     * Shown while the picker activity is open and dismissed in resultApp.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // Inflated without attaching to the container; ListFragment's getListView later finds its
        // list inside this layout.
        view = inflater.inflate(R.layout.apps, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the helper must exist before loadPreferences reads through it, and the
        // lists must be filled before loadArray sizes the adapter's array from them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.mContext = getActivity();
        db = new DataBaseHelper(mContext);
        mDslv = getListView();
        loadPreferences();

        new_button = (Button) getView().findViewById(R.id.apps_add);
        new_button.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                pickActionAdd();
            }
        });

        mDslv.setOnItemClickListener(mClickListener);

        loadArray();
        adapter = new MyAdapter();
        setListAdapter(adapter);

    }

    private void loadArray() {
        // Sized from array_id, so three loaded rows give a three-element array and three adapter
        // rows.
        mActivities = new String[array_id.size()];
        for (int i = 0; i < array_id.size(); i++) {
            mActivities[i] = array_activity.get(i);
        }

    }

    /**
     * A new adapter is built instead of notifying the old one, because loadArray replaces the
     * array the old adapter holds.
     */
    private void refreshList() {
        loadArray();
        adapter = new MyAdapter();
        setListAdapter(adapter);
        Intent intent = new Intent(mContext, service.class);
        mContext.startService(intent);
        verifycount();
    }

    private void verifycount() {
        boolean back_active;

        // Deleting the last row leaves size 0, so the preference is stored as false.
        if (array_id.size() > 0) {
            back_active = true;
        } else {
            back_active = false;
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("blacklistactive", back_active);
        e.commit();
    }

    public void loadPreferences() {
        try {

            array_id = new ArrayList<Integer>();
            array_package = new ArrayList<String>();
            array_activity = new ArrayList<String>();
            array_title = new ArrayList<String>();
            // Column order must match the getInt(0) to getString(3) reads below.
            String query = "SELECT _id, package, activity, title FROM "
                    + "blacklist" + ";";
            SQLiteDatabase db_renamed = db.getReadableDatabase();
            mCursor = db_renamed.rawQuery(query, null);
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and the lists stay empty.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                if (mCursor != null) {
                    array_id.add(mCursor.getInt(0));
                    array_package.add(mCursor.getString(1));
                    array_activity.add(mCursor.getString(2));
                    array_title.add(mCursor.getString(3));
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
            db.close();
        } catch (Exception e) {
            // If reading fails, the lists keep whatever rows were added before the failure.
            Log.e("Loading apps list (apps.java)", e.getMessage());
        }

    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A 20 ms vibration gives touch feedback before the options dialog opens.
            Vibrator v = (Vibrator) mContext
                    .getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(20);
            // Kept in a field because the confirmation dialog's callback runs later and has no
            // other way to know the row.
            selectedApp = position;
            pickActionRemoveEdit(array_title.get(position));

        }
    };

    private void processDelete(int position) {

        if (position != -1) {
            // Deletes by the stored _id, since the list position only indexes the in-memory lists,
            // not the table.
            SQLiteDatabase db_renamed = db.getWritableDatabase();
            String whereClause = "_id=?";
            String[] whereArgs = new String[]
                    {
                            String.valueOf(array_id.get(position))
                    };
            db_renamed.delete("blacklist", whereClause, whereArgs);
            db.close();

            // The same index is removed from all four lists after the table delete, then
            // refreshList rebuilds the adapter from them.
            array_id.remove(position);
            array_package.remove(position);
            array_activity.remove(position);
            array_title.remove(position);

            refreshList();
            Toast.makeText(mContext, getString(R.string.deleted),
                    Toast.LENGTH_LONG).show();

        }

    }

    private boolean saveAppComplete(String apptitle, String appPackage,
                                    String appActivity) {

        boolean result = true;
        // An empty title or package blocks the save, while an empty activity is allowed.
        if (apptitle.equals("") || appPackage.equals("")) {
            Toast.makeText(mContext, getString(R.string.not_saved),
                    Toast.LENGTH_LONG).show();
            result = false;
        } else {
            ContentValues initialValues = new ContentValues();
            initialValues.put("title", apptitle);
            initialValues.put("package", appPackage);
            initialValues.put("activity", appActivity);

            SQLiteDatabase db_renamed = db.getWritableDatabase();
            // insert returns the new row id, and it is kept in array_id so processDelete can later
            // delete this row by _id.
            long rowId = db_renamed.insert("blacklist", null,
                    initialValues);
            db.close();

            array_id.add((int) rowId);
            array_title.add(apptitle);
            array_package.add(appPackage);
            array_activity.add(appActivity);

        }

        return result;
    }

    private void pickActionRemoveEdit(String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final String[] options = { getString(R.string.remove),
                getString(R.string.cancel), };
        // Index 0 is remove and index 1 is cancel; an item dialog closes on any click, so cancel
        // needs no handling.
        builder.setTitle(appName).setItems(options,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0)
                            ShowDeleteConfirmation();

                        else if (which == 3) {
                            dialog.cancel();
                        }

                    }
                });
        builder.create();
        builder.show();
    }

    private void pickActionAdd() {
        selectApp();
    }

    private void ShowDeleteConfirmation() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(
                mContext);
        builder1.setMessage(R.string.confirm_delete)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog, int id) {
                                // Clearing the selection after deleting, or in the cancel branch,
                                // means a stale position cannot be reused.
                                processDelete(selectedApp);
                                selectedApp = -1;
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(
                                    DialogInterface dialog, int id) {
                                selectedApp = -1;
                            }
                        });
        builder1.create();
        builder1.show();
    }

    public void selectApp() {


        // The dialog stays up and the add button stays disabled until resultApp runs, which stops
        // a second picker from opening.
        progressDialog = ProgressDialog.show(mContext, "",
                getString(R.string.loading));
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        new_button.setClickable(false);

        Bundle extras = new Bundle();
        // The launcher-app query is passed to the picker as a URI string along with its display
        // options.
        extras.putString("uri", mainIntent.toUri(0));
        extras.putBoolean("app", true);
        extras.putInt("action", 5);
        extras.putString("title", getString(R.string.add_app));
        Intent i = new Intent(mContext, selApps.class);
        i.putExtras(extras);
        // Request code 10 is the one onActivityResult checks before handling the picker's answer.
        startActivityForResult(i, 10);

    }

    public void run() {

    }

    /**
     * On RESULT_OK the four extra arrays are read as parallel: entry i of each describes one
     * listed app, and only the checked ones are saved.
     */
    private void resultApp(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            int counter = 0;
            String[] activity = data.getStringArrayExtra("activity");
            String[] packageName = data.getStringArrayExtra("package");
            String[] title = data.getStringArrayExtra("title");
            boolean[] checked = data.getBooleanArrayExtra("checked");

            for (int i = 0; i < activity.length; i++) {

                if (checked[i]) {
                    counter = counter + 1;
                    String pkg = packageName[i];
                    String name = title[i];
                    String cmp = activity[i];

                    // A pick is skipped only when one row holds both its package and its activity.
                    boolean saved = false;
                    // For example, with rows (a,x) and (b,y), picking (a,y) matches neither row
                    // and is saved. saveAppComplete appends to the lists, so a repeat later in the
                    // same batch is also caught.
                    for (int j = 0; j < array_package.size(); j++)
                        saved |= pkg.equals(array_package.get(j)) && cmp.equals(array_activity.get(j));
                    if (saved) {

                    } else {
                        saveAppComplete(name, pkg, cmp);
                    }

                }

            }

            // Refreshes once after all saves, and shows the saved toast even when every pick was
            // already present.
            refreshList();
            Toast.makeText(mContext, getString(R.string.saved),
                    Toast.LENGTH_LONG).show();

        }

        progressDialog.dismiss();
        new_button.setClickable(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == 10) {
            try {
                // Any exception while reading or saving the result is shown as an error toast and
                // logged.
                resultApp(resultCode, data);
            } catch (Exception e) {
                Toast.makeText(mContext, getString(R.string.error_addList),
                        Toast.LENGTH_LONG).show();
                Log.e("result/requestCode=" + requestCode, e.getMessage());
            }

        }

    }


    private class MyAdapter extends ArrayAdapter<String> {
        //constructor
        MyAdapter() {
            // The row layout and text id given here are only the defaults, since getView below
            // builds every row itself.
            super(getActivity(), R.layout.apps_sel_listitem, R.id.activity_title,
                    mActivities);
        }

        /**
         * Converts dp to pixels with rounding: at density 1.5, 60 dp gives 60 * 1.5 + 0.5 = 90.5,
         * truncated to 90 px.
         */
        public int calculateDpi(int i) {
            final float scale = getActivity().getResources().getDisplayMetrics().density;
            int pixels = (int) (i * scale + 0.5f);
            return pixels;
        }

        //overriding getView() method of ArrayAdapter
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on every call; convertView is not reused.
            View v = inflater.inflate(R.layout.list_item_nohandle, null);

            // WindowManager.LayoutParams extends ViewGroup.LayoutParams, so it is used here to
            // give each row full width and a fixed height of 60 dp.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = calculateDpi(60);
            v.setLayoutParams(params);

            TextView txt = (TextView) v.findViewById(R.id.activity_title);
            ImageView ico = (ImageView) v.findViewById(R.id.activity_icon);

            // The icon is looked up from this row's package and activity.
            iconManager im = new iconManager(mContext);
            im.setAction(iconManager.ACTION_PACKAGE);
            im.setActivity(array_activity.get(position));
            im.setPackage(array_package.get(position));

            ico.setImageDrawable(im.getIconDrawable());
            txt.setText( array_title.get(position));


            return v;
        }
    }

    /**
     * A BitmapDrawable returns its own bitmap; any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size. A drawable with no intrinsic size (-1) makes createBitmap
     * throw.
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        Bitmap result = null;

        if (d instanceof BitmapDrawable) {
            result = ((BitmapDrawable) d).getBitmap();
        } else {
            result = Bitmap.createBitmap(d.getIntrinsicWidth(),
                    d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        return result;
    }

    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * The view must already be laid out; a zero width or height makes createBitmap throw, which is
     * logged and returns null.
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

    /**
     * Replaces the content frame with a premium fragment and adds the change to the back stack, so
     * Back returns here. The host activity must be a SlidingFragmentActivity for the cast that
     * closes the sliding menu.
     */
    public void switchContent() {
        Fragment newContent = new premium();
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newContent).addToBackStack(null).commit();
        final SlidingMenu slidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
        slidingMenu.showContent();

    }
}
