/*
 * Checks that AdsATALog passes every message to its listener, while the Android log under its tag
 * gets messages only as logging and the level allow. tearDown clears the listener and turns
 * logging off, since both are static and would carry into other tests.
 */
package co.welvito.ads.mediation.logger;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsATALogTest {

    @After
    public void tearDown() {
        AdsATALog.setLogEventListener(null);
        AdsATALog.setLogEnabled(false);
    }

    @Test
    public void theListenerHearsEveryMessageAndTheLogOnlyWhenEnabled() {
        List<String> heard = new ArrayList<>();
        AdsATALog.setLogEventListener(new LogEventListener() {
            public void onLogD(String msg, Throwable e) { heard.add("D " + msg); }
            public void onLogE(String msg, Throwable e) { heard.add("E " + msg); }
            public void onLogI(String msg, Throwable e) { heard.add("I " + msg); }
            public void onLogW(String msg, Throwable e) { heard.add("W " + msg); }
            public void onLogV(String msg, Throwable e) { heard.add("V " + msg); }
        });
        // With logging off, info and error messages still reach the listener but leave the log
        // empty.
        AdsATALog.setLogEnabled(false);
        AdsATALog.i("quiet");
        AdsATALog.e("bad");
        assertEquals(0, ShadowLog.getLogsForTag("WelviTo-1.13.1").size());

        // No setLogEnabled(true) follows; once the level is set, one of the next two messages
        // reaches the tagged log, while the listener hears all four.
        AdsATALog.setLogLevel(android.util.Log.INFO);
        AdsATALog.i("loud");
        AdsATALog.d("below the level");

        assertEquals(List.of("I quiet", "E bad", "I loud", "D below the level"), heard);
        assertEquals(1, ShadowLog.getLogsForTag("WelviTo-1.13.1").size());
    }
}
