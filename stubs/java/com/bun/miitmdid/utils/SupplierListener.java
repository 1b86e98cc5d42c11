// Stand-in for the device-id (OAID) SDK's com.bun.miitmdid.utils.SupplierListener: told whether
// ids are supported, with the supplier.
package com.bun.miitmdid.utils;

import com.bun.miitmdid.supplier.IdSupplier;

public interface SupplierListener {
	void OnSupport(boolean isSupport, IdSupplier supplier);
}
