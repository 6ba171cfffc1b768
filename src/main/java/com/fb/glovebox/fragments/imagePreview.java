/*
 * Keeps the drawable id in the arguments bundle, which is restored together with the fragment, and
 * builds a plain ImageView scaled to fit when the view is created.
 */
package com.fb.glovebox.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows one theme or icon-set image, set with setImage before the page is added.
 */
public class imagePreview extends Fragment {

	/**
	 * setArguments is refused once the fragment is active, so this has to run before the fragment
	 * is added.
	 */
	public void setImage(int drawableRes) {
		Bundle args = new Bundle();
		args.putInt("image", drawableRes);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Without a prior setImage, getArguments is null here.
		image.setImageResource(getArguments().getInt("image"));
		return image;
	}
}
