/*
 * Settings screen with two PreferenceViewDB entries whose clicks go to ShortcutEnableClickListener
 * and ShortcutOpenClickListener, each given this activity. The scroll view's id is passed to
 * applyTopPadding, and the action bar shows the default category icon.
 */
package com.fb.glovebox;

import android.content.Context;
import android.os.Bundle;

import com.fb.androidhelper.preferences.PreferenceViewDB;
import com.fb.androidhelper.tintstatusbar.StatusActionBarActivity;

public class CreateShortcutActivity extends StatusActionBarActivity {
	Context appContext;
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.create_shortcut_activity);
		applyTopPadding(R.id.scrollView);

		appContext = getApplicationContext();
		
		getSupportActionBar().setIcon(R.drawable.cat_default);
		((PreferenceViewDB)findViewById(R.id.shortcutEnable)).setOnClickListener(new ShortcutEnableClickListener(this));
		((PreferenceViewDB)findViewById(R.id.shortcutOpen)).setOnClickListener(new ShortcutOpenClickListener(this));
		
	}

}
