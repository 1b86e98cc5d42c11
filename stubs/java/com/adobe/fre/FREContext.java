// Stand-in for Adobe AIR's com.adobe.fre.FREContext: an extension context with its functions by name, the
// host's activity and the status events sent to ActionScript. The host (a test or example in the AIR runtime's
// place) hands in the activity with setActivity and reads the events, as "code: level", from statusEvents.
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
	private Activity activity;
	private final List<String> statusEvents = new CopyOnWriteArrayList<>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Only stores the event here, whereas AIR dispatches a StatusEvent to the ActionScript
	 * extension context.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(code + ": " + level);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public List<String> statusEvents() {
		return statusEvents;
	}
}
