// Stand-in for the remote config service's settings step: stores the settings' minimum fetch
// interval in the fetcher's preferences ("minimum_fetch_interval_in_seconds").
package app.config;

import java.util.concurrent.Callable;

public class SettingsCallable implements Callable<Void> {

    public final ConfigClient client;
    public final ConfigSettings settings;

    public SettingsCallable(ConfigClient client, ConfigSettings settings) {
        this.client = client;
        this.settings = settings;
    }

    @Override
    public Void call() {
        client.fetcher.metadata.preferences.edit()
                .putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalInSeconds).commit();
        return null;
    }
}
