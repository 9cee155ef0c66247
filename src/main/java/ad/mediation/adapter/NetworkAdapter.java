/*
 * Base for ad network adapters, holding the context and a public listener set. Callers add
 * listeners to the set directly, equal listeners are stored once, and notification order is
 * unspecified.
 */
package ad.mediation.adapter;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public abstract class NetworkAdapter {
    public Set<AdEventListener> listeners = new HashSet<>();
    public Context context = null;

    public NetworkAdapter(Context ctx) {
        context = ctx;
    }

    public abstract void loadAd();
    public abstract boolean isInitialized();
    public abstract void initialize();
    public abstract void showAd();
    public abstract boolean isAdReady();
    public abstract String getNetworkName();
}
