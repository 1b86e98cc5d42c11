/*
 * The AIR extension entry point keeps the context from createContext in a static field, and LOG,
 * ERROR and EVENT send their status events through it. Before createContext or after dispose,
 * these messages are dropped without notice.
 */
package net.bramemex.ane.yuad;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension {

	public static ANEContext context = null;

	public static void LOG(String msg) {
		if (context != null) {
			context.dispatchStatusEventAsync("JAVA_LOG", msg);
		}
	}

	public static void ERROR(String msg) {
		if (context != null) {
			context.dispatchStatusEventAsync("JAVA_ERROR", msg);
		}
	}

	public static void EVENT(String eventCode, String msg) {
		if (context != null) {
			context.dispatchStatusEventAsync(eventCode, msg);
		}
	}

	public static void EVENT(String eventCode) {
		if (context != null) {
			// The one-argument form sends an empty string as the event level.
			context.dispatchStatusEventAsync(eventCode, "");
		}
	}

	@Override public void initialize() {
	}

	@Override public FREContext createContext(String contextType) {
		context = new ANEContext();
		return context;
	}

	@Override public void dispose() {
		context = null;
	}

}
