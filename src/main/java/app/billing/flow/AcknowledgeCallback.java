/*
 * Declares two no-argument hooks: one applies the premium state and one refreshes.
 */
package app.billing.flow;

public interface AcknowledgeCallback {

    void applyPremiumState();

    void refresh();
}
