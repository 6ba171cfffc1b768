package com.fb.glovebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fb.glovebox.classes.SidebarItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetWindowTest {

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/** J16: the floating window holds the item's widget, a new start replaces it, close stops the service. */
	@Test
	public void floatingWindowShowsWidgetAndCloses() {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		info.initialLayout = R.layout.apps_rename;
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
		SidebarItemInfo item = new SidebarItemInfo();
		item.type = 4;
		item.packageName = "com.example.clock";
		item.className = "com.example.clock.Widget";
		item.title = "Clock";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), WidgetTestService.class).putExtra(WidgetTestService.WIDGET_EXTRA_KEY, item);

		ServiceController<WidgetTestService> controller = Robolectric.buildService(WidgetTestService.class, start).create().startCommand(0, 1);
		controller.startCommand(0, 2);
		assertEquals(1, windows().size());
		View window = windows().get(0);
		assertEquals("Clock", ((TextView) window.findViewById(R.id.window_title)).getText().toString());
		assertTrue(((ViewGroup) window.findViewById(R.id.window_content)).getChildAt(0) instanceof AppWidgetHostView);

		window.findViewById(R.id.window_close).performClick();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		assertTrue(windows().isEmpty());
	}

	@Test
	public void noItemStopsAtOnce() {
		WidgetTestService s = Robolectric.buildService(WidgetTestService.class, null).create().startCommand(0, 1).get();
		assertTrue(shadowOf(s).isStoppedBySelf());
	}
}
