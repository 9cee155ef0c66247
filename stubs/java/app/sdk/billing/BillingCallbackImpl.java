// Stands in for the field set of a message library whose internals an SDK bundled: values keyed
// by field descriptor, and whether they are kept sorted.
package app.sdk.billing;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BillingCallbackImpl {
    public boolean sorted;
    public Map<GeneratedMessage.FieldDescriptor, Object> entries = new LinkedHashMap<>();
}
