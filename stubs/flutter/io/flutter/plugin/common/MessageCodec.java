/*
 * Stand-in for io.flutter.plugin.common.MessageCodec of the Flutter embedding (not served; needs the
 * native engine). The real codecs turn messages into bytes for the engine; in this in-process
 * stand-in messages pass as Java objects, so a codec only names the kind of messages it carries.
 */
package io.flutter.plugin.common;

/** The encoding of messages of type T. */
public interface MessageCodec<T> {
}
