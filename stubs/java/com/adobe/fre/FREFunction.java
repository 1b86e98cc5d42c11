// Stand-in for Adobe AIR's com.adobe.fre.FREFunction: a native function that the host calls by name from the
// context's function map.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
