/*
 * Stand-in for io.flutter.plugin.common.StandardMessageCodec of the Flutter embedding (not served;
 * needs the native engine). The codec of plain values (null, booleans, numbers, strings, lists,
 * maps); in-process they pass as the Java objects themselves (see MessageCodec).
 */
package io.flutter.plugin.common;

/** The codec of plain values. */
public class StandardMessageCodec implements MessageCodec<Object> {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
