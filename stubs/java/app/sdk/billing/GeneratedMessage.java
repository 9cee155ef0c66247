// Stands in for the generated-message base class of a message library whose internals an SDK
// bundled: unknown fields, the reflective getter call, and messages that carry extension fields.
package app.sdk.billing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class GeneratedMessage implements MessageLite {
    public UnknownFieldSet unknownFields;

    // Calls a no-argument accessor on the message; a failure inside it is rethrown unchecked.
    public static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("accessor not accessible: " + method.getName(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException("accessor failed: " + method.getName(), cause);
        }
    }

    // A message that also carries fields keyed by descriptor, outside its generated getters.
    public abstract static class MapEntry extends GeneratedMessage {
        public BillingCallbackImpl map = new BillingCallbackImpl();
    }

    public static final class FieldDescriptor {
        public final String name;

        public FieldDescriptor(String name) {
            this.name = name;
        }
    }
}
