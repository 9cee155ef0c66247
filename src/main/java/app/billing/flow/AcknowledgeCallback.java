package app.billing.flow;

public interface AcknowledgeCallback {
}
