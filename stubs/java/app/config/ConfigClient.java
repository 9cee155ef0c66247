// Stand-in for the remote config service's client: answers each key from the values the last
// activation took from a fetch (kept in the preferences "remote_config", so a new process answers
// from them until its own fetch), else from setDefaults. Fetching is ConfigFetcher's (its top comment
// says where the "server" JSON file lives). Work runs on one background thread, `executor`.
package app.config;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.config.fetch.ConfigFetcher;

public class ConfigClient {

    public final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-config");
        thread.setDaemon(true);
        return thread;
    });
    public final ConfigFetcher fetcher;
    public volatile JSONObject defaults = new JSONObject();
    public volatile JSONObject active;

    public ConfigClient(Context context) {
        fetcher = new ConfigFetcher(context, executor);
        try {
            String kept = fetcher.metadata.preferences.getString("activated_configs", null);
            active = kept == null ? null : new JSONObject(kept);
        } catch (JSONException e) {
            active = null;
        }
    }

    public void setDefaults(Map<String, Object> values) {
        defaults = new JSONObject(values);
    }

    /** Loads what the last fetch kept (values and time), once, so a fetch inside the interval has them. */
    public void ensureSetup() {
        fetcher.fetchedConfigsCache.load();
    }

    /** Fetched values not yet active take the defaults' place; true when they did. */
    public Task<Boolean> activate() {
        JSONObject fetched = fetcher.fetchedConfigsCache.values;
        if (fetched == null || fetched == active) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetcher.metadata.preferences.edit().putString("activated_configs", fetched.toString()).commit();
        return Tasks.forResult(true);
    }

    private JSONObject source(String key) {
        JSONObject values = active;
        return values != null && values.has(key) ? values : defaults;
    }

    public String getString(String key) {
        return source(key).optString(key);
    }

    public long getLong(String key) {
        return source(key).optLong(key);
    }

    public boolean getBoolean(String key) {
        return source(key).optBoolean(key);
    }
}
