package com.altavel.adsdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.altavel.adsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class ReportRuleTest {

    @Test
    public void sendsEachUrlWithItsSubstitutionsAndCallsBackPerSuccess() throws Exception {
        StubAdServer server = new StubAdServer(0);
        try {
            Context context = RuntimeEnvironment.getApplication();
            String screen = Utils.getRigthWH(context);
            String click = server.base() + "/track/click?xy=__DWXY__,__UPXY__&p=IT_CLK_PNT_DOWN_X.IT_CLK_PNT_UP_Y"
                    + "&cid=__CLICK_ID__&s=" + screen;
            String missing = server.base() + "/files/none.apk";
            String imp = server.base() + "/track/imp";
            List<String> sent = new CopyOnWriteArrayList<>();

            new ReportRule.Builder().arrayList(new ArrayList<>(Arrays.asList(click, missing, imp))).sendTypeId(524)
                    .clickXY(12.7f, 40.2f, 15f, 42f).setGdtClickId("cid7")
                    .change_WH(screen, Utils.getErroWH(context), "%26sw%3D320%26sh%3D50")
                    .setRequestListener(sent::add).build().sendReportTrack();
            for (int i = 0; i < 500 && sent.size() < 2; i++) {
                Thread.sleep(20);
            }

            assertEquals(Arrays.asList(click, imp), sent);
            assertEquals(Arrays.asList("/track/click?xy=12x40,15x42&p=12.42&cid=cid7&s=%26sw%3D320%26sh%3D50",
                    "/files/none.apk", "/track/imp"), server.hits());
        } finally {
            server.close();
        }
    }
}
