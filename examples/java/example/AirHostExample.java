/*
 * Runs as a JUnit test under Robolectric, so the Android calls the extension makes land on a
 * simulated activity. The steps must run in order: initialize, createContext, setActivity, call
 * "init", read the status events and the PluginLoader state, then dispose.
 */
package example;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plugin.loader.PluginLoader;

/**
 * Does the Adobe AIR host's part for the yuad native extension, with Robolectric as Android's host: loads the
 * Extension, creates its context, calls "init" as ActionScript would, and prints the status events and what
 * reached the plug-in loader. Run: mvn -q -B test -Dtest=AirHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Loaded by class name through reflection, so the test has no compile-time reference to
		// the Extension class.
		FREExtension extension = (FREExtension) Class.forName("net.bramemex.ane.yuad.Extension").getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		// The activity is attached before any function is called, because "init" runs against this
		// context.
		context.setActivity(activity);

		// Passes four arguments in the order "init" reads them: three strings and a boolean.
		context.getFunctions().get("init").call(context, new FREObject[]{
				new FREObject("demoapp"), new FREObject("demokey"), new FREObject("device-1"), new FREObject(true)});

		for (String event : context.statusEvents()) {
			System.out.println("status event  " + event);
		}
		System.out.println("plug-in loader  application=" + PluginLoader.getInstance().getApplication().getClass().getName()
				+ " config=" + PluginLoader.getInstance().getConfig());
		// The context is disposed before the extension that created it.
		context.dispose();
		extension.dispose();
	}
}
