/*
 * Stand-in for io.flutter.plugin.common.MethodCall of the Flutter embedding (not served; needs the
 * native engine). A method name and its arguments, as a plugin receives them.
 */
package io.flutter.plugin.common;

import java.util.Map;

/** One call on a MethodChannel. */
public final class MethodCall {

    /** The method name. */
    public final String method;

    /** The arguments: null, a single value, or a Map of named values. */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The named argument key of a Map argument, or null when there are no arguments or no such key.
     *
     * @throws ClassCastException if the arguments are neither null nor a Map
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException("arguments of " + method + " are not a Map: " + arguments.getClass());
    }
}
