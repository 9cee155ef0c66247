// Stands in for a request library's callback, which hands the request's task object back.
package app.sdk.common.request;

public class RequestCallback {
    public final Object task;

    public RequestCallback(Object task) {
        this.task = task;
    }
}
