/*
 * Lists the folders stored in the database and lets the user create, fill, edit and delete them.
 * On start, loadFolders and loadFolderApps copy the folder rows and the folder-app rows into two
 * sets of parallel lists. loadArray then copies the titles into mTitles, which backs MyAdapter. A
 * tap stores the row in selectedFolder, which every later dialog, the app picker and its result
 * act on, and refreshList clears it back to -1. Each change writes the database first, then
 * patches the in-memory lists, rebuilds the adapter and starts the service so it can refresh
 * icons.
 */
package com.fb.glovebox.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class folders extends ListFragment  {
	private DataBaseHelper db = null;
	private Cursor mCursor = null;
	public Context mContext;
	Button new_button;
	private ProgressDialog pd;
	private SharedPreferences prefs;
	TextView title;
	View view;
	private ProgressDialog progressDialog;
	private ListView mDslv;
	private String[] mTitles;
	/**
	 * array_id, array_icon and array_title are parallel by folder: index i in each describes the
	 * same folder, and list positions index them directly.
	 */
	public ArrayList<Integer> array_id;
	public ArrayList<String> array_icon;
	public ArrayList<String> array_title;
	/**
	 * array_id_apps, array_activity and array_package are parallel by folder-app row, and
	 * array_id_apps holds the owning folder's _id rather than a list index.
	 */
	public ArrayList<Integer> array_id_apps;
	public ArrayList<String> array_activity;
	public ArrayList<String> array_package;
	ArrayAdapter<String> adapter;
	/**
	 * Index into array_id of the folder being acted on, or -1 for none; below 0, selectApp does
	 * nothing and saveAppToFolder refuses to save.
	 */
	int selectedFolder = -1;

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
        db = new DataBaseHelper(mContext);
        this.mDslv = getListView();
        		
    	//load list of items into array
    	loadFolders();
    	// The folder-app lists filled here are what cleanFolder, processDelete and the duplicate
    	// check in resultApp search; like loadFolders, it closes the helper when done.
    	loadFolderApps();
    
        // Button for Adding new item
        new_button = (Button) getView().findViewById(R.id.apps_add);
        new_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    	pickActionAdd();
			}
        });
         
        //set the folder actions
		mDslv.setOnItemClickListener(mClickListener);
		//load apps into list
		loadArray();
		// loadArray has to run before MyAdapter is built, because its constructor hands mTitles to
		// ArrayAdapter as the row data.
		adapter = new MyAdapter();
	    // Set the ListAdapter
	    setListAdapter(adapter);
    }
	

	//item click action
	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			//short vibration as click feedback
	        Vibrator vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
	        vibrator.vibrate(20);
	        //save selected position and ask action to do
        	selectedFolder  = position;
        	// The chosen index stays in selectedFolder while the action dialog is open, so the
        	// edit and delete choices both read it instead of receiving the position.
        	pickActionRemoveEdit(array_title.get(position));
		}
	};
	
    /**
     * Copies array_title into a fresh array sized by array_id, so the two folder lists must be the
     * same length; ArrayAdapter takes its item count from that array, and getView reads
     * array_title at the same positions.
     */
    private void loadArray(){
    	mTitles = new String[array_id.size()];
		for (int i = 0; i < array_id.size(); i++){
			mTitles[i] = array_title.get(i);
		}    	
    }
    
    //update list
    private void refreshList(){
		// The adapter is rebuilt rather than notified because loadArray replaces its item array;
		// resetting selectedFolder last means a later tap must choose a folder again.
		loadArray();
		//call service to refresh icon
		Intent i = new Intent(mContext, service.class);
		mContext.startService(i);
		//update list
		adapter = new MyAdapter();
	    setListAdapter(adapter);
	    selectedFolder = -1;
    }
	
	public void loadFolders(){
		try{
	        // Fresh lists are made on every call, so reloading never appends to old rows; if
	        // reading throws, the error is logged and the lists keep only the rows read before it.
	        array_id = new ArrayList<Integer>();
	        array_icon = new ArrayList<String>();
	        array_title = new ArrayList<String>();
	        //fill arrays with data	
	        String x = "SELECT _id, icon, title FROM " + db.TABLE_FOLDERS + ";";
	        // Rows are taken in whatever order the query returns them, and that order fixes the
	        // positions shown in the list.
	        mCursor = db.getReadableDatabase().rawQuery(x,null);
	        mCursor.moveToFirst(); //Move to top item.
	        while(!mCursor.isAfterLast()) //while not end of list
	        {   
	            //check if it's not a empty result
	            if (mCursor != null) {
	                array_id.add(mCursor.getInt(0));
	                array_icon.add(mCursor.getString(1));
	                array_title.add(mCursor.getString(2));
	                
	                mCursor.moveToNext();
	            }
	        }
	
	        mCursor.close();
	        db.close();
        }
		catch(Exception e){
			Log.e("Loading apps list (apps.java)", e.getMessage());
		}
	}
	
	public void loadFolderApps(){
		try{
	        array_id_apps = new ArrayList<Integer>();
	        array_activity = new ArrayList<String>();
	        array_package = new ArrayList<String>();
	        //fill arrays with data	
	        String x = "SELECT folderID, activity, package FROM " + db.TABLE_FOLDER_APPS + ";";
	        mCursor = db.getReadableDatabase().rawQuery(x,null);
	        mCursor.moveToFirst(); //Move to top item.
	        while(!mCursor.isAfterLast()) //while not end of list
	        {   
	            //check if it's not a empty result
	            if (mCursor != null) {
	                array_id_apps.add(mCursor.getInt(0));
	                array_activity.add(mCursor.getString(1));
	                array_package.add(mCursor.getString(2));
	                
	                mCursor.moveToNext();
	            }
	        }
	
	        mCursor.close();
	        db.close();
        }
		catch(Exception e){
			Log.e("Loading apps list (apps.java)", e.getMessage());
		}
	}
	
	/**
	 * Deletes every app row of the folder at list index index from the database, then walks the
	 * app lists from the end so removing an entry does not shift entries still to be checked; for
	 * example, owners [3,5,3] with folder 3 lose indices 2 and 0, leaving [5].
	 */
	private void cleanFolder(int index){
    	if (index != -1){
    		//delete folder apps first
    		int auxfolderID = array_id.get(index);
    		int i = array_id_apps.size()-1;
    		String[] args0 = { String.valueOf( auxfolderID)};		                             
    		db.getWritableDatabase().delete(db.TABLE_FOLDER_APPS, "folderID=?", args0);
    		db.close();
    		for (i = i; i>=0; i--){
    			if (array_id_apps.get(i)==auxfolderID){
    				array_id_apps.remove(i);
    				array_activity.remove(i);
    				array_package.remove(i);
    			}
    		}
      	}
    }

    private void processDelete(int index){
    	if (index != -1){
    		//delete folder
    		String[] args = { String.valueOf( array_id.get(index))};		                             
    		db.getWritableDatabase().delete(db.TABLE_FOLDERS, "_id=?", args);
    		db.close();
    		//delete folder apps
    		String[] args0 = { String.valueOf( array_id.get(index))};		                             
    		db.getWritableDatabase().delete(db.TABLE_FOLDER_APPS, "folderID=?", args0);
    		//delete its bar entry (action 7, package = folder _id), moving the later entries up
    		db.getWritableDatabase().execSQL("UPDATE " + db.TABLE + " SET position = position - 1 WHERE position > (SELECT position FROM " + db.TABLE + " WHERE action = 7 AND package = ?)", args0);
    		db.getWritableDatabase().delete(db.TABLE, "action = 7 AND package = ?", args0);
    		db.close();
    		//update arrays
    		for (int i=array_id_apps.size()-1; i>=0; i--){
    			// App entries are dropped before the folder's own entries because this comparison
    			// needs array_id.get(index) still in place; walking from the end keeps the
    			// remaining indices valid.
    			if (array_id_apps.get(i).equals(array_id.get(index))){
    				array_id_apps.remove(i);
    				array_activity.remove(i);
    				array_package.remove(i);
    			}
    		}
    		// The folder leaves all three lists together so they stay parallel before refreshList
    		// reads them.
    		array_id.remove(index);
    		array_icon.remove(index);
    		array_title.remove(index);
    		
    		//refresh list and show message
    		refreshList();
    		Toast.makeText(mContext, getString(R.string.deleted), Toast.LENGTH_LONG).show();
    	}
    }
    
	//save the app into the selected folder
	private boolean saveAppToFolder(String mTitle, String mactivity, String mpackage){  
		boolean resul = false;
	    // Saves only with a non-empty title and a chosen folder; the same folder _id written as
	    // folderID is appended to array_id_apps, so the lists match the table without reloading.
	    if (!mTitle.equals("") && selectedFolder>=0){
		    ContentValues args = new ContentValues();
		    args.put("title", mTitle);
		    args.put("activity", mactivity);
		    args.put("package", mpackage);
		    args.put("icon", "");
		    args.put("folderID", array_id.get(selectedFolder));
		    db.getWritableDatabase().insert(db.TABLE_FOLDER_APPS, null, args);
		    db.close();
		    
		    //update arrays
	    	array_id_apps.add(array_id.get(selectedFolder));
    		array_activity.add(mactivity);
			array_package.add(mpackage);		    
		    
			resul=true;
	    }else{
	        Toast.makeText(mContext, getString(R.string.not_saved), Toast.LENGTH_LONG).show();
	        resul =false;
	    }
        return resul;
	}
	
	//save the folder to the database
	private boolean saveFolder(String mTitle, boolean newFolder){  
		boolean resul = false;
		if ( mTitle.equals("")){
	        Toast.makeText(mContext, getString(R.string.not_saved), Toast.LENGTH_LONG).show();
	        resul = false;
	    }else{
		    ContentValues args = new ContentValues();
		    args.put("title", mTitle);
		    // The id returned by the insert becomes the folder's _id in array_id, so the new
		    // folder can be filled or deleted before any reload.
		    long newID = db.getWritableDatabase().insert(db.TABLE_FOLDERS, null, args);
		    db.close();
		    //update arrays
		    array_id.add((int) newID);
		    array_title.add(mTitle);
		    array_icon.add("");    
		    // Pointing selectedFolder at the new last entry lets newFolder go straight to
		    // selectApp for this folder.
		    if (newFolder){
		    	selectedFolder = array_id.size()-1;
		    }
	        resul = true;
	    }
		return resul;
	}

	//create new folder
    public void newFolder() {
		//ask the name of folder
        AlertDialog.Builder builderRename = new AlertDialog.Builder(mContext);
        View viewNewTitle = View.inflate(mContext, R.layout.apps_rename, null);
        // title is kept in a field so the positive button's listener reads the text typed into
        // this dialog.
        title = (TextView) viewNewTitle.findViewById(R.id.text_title);
        builderRename
			.setView(viewNewTitle)
			.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}
			)
			.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A blank name shows a toast and saves nothing, so the app picker opens
						// only after a folder row exists.
						if (saveFolder(title.getText().toString(), true)){
							selectApp();
						}
	                }
				}
			)
			.setTitle(getString(R.string.name));
        Dialog renameApp = builderRename.create();
        renameApp.show();
    }
    
    //Ask user what to do with the folder
    private void pickActionRemoveEdit(String title){
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    
	    final String[] list = {
	        		getString(R.string.edit_apps),
	        		getString(R.string.remove),
	        		getString(R.string.cancel)
	        		};
	    builder.setTitle(title).setItems(list, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	// Choices map by index to the list above: 0 edits the folder's apps, 1 asks
		        	// before deleting, 2 cancels.
		        	if (which==0){
		        		selectApp();
		        	}
		        	if (which==1){
		        		ShowDeleteConfirmation();
		        	}
		            else if (which==2) {
		            	dialog.cancel();
		            }
		        }
		    }).create();
	    builder.show();
    	
    }
    
    //Method to add new item (a new folder)
    private void pickActionAdd(){  
    		newFolder();
    }
   

    private void ShowDeleteConfirmation(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setMessage(R.string.confirm_delete)
	           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Deletes the folder chosen by the earlier tap; the cancel button instead
	            	   // clears that choice.
	            	   processDelete(selectedFolder);
	               }
	           })
	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   selectedFolder  = -1;
	               }
	           });
	    builder.create();
	    builder.show();
    }
    
    //prepare selapps class
	public void selectApp()
	{	
	    // With no folder chosen, nothing happens, so neither the progress dialog nor the disabled
	    // button is left waiting for a result.
	    if (selectedFolder>=0){
		    progressDialog = ProgressDialog.show(mContext, "", getString(R.string.loading));
		    Intent launcherIntent = new Intent(Intent.ACTION_MAIN, null);
	        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        // The add button stays disabled and the progress dialog stays up until resultApp
	        // handles request 10.
	        new_button.setClickable(false);
	        
	        Bundle b = new Bundle();
	        b.putString("uri", launcherIntent.toUri(0));
	        b.putBoolean("app", true);
	        b.putInt("action", 6);
	        b.putString("title", getString(R.string.add_app));
	        b.putInt("folderID", array_id.get(selectedFolder));
	        Intent i = new Intent(mContext, selApps.class);
	        i.putExtras(b);
	        // Request code 10 is the only one onActivityResult handles; the bundle carries the
	        // folder's _id under folderID.
	        startActivityForResult(i, 10);
	    }
	}


	public void run() {

	}
	
	private void resultApp(int resultCode, Intent data){
        if (resultCode == Activity.RESULT_OK ){
        	// The four arrays are read as parallel: entry i of each describes one offered app, and
        	// only entries whose checked flag is true are saved.
        	String[] mActivities = data.getStringArrayExtra("activity");
    		String[] mPackages = data.getStringArrayExtra("package");
    		String[] mTitles = data.getStringArrayExtra("title");
    		boolean[] mChecked = data.getBooleanArrayExtra("checked");
    		// The folder is cleared before the checked apps are added, so the checked set replaces
    		// its old contents; because its old apps also leave the lists, re-checked ones pass
    		// the duplicate test below instead of being skipped.
    		int count = 0;

    		//start cleaning folder
    		cleanFolder(selectedFolder);
    		
    		//add new items
    		for (int i=0; i<mActivities.length; i++){
    			if (mChecked[i]==true){
        			count++;
    				String mpackage = mPackages[i];
        			String mtitle = mTitles[i];;
        			String mActivity = mActivities[i];
        			
        			// An app is skipped only when one row of the lists, across all folders, already
        			// holds both its package and its activity.
        			boolean saved = false;
        			for (int j = 0; j < array_package.size(); j++)
        				saved |= mpackage.equals(array_package.get(j)) && mActivity.equals(array_activity.get(j));
        			if (!saved){
        				// saveAppToFolder appends to the lists, so an app listed twice among the
        				// checked results is saved once, because the second pass finds the first.
        				saveAppToFolder(mtitle, mActivity, mpackage);
        			}
    			}
    		}

    		//refresh list and show message
    		refreshList();
    		Toast.makeText(mContext, getString(R.string.saved), Toast.LENGTH_LONG).show();
        } else {
        	// A new folder was saved before its picker opened, so it is shown even when the
        	// picker is left.
        	refreshList();
        }
        // Runs on both branches, undoing the progress dialog and the disabled button set up by
        // selectApp.
        progressDialog.dismiss();
        new_button.setClickable(true);
	}
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Any exception from resultApp is reported with a toast and logged rather than passed on.
	    if (requestCode == 10)
	    	try{
	    		resultApp(resultCode, data);
	    	}catch(Exception e){
	    		Toast.makeText(mContext, getString(R.string.error_addList), Toast.LENGTH_LONG).show();
		        Log.e("result/requestCode=" + requestCode,e.getMessage());
	    	}
	}
	
	//Convert a drawable to a Bitmap
	public static Bitmap drawableToBitmap (Drawable drawable) {
	    Bitmap bitmap = null;
	    // A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn once onto a
	    // new ARGB bitmap of its intrinsic size.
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
	
	//convert a bitmap to a byte array
    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 does not lower the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }
    
	//convert a layout to a bitmap
	public Bitmap loadBitmapFromView(View v) {
		Bitmap b = null;
		try{
			// If the view has not been laid out, its zero size makes createBitmap throw; the error
			// is logged and null is returned.
			b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		    Canvas c = new Canvas(b);
		    v.draw(c);
		    v.invalidate();    
		}catch(Exception e){
			Log.e("appsList/loadBitmapFromView", e.getMessage());
		}	    
	    return b;
	}

    public void switchContent(){
        // Swaps the main content frame for the premium fragment and keeps the current one on the
        // back stack so Back returns here, then shows the content so the new fragment is visible.
        Fragment fragment = new premium();
    	FragmentTransaction ft =  getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment).addToBackStack(null).commit(); 
	    ((SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();
    }  
 
    //This is a class to create my custom view for the list item    
    private class MyAdapter extends ArrayAdapter<String> {
    	/**
    	 * Scales the argument by screen density and rounds to the nearest whole number: 60 at
    	 * density 1.33 gives (int)(79.8 + 0.5) = 80.
    	 */
    	public int calculateDpi(int pixel){
    	    int dpi   = 0;
    	    float scale = getActivity().getResources().getDisplayMetrics().density; 
    	    dpi = (int) (pixel * scale + 0.5f); 
    	    return dpi;
    	}
    	
        MyAdapter() 
        {
        		// mTitles supplies the item count and default text; getView builds its own rows
        		// from array_title and array_id at the same position.
        		super(getActivity(), R.layout.apps_sel_listitem, R.id.activity_title, mTitles);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
            // A new row is inflated for every position rather than reusing convertView, and its
            // height is fixed at 60 scaled by calculateDpi.
            View v = inflater.inflate(R.layout.list_item_nohandle, null);
            
            //reduce list item height
    		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    	    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    	    //calculate DPI
    	    params.height = calculateDpi(60);
    	    v.setLayoutParams(params);
            
            TextView title = (TextView)v.findViewById(R.id.activity_title);
            ImageView icon = (ImageView)v.findViewById(R.id.activity_icon);
            
            iconManager im = new iconManager(mContext);
            im.setAction(iconManager.ACTION_FOLDER);
            // The icon comes from iconManager for this folder's _id, so it follows the folder
            // rather than the list position.
            im.setFolderID(array_id.get(position));
            
            Drawable aux = im.getIconDrawable();
            icon.setImageDrawable(aux);

    	    title.setText(array_title.get(position));
    	    
            return v;
        }
    }
}
