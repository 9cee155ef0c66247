/*
 * Immutable pair of a message id and its argument, passed along with a query request.
 */
package app.display;

// The input of a query request: the message id and its argument.
public class QueryMessage {
    public final String msgId;
    public final String arg;

    public QueryMessage(String msgId, String arg) {
        this.msgId = msgId;
        this.arg = arg;
    }
}
