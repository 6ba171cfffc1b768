package com.fb.glovebox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.fb.glovebox.fragments.appsList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (mvn -B test -Pstart): opens the app's launcher screen under Robolectric, prints what
 * it shows and writes a screenshot of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		System.out.println("Title: " + a.getSupportActionBar().getTitle());
		ListView menu = (ListView) a.getSlidingMenu().findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getCount(); i++) System.out.println("Menu: " + menu.getItemAtPosition(i));
		ListView rows = ((appsList) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
		for (int i = 0; i < rows.getCount(); i++) System.out.println("Row: " + rows.getItemAtPosition(i));

		View decor = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
