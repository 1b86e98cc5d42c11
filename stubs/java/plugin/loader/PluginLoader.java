// Stand-in for the plug-in loader SDK's plugin.loader.PluginLoader, which loads the ad plug-in: it only keeps
// what init received (the application and the "appId&deviceId&appKey" config) so that a run can see it.
package plugin.loader;

import android.app.Application;

public class PluginLoader {
	private static PluginLoader instance;
	private Application application;
	private String config;

	public static synchronized PluginLoader getInstance() {
		if (instance == null) {
			instance = new PluginLoader();
		}
		return instance;
	}

	public void init(Application application, String config) {
		this.application = application;
		this.config = config;
	}

	public Application getApplication() {
		return application;
	}

	public String getConfig() {
		return config;
	}
}
