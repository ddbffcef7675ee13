/*
 * Stand-in for Flutter's StandardMessageCodec. Calls travel as objects through the stand-in
 * messenger, so nothing is encoded; the codec only names how a platform view's creation
 * arguments would be decoded.
 */
package io.flutter.plugin.common;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
