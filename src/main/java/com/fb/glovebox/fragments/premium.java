package com.fb.glovebox.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fb.glovebox.R;
import com.fb.glovebox.mainActivity;
import com.fb.glovebox.util.IabHelper;
import com.fb.glovebox.util.IabResult;
import com.fb.glovebox.util.Inventory;
import com.fb.glovebox.util.Purchase;

/**
 * Upgrade screen for the single "premium" item. Ownership is kept in the default preferences as
 * "mIsPremium", which other screens read. The billing helper lives in the static
 * mainActivity.mHelper for as long as this fragment exists.
 */
public class premium extends Fragment {
	
	public Context mContext;
    private SharedPreferences prefs;
    View view;
	
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;
	
	// SKU of the premium upgrade
	static final String SKU_PREMIUM = "premium";
	
	// app public key used by the helper to verify purchase signatures
	static String base64EncodedPublicKey = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
	

	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
			
		}
	};
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            }
            // Only the premium SKU sets the flag. commit() writes it synchronously, so a screen
            // opened next already sees it.
            if (purchase.getSku().equals(SKU_PREMIUM)) {
            	
            	SharedPreferences.Editor editor = prefs.edit();
    			editor.putBoolean("mIsPremium", true);
    			editor.commit();

            }
        }
    };
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		
		view = inflater.inflate(R.layout.premium, container, false);
		
		return view;
	}
    
    @Override
	public void onActivityCreated(Bundle icicle){
		
		super.onActivityCreated(icicle);
		
		mContext = getActivity();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		LinearLayout layout_premium = (LinearLayout) view.findViewById(R.id.premiumLayout);

		Button buy_pro = (Button) view.findViewById(R.id.premium_premium);
		buy_pro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				try{
					
					launchPurchase();
					
				}catch(Exception e){
					
					Log.e("launch premium:", e.getMessage());
				}
			}
		});
		
		// The flag is read only here, so after a purchase the buy layout stays visible until this
		// view is created again.
		if(prefs.getBoolean("mIsPremium", false)){
			
			layout_premium.setVisibility(View.GONE);
		}

		// Create the helper, passing it our context and the public key to verify signatures with
		mainActivity.mHelper = new IabHelper(mContext, base64EncodedPublicKey);
		
		// debug logging off
		mainActivity.mHelper.enableDebugLogging(false);
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mainActivity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// The inventory query is issued only after setup succeeds; a failed setup shows a
			// dialog and stops here.
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mainActivity.mHelper.queryInventoryAsync(mGotInventoryListener);

			}
		});

	}
    
    public void launchPurchase() {
		try{
			
			mainActivity.mHelper.launchPurchaseFlow(getActivity(), SKU_PREMIUM, RC_REQUEST,
					mPurchaseFinishedListener);
			
			
		}catch(Exception e){
			
			Log.e("Error-launchPurchase", e.getMessage());
			Toast.makeText(getActivity(), getString(R.string.error_launch_premium), Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * The purchase flow started with RC_REQUEST reports back here. The helper gets the result
     * first, which leads to mPurchaseFinishedListener being called; results it does not recognise
     * go to the default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
  	  
  	  try{

	        // Pass on the activity result to the helper for handling
	        if (!mainActivity.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	            // not handled by the helper
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	        	Log.d("preferences.inApp", "onActivityResult handled by IABUtil.");
	        }
	        
  	  }
    	catch(Exception e){
  	    	
  	    	Log.e("premium/onResult", e.getMessage());
  	    	Toast.makeText(mContext, getString(R.string.error_premiumResult), Toast.LENGTH_SHORT).show();
  	    }
    }
    
    void complain(String message) {
        alert("Error: " + message);
    }
    
    void alert(String message) {
        // Uses mContext, so this can only run after onActivityCreated has set it.
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
    
    @Override
	public void onDestroy(){
		
		super.onDestroy();
		
		// Disposes the shared helper and clears the static field, so no later code reaches a
		// disposed instance through it.
		if (mainActivity.mHelper != null) mainActivity.mHelper.dispose();
		mainActivity.mHelper = null;
	}


}
