/*
 * Sends three tracking urls through ReportRule and checks the placeholders substituted into each
 * one and which of them reach the request listener.
 */
package com.altavel.adsdk.report;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.altavel.adsdk.AdServerHost;
import com.altavel.adsdk.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportRuleTest extends AdServerHost {

    @Test
    public void sendsEachUrlWithItsSubstitutionsAndCallsBackPerSuccess() {
        Context context = RuntimeEnvironment.getApplication();
        String screen = Utils.getRigthWH(context);
        // Holds every placeholder: down and up coordinates, the combined point, the click id and
        // the screen string that change_WH swaps out.
        String click = server.base() + "/track/click?xy=__DWXY__,__UPXY__&p=IT_CLK_PNT_DOWN_X.IT_CLK_PNT_UP_Y"
                + "&cid=__CLICK_ID__&s=" + screen;
        String missing = server.base() + "/files/none.apk";
        String imp = server.base() + "/track/imp";
        List<String> sent = new CopyOnWriteArrayList<>();

        new ReportRule.Builder().arrayList(new ArrayList<>(Arrays.asList(click, missing, imp))).sendTypeId(524)
                .clickXY(12.7f, 40.2f, 15f, 42f).setGdtClickId("cid7")
                .change_WH(screen, Utils.getErroWH(context), "%26sw%3D320%26sh%3D50")
                .setRequestListener(sent::add).build().sendReportTrack();
        // Each url that succeeds is passed to the listener; the missing file is requested but
        // never reported.
        waitFor(() -> sent.size() >= 2);

        assertEquals(Arrays.asList(click, imp), sent);
        // Coordinates are truncated: 12.7 and 40.2 become 12x40, and the point pairs the down x 12
        // with the up y 42.
        assertEquals(Arrays.asList("/track/click?xy=12x40,15x42&p=12.42&cid=cid7&s=%26sw%3D320%26sh%3D50",
                "/files/none.apk", "/track/imp"), server.hits());
    }
}
