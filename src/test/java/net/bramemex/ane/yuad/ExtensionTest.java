/*
 * Checks the init function the extension context registers. It stores appid, devid and key in
 * PluginLoader with the activity's application, and requests READ_PHONE_STATE only when its fourth
 * argument is true. Given too few arguments, it returns null, keeps the last config and sends a
 * JAVA_LOG status event instead of throwing.
 */
package net.bramemex.ane.yuad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plugin.loader.PluginLoader;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {

	@Test
	public void initRequestsPermissionOnlyWhenAskedAndLogsBadArguments() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new Extension().createContext("");
		context.setActivity(activity);
		FREFunction init = context.getFunctions().get("init");

		init.call(context, new FREObject[]{new FREObject("app"), new FREObject("key"), new FREObject("dev"), new FREObject(false)});
		// The config joins the first, third and second arguments with &, giving app&dev&key.
		assertEquals("app&dev&key", PluginLoader.getInstance().getConfig());
		assertSame(activity.getApplication(), PluginLoader.getInstance().getApplication());
		assertNull(shadowOf(activity).getLastRequestedPermission());

		init.call(context, new FREObject[]{new FREObject("app2"), new FREObject("key"), new FREObject("dev"), new FREObject(true)});
		assertEquals("app2&dev&key", PluginLoader.getInstance().getConfig());
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		// A single argument leaves the config from the previous call unchanged.
		assertNull(init.call(context, new FREObject[]{new FREObject("app3")}));
		assertEquals("app2&dev&key", PluginLoader.getInstance().getConfig());
		String last = context.statusEvents().get(context.statusEvents().size() - 1);
		assertTrue(last, last.startsWith("JAVA_LOG: init::Error::"));
	}
}
