// Stand-in for the remote config service's fetch settings: the minimum interval between two reads
// of the server, in seconds.
package app.config;

import app.config.fetch.ConfigFetcher;

public class ConfigSettings {

    public final long minimumFetchIntervalInSeconds;

    public ConfigSettings(Builder builder, Object unused) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        public long minimumFetchIntervalInSeconds = ConfigFetcher.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;
    }
}
