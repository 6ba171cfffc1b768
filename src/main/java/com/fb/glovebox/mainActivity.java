package com.fb.glovebox;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fb.glovebox.fragments.appsList;
import com.fb.glovebox.fragments.barPrefs;
import com.fb.glovebox.fragments.blackList;
import com.fb.glovebox.fragments.folders;
import com.fb.glovebox.fragments.premium;
import com.fb.glovebox.fragments.theme;
import com.fb.glovebox.util.IabHelper;

/**
 * The launcher screen: one page at a time in content_frame, chosen from the sliding menu.
 */
public class mainActivity extends baseActivity {

	/** The pages in the order of the menu entries (array menu_pages). */
	static final Class<?>[] PAGES = { appsList.class, folders.class, blackList.class, barPrefs.class, theme.class, premium.class };

	/** Billing helper of the premium page, which creates and disposes it. */
	public static IabHelper mHelper;

	public mainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// Only on first creation. After a restore, the fragment manager brings back the page that
		// was shown.
		if (savedInstanceState == null) switchContent(0);

		ListView menu = (ListView) getSlidingMenu().findViewById(R.id.menu_list);
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switchContent(position);
			}
		});

		// Runs on every creation, including recreation after a restore, so the service is started
		// each time.
		startBar(getIntent());
	}

	/** The notification reaches an open screen here, with FLAG_ACTIVITY_REORDER_TO_FRONT. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		startBar(intent);
	}

	private void startBar(Intent intent) {
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app_enabled", true)) {
			Intent i = new Intent(this, service.class);
			// "restart" (the notification's and the enable shortcut's extra) starts the bar anew.
			if (intent.getBooleanExtra("restart", false)) stopService(i);
			i.putExtra("visible", false);
			startService(i);
		}
	}

	/** Shows the page of the menu entry at position and slides the menu away. */
	public void switchContent(int position) {
		try {
			// PAGES needs one class per menu entry, each with a public no-argument constructor.
			// Any failure, including a position past the array, becomes a RuntimeException.
			mFrag = (Fragment) PAGES[position].newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mFrag).commit();
		getSlidingMenu().showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Billing results go to mHelper first. Only results it does not handle reach the
		// fragments.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
