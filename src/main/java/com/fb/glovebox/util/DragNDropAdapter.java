/*
 * Backs a drag-sortable list whose rows show a text label and an icon, with row data held in five
 * parallel lists indexed by row position. getView builds each row from the label list and passes
 * that row's action, package, activity and icon entries to iconManager to get the drawable. onDrop
 * moves one entry between positions in every list so they stay aligned.
 */
package com.fb.glovebox.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fb.glovebox.R;
import com.fb.glovebox.iconManager;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public final class DragNDropAdapter extends BaseAdapter
		implements
			RemoveListener,
			DragSortListView.DropListener {

	private int[] mLayouts;
	private int[] mIds;

	private LayoutInflater mInflater;

	/**
	 * Row labels; its size is the row count, so the package, activity, action and icon lists must
	 * hold an entry at each matching index.
	 */
	private ArrayList<String> mContent;

	private ArrayList<String> mPackage;

	private ArrayList<String> mActivity;

	private ArrayList<Integer> mAction;
	private Context mContext;
	
	private ArrayList<String> mIcon;

	public int calculateDpi(int dp) {

		float scale = mContext.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, e.g. 60 dp at density 2.0 gives 120.5, truncated to 120.
		int pixels = (int) (dp * scale + 0.5f);

		return pixels;

	}

	public DragNDropAdapter(Context context, int[] itemLayouts, int[] itemIDs,
			ArrayList<String> elemID, ArrayList<String> elementPackage,
			ArrayList<String> elementActivity, ArrayList<Integer> eAction, ArrayList<String> eIcon) {
		mInflater = LayoutInflater.from(context);
		mIds = itemIDs;
		mLayouts = itemLayouts;
		mContent = elemID;
		mPackage = elementPackage;
		mContext = context;
		mActivity = elementActivity;
		mAction = eAction;
		mIcon = eIcon;
		
	}

	@Override
	public int getCount() {
		return mContent.size();
	}

	@Override
	public String getItem(int position) {
		return mContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so a row's id changes once it is moved.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only the first layout and first view id are used for every row.
		View v = mInflater.inflate(mLayouts[0], null);
		holder = new ViewHolder();
		holder.text = (TextView) v.findViewById(mIds[0]);

		holder.text.setText(mContent.get(position));
		
		v.setTag(holder);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Fixes each row at 60 dp tall, converted to pixels for the current screen density.
		params.height = calculateDpi(60);
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		
		v.setLayoutParams(params);
		
		// set icon

	    ImageView imv = (ImageView) v.findViewById(R.id.ImageView02);
	    
		// Action, package, activity and icon are all read at the same position as the label, so
		// the lists must stay in step.
		iconManager im = new iconManager(mContext,
				mAction.get(position));

		im.setPackage(mPackage.get(position));
		im.setActivity(mActivity.get(position));
		
		im.setIcon(mIcon.get(position));

		imv.setImageDrawable(im.getIconDrawable());

		return v;
	}

	public boolean isPackageExists(String track) {

		boolean res = false;
		PackageManager pm = mContext.getPackageManager();
		try {

			// getPackageInfo throws NameNotFoundException when no installed package has this name,
			// which leaves the result false.
			pm.getPackageInfo(track, PackageManager.GET_META_DATA);
			res = true;

		} catch (PackageManager.NameNotFoundException e) {
			
			res = false;
		}

		return res;
	}

	static class ViewHolder {
		TextView text;
	}

	@Override
	public void onRemove(int which) {

	}

	@Override
	public void drop(int from, int to) {
	}

	/**
	 * Removing before inserting makes to an index in the shortened list, e.g. from 0 to 2 on
	 * [A,B,C,D] gives [B,C,A,D].
	 */
	public void onDrop(int from, int to) {
		
		// aggiorno l'indice degli elementi
		
		String tmp = mContent.get(from);
		mContent.remove(from);
		mContent.add(to, tmp);
		
		String tmpp = mPackage.get(from);
		mPackage.remove(from);
		mPackage.add(to, tmpp);

		// The remaining lists get the same move, keeping every row's icon data at its label's
		// index.
		mActivity.add(to, mActivity.remove(from));
		mAction.add(to, mAction.remove(from));
		mIcon.add(to, mIcon.remove(from));
		
	}

	
}
