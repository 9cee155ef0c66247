/*
 * Tests RemoteConfigManager's fetch using remote_config.json in the app's files folder, which
 * serve writes and the client reads as the server's answer. setUp drops the manager and
 * BaseCallback singletons so each test gets a fresh ConfigClient. It also registers an observer on
 * the shared SettingsState that counts remoteConfigState notices. fetch starts a fetch, then waits
 * on the client's executor and drains the main looper three times so every step of the chain runs.
 * The tests cover the defaults, fetched values, the minimum interval, developer mode and a
 * malformed file.
 */
package app.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.BaseCallback;
import app.config.ConfigClient;
import app.state.observer.ListenerRegistry;
import app.state.observer.SettingsState;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    private ConfigClient client;
    private SettingsState state;
    private File server;
    private int notices;
    private final ListenerRegistry.KeyedObserver observer = new ListenerRegistry.KeyedObserver() {
        @Override
        public void onNotify(ListenerRegistry registry, String key, Object value) {
            // Only remoteConfigState notices are counted, so other keys on the same state don't
            // change the totals the tests compare.
            if ("remoteConfigState".equals(key)) notices++;
        }

        @Override
        public String key() {
            return "test";
        }
    };

    @Before
    public void setUp() {
        RemoteConfigManager.instance = null;
        BaseCallback.instance = null;
        client = RemoteConfigManager.getInstance().configClient;
        state = AssistantApplication.instance.getRemoteConfig();
        server = new File(AssistantApplication.instance.getFilesDir(), "remote_config.json");
        state.addListener(observer);
    }

    private void serve(String json) throws Exception {
        Files.write(server.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Fetches and lets the chain run: its steps hop between the client's thread and the main looper. */
    private void fetch() throws Exception {
        RemoteConfigManager.getInstance().fetchRemoteConfig();
        // Three rounds cover the chain's hops between the client's thread and the main looper.
        // Each round queues a countdown behind the pending executor work and then runs what
        // reached the main looper.
        for (int i = 0; i < 3; i++) {
            CountDownLatch drained = new CountDownLatch(1);
            client.executor.execute(drained::countDown);
            // await returns false after five seconds, which fails the test instead of letting it
            // hang.
            assertTrue(drained.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void defaultsAnswerBeforeAnyFetchAndAfterAnEmptyOne() throws Exception {
        assertEquals("APPLOVIN", client.getString("ads_engine"));
        assertEquals(AssistantApplication.instance.getString(R.string.premium_button_text),
                client.getString("premium_button_text"));
        // The default period is 15 minutes in milliseconds: 15 * 60 * 1000 = 900000.
        assertEquals(15 * 60 * 1000L, RemoteConfigManager.getInstance().getRewardValidPeriod());
        assertEquals(4L, client.getLong("reward_ad_quota"));
        assertTrue(client.getBoolean("support_reward_video"));

        fetch(); // no server file: succeeds with no values
        assertTrue(state.remoteConfigLoaded);
        // A fetch with no file still counts as loaded and raises exactly one notice. The defaults
        // keep answering.
        assertEquals(1, notices);
        assertEquals("APPLOVIN", client.getString("ads_engine"));
    }

    @Test
    public void fetchedValuesReplaceDefaultsAndLoadOnce() throws Exception {
        // support_reward_video is the string "false" in the JSON, and the test expects getBoolean
        // to read it as false.
        serve("{\"ads_engine\": \"ADMOB\", \"reward_ad_quota\": 6, \"support_reward_video\": \"false\"}");
        assertEquals("APPLOVIN", client.getString("ads_engine"));

        fetch();
        assertEquals("ADMOB", client.getString("ads_engine"));
        assertEquals(6L, client.getLong("reward_ad_quota"));
        assertFalse(client.getBoolean("support_reward_video"));
        // A key the file leaves out still answers with its default, here 2 minutes = 120000 ms.
        assertEquals(2 * 60 * 1000L, client.getLong("reward_invalid_remind_duration"));
        assertTrue(state.remoteConfigLoaded);
        assertEquals(1, notices);
    }

    @Test
    public void secondFetchInsideTheIntervalDoesNotReadTheServer() throws Exception {
        serve("{\"premium_button_text\": \"first\"}");
        fetch();
        // After the first fetch the client records a 60-second minimum interval. A second fetch
        // within it keeps the first file's values.
        assertEquals(60L, client.fetcher.metadata.preferences.getLong("minimum_fetch_interval_in_seconds", 0));

        serve("{\"premium_button_text\": \"second\"}");
        fetch();
        assertEquals("first", client.getString("premium_button_text"));
    }

    @Test
    public void developerModeReadsTheServerEveryFetch() throws Exception {
        serve("{\"premium_button_text\": \"first\"}");
        fetch();
        // With developer mode stored as on, the next fetch reads the file again, while the notice
        // count stays at 1.
        client.fetcher.metadata.preferences.edit().putBoolean("is_developer_mode_enabled", true).commit();

        serve("{\"premium_button_text\": \"second\"}");
        fetch();
        assertEquals("second", client.getString("premium_button_text"));
        assertEquals(1, notices);
    }

    @Test
    public void failedFetchKeepsDefaultsAndLeavesConfigUnloaded() throws Exception {
        serve("not json");
        fetch();
        // A parse failure sets no loaded flag and raises no notice, and the defaults still answer.
        assertFalse(state.remoteConfigLoaded);
        assertEquals(0, notices);
        assertEquals("APPLOVIN", client.getString("ads_engine"));
    }
}
