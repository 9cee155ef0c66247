// Stand-in for the remote config service's first success step after a fetch: the fetch is done,
// its values wait in the fetcher's cache, so it hands nothing on to the activation step.
package app.config;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public enum BillingHost implements SuccessContinuation<JSONObject, Void> {
    INSTANCE;

    @Override
    public Task<Void> then(JSONObject fetched) {
        return Tasks.forResult(null);
    }
}
