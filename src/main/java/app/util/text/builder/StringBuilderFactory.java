/*
 * Wraps the StringBuilder(String) constructor, so the builder starts out holding the given text.
 */
package app.util.text.builder;

public class StringBuilderFactory {

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
