// Stand-in for the device-id (OAID) SDK's com.bun.miitmdid.supplier.InnerIdSupplier: a supplier
// that reports to a SupplierListener. Only the members the SDK implements.
package com.bun.miitmdid.supplier;

import com.bun.miitmdid.utils.SupplierListener;

public interface InnerIdSupplier extends IdSupplier {
	void a(SupplierListener listener);

	String getUDID();

	boolean b();
}
