/*
 * Checks that settings written through DeviceUtils reach the MMKV store named black_ball, by
 * opening that store directly and reading the keys back.
 */
package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrizo.bankshooter.AssistantApplication;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.display.DeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class BlackBallStoreTest {

    @Test
    public void settingSurvivesReopen() {
        // The style is passed in upper case and read back in lower case. If nothing had been
        // written, the reads would fall back to "thin" and false.
        DeviceUtils.setGuidelineStyle("THICK");
        DeviceUtils.putBooleanSetting("bank_shot", true);

        // reopen the "black_ball" store the way BlackBallStore opens it
        MMKV.initialize(AssistantApplication.instance);
        // getMMKVWithID only works after MMKV.initialize has run, which is why that call comes
        // first.
        MMKV reopened = new MMKV(MMKV.getMMKVWithID("black_ball", 2, null, null));
        assertEquals("thick", reopened.getString("guideline_style", "thin"));
        assertTrue(reopened.getBoolean("bank_shot", false));
        assertTrue(reopened.contains("bank_shot"));
    }
}
