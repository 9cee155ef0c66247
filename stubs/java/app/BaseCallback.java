// Stand-in for the remote config service's app-level entry point (its SDK can't be had here):
// init() registers the config components, a ConfigProvider for the app's Context
// (AssistantApplication.instance), which RemoteConfigManager asks for through components.
package app;

import com.dalrizo.bankshooter.AssistantApplication;

import java.util.HashMap;

import app.config.ConfigProvider;

public class BaseCallback {

    public static BaseCallback instance;
    public Components components;

    public static synchronized BaseCallback getInstance() {
        if (instance == null) {
            instance = new BaseCallback();
        }
        return instance;
    }

    public synchronized void init() {
        if (components == null) {
            components = new Components();
            components.services.put(ConfigProvider.class, new ConfigProvider(AssistantApplication.instance));
        }
    }

    public static class Components {
        public final HashMap<Class<?>, Object> services = new HashMap<>();

        public <T> T getService(Class<T> type) {
            return type.cast(services.get(type));
        }
    }
}
