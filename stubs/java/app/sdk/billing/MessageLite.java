// Stands in for the base message interface of a message library whose internals an SDK bundled.
package app.sdk.billing;

public interface MessageLite {
    MessageLite getDefaultInstanceForType();
}
