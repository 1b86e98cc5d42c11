// Stand-in for the device-id (OAID) SDK's com.bun.miitmdid.supplier.IdSupplier: the ids a device
// offers. Only the members the SDK uses.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
	boolean isSupported();

	String getOAID();

	String getVAID();

	String getAAID();

	void shutDown();
}
