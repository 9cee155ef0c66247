// Stands in for a request library's request: the task class to run, its priority and the
// callback that carries the task's input.
package app.sdk.common.request;

public final class Request<T> {
    public final Class<T> taskClass;
    public final int priority;
    public final RequestCallback callback;

    private Request(Builder<T> builder) {
        this.taskClass = builder.taskClass;
        this.priority = builder.priority;
        this.callback = builder.callback;
    }

    public static <T> Builder<T> builder(Class<T> taskClass) {
        return new Builder<>(taskClass);
    }

    public static final class Builder<T> {
        public int priority;
        final Class<T> taskClass;
        RequestCallback callback;

        Builder(Class<T> taskClass) {
            this.taskClass = taskClass;
        }

        public Builder<T> setCallback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public Request<T> build() {
            return new Request<>(this);
        }
    }
}
