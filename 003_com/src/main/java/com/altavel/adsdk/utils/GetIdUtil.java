/*
 * Reads a location area code and cell ID from TelephonyManager into this object's fields. The
 * operator string is split into MCC and MNC. MNC 3, 5 or 11 reads neighbouring cells; any other
 * MNC reads the current GSM cell location. Any failure ends the method quietly.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.List;

public class GetIdUtil {

    /**
     * Set only by getBaseStationInformation; left unchanged when it returns before assigning them.
     */
    private int lac;
    private int cellId;
    private Context mContext;

    public GetIdUtil(Context context){
        this.mContext = context;
    }

    public void getBaseStationInformation() {
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            int type = mTelephonyManager.getNetworkType();
            // Nothing is read without a known network.
            if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                return;
            }
            // 返回值MCC + MNC
            String operator = mTelephonyManager.getNetworkOperator();
            // For "46011", MCC is 460 and MNC is 11; a string shorter than three characters
            // throws, which the catch absorbs.
            int mcc = Integer.parseInt(operator.substring(0, 3));
            int mnc = Integer.parseInt(operator.substring(3));
            if (mnc == 3 || mnc == 5 || mnc == 11) {
                // 返回临近小区的信息
                List<NeighboringCellInfo> infos = mTelephonyManager
                        .getNeighboringCellInfo();
                // Each non-null entry overwrites both fields, so the last one wins; an empty list
                // leaves them unchanged.
                for (final NeighboringCellInfo info : infos) {
                    if (info != null) {
                        lac = info.getLac();
                        cellId = info.getCid();
                    }
                }
            } else {
                // 返回当前移动终端的位置
                GsmCellLocation location = (GsmCellLocation) mTelephonyManager
                        .getCellLocation();
                // A non-GSM location fails the cast above, so these lines and the log are skipped.
                lac = location.getLac();
                cellId = location.getCid();
                Log.i(getClass().getName(), " MCC = " + mcc + "\t MNC = " + mnc
                        + "\t LAC = " + lac + "\t CID = " + cellId);
            }
        } catch (Throwable e) {

        }
    }
}
