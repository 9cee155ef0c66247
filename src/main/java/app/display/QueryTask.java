package app.display;

// The task class a query request names; the request carries its QueryMessage in the callback.
public class QueryTask {
}
