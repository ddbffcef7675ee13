/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine's Android player), which
 * cannot be had here. Only UnitySendMessage, the call the SDK makes: instead of delivering the
 * message to a game object it records it, so a test can read what the game would have received.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** One recorded message: the game object, its method and the argument. */
    public static final class Message {
        public final String obj;
        public final String method;
        public final String msg;

        Message(String obj, String method, String msg) {
            this.obj = obj;
            this.method = method;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return obj + "." + method + "(" + msg + ")";
        }
    }

    private static final List<Message> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        MESSAGES.add(new Message(obj, method, msg));
    }

    /** A copy of the messages sent so far, oldest first. */
    public static List<Message> getMessages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        MESSAGES.clear();
    }
}
