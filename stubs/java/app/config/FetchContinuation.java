// Stand-in for the remote config service's last success step of a fetch: activates the fetched
// values (true when new values took the defaults' place).
package app.config;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

public class FetchContinuation implements SuccessContinuation<Void, Boolean> {

    public final ConfigClient client;

    public FetchContinuation(ConfigClient client) {
        this.client = client;
    }

    @Override
    public Task<Boolean> then(Void unused) {
        return client.activate();
    }
}
