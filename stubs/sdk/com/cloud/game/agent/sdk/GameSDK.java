package com.cloud.game.agent.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cloud-game agent SDK (com.cloud.game.agent.sdk), which has no Maven Central
 * package. It only records each message it is sent, in order, so tests can read them.
 */
public class GameSDK {

    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    public static void sendMessage(String message) {
        sentMessages.add(message);
    }
}
