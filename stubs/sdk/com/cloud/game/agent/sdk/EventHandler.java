package com.cloud.game.agent.sdk;

/**
 * Stand-in for the cloud-game agent SDK's event callback (com.cloud.game.agent.sdk), which has
 * no Maven Central package: one event string per call.
 */
public interface EventHandler {
    void onEvent(String data);
}
