/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): the engine is not here;
 * messages sent to the scene are kept so a run can read them back.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityPlayer {
    public static final List<String[]> SENT_MESSAGES = new CopyOnWriteArrayList<>();

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Messages are only recorded here, unlike Unity, which delivers them to the named scene
        // object.
        SENT_MESSAGES.add(new String[] {gameObject, method, message});
    }
}
