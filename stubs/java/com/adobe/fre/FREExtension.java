// Stand-in for Adobe AIR's com.adobe.fre.FREExtension: the type of the class that the AIR runtime loads from a
// native extension. The runtime (here a test or example as the host) calls initialize, createContext and dispose.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
