// Stand-in for the remote config service's component that supplies its client: one ConfigClient
// for the app's Context.
package app.config;

import android.content.Context;

public class ConfigProvider {

    public final ConfigClient client;

    public ConfigProvider(Context context) {
        client = new ConfigClient(context);
    }

    public ConfigClient get() {
        return client;
    }
}
