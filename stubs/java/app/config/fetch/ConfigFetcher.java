// Stand-in for the remote config service's fetcher; the service's server can't be had, so its
// "server" is a JSON file on this machine: remote_config.json in the app's files dir
// (AssistantApplication.instance.getFilesDir()), one object of keys and values, e.g.
// {"premium_button_text": "Go premium", "reward_ad_quota": 6}. With no file a fetch succeeds with
// no values. A fetch reads the file only when the last fetch time plus the minimum interval has
// passed; the values read and that time are kept in the preferences "remote_config"
// (where "is_developer_mode_enabled" = true turns the interval off).
package app.config.fetch;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executor;

public class ConfigFetcher {

    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = 12 * 60 * 60;

    public final File serverFile;
    public final Metadata metadata;
    public final Cache fetchedConfigsCache;
    public final Executor executor;

    public ConfigFetcher(Context context, Executor executor) {
        serverFile = new File(context.getFilesDir(), "remote_config.json");
        metadata = new Metadata(context.getSharedPreferences("remote_config", Context.MODE_PRIVATE));
        fetchedConfigsCache = new Cache(metadata.preferences);
        this.executor = executor;
    }

    /** The cached values while the interval since the last fetch runs, else the server file's. */
    public static Task<JSONObject> fetchIfCacheExpired(ConfigFetcher fetcher, long minimumFetchIntervalInSeconds,
                                                       Task<JSONObject> cached) throws Exception {
        long now = System.currentTimeMillis();
        long lastFetch = fetcher.metadata.preferences.getLong("last_fetch_time_in_millis", 0L);
        if (cached.isSuccessful() && now < lastFetch + minimumFetchIntervalInSeconds * 1000L) {
            return cached;
        }
        JSONObject values = fetcher.serverFile.exists()
                ? new JSONObject(new String(Files.readAllBytes(fetcher.serverFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        fetcher.fetchedConfigsCache.put(values, now);
        return Tasks.forResult(values);
    }

    public static class Metadata {
        public final SharedPreferences preferences;

        public Metadata(SharedPreferences preferences) {
            this.preferences = preferences;
        }
    }

    /** The values of the last fetch, kept in the preferences with its time. */
    public static class Cache {
        public final SharedPreferences preferences;
        public volatile JSONObject values;
        private boolean loaded;

        public Cache(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public synchronized void load() {
            if (loaded) {
                return;
            }
            loaded = true;
            String json = preferences.getString("fetched_configs", null);
            try {
                values = json == null ? null : new JSONObject(json);
            } catch (JSONException e) {
                values = null;
            }
        }

        public Task<JSONObject> get() {
            return Tasks.forResult(values);
        }

        public synchronized void put(JSONObject fetched, long time) {
            loaded = true;
            values = fetched;
            preferences.edit().putString("fetched_configs", fetched.toString())
                    .putLong("last_fetch_time_in_millis", time).commit();
        }
    }
}
