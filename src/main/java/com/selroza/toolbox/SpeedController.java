package com.selroza.toolbox;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the speed state (on/off, multiplier) and hands every change to SpeedEngineManager.
 */
final class SpeedController {
    private final CopyOnWriteArrayList<SpeedStateListener> listeners = new CopyOnWriteArrayList<SpeedStateListener>();
    private SpeedEngineManager engineManager;
    private SpeedConfig config = SpeedConfig.defaultConfig();
    private boolean enabled;
    private float speed;

    synchronized void setEngineManager(SpeedEngineManager engineManager) {
        this.engineManager = engineManager;
    }

    /**
     * Keeps the chosen speed within the new maxSpeed (the default speed when none was chosen yet).
     * A disabled mode switches speed off; autoEnableSpeed switches it on.
     */
    void configure(SpeedConfig config) {
        boolean start;
        synchronized (this) {
            this.config = config;
            speed = speed <= 0f ? config.getDefaultSpeed() : Math.min(speed, config.getMaxSpeed());
            start = config.shouldAutoEnableSpeed() && !enabled;
        }
        AiquSpeedDebug.e("SpeedController.configure speed=" + speed + " enabled=" + enabled + " autoStart=" + start);
        if (start) {
            start();
        } else if (enabled) {
            // The engine was reconfigured, so it gets the current state again.
            apply(true);
        }
    }

    synchronized SpeedConfig getConfig() {
        return config;
    }

    void start() {
        apply(true);
    }

    void stop() {
        apply(false);
    }

    /**
     * Speeds above maxSpeed are capped; zero or below is ignored. Below 1 slows the game down.
     */
    void setSpeed(float value) {
        if (value <= 0f) {
            AiquSpeedDebug.e("SpeedController.setSpeed ignored speed=" + value);
            return;
        }
        synchronized (this) {
            speed = Math.min(value, config.getMaxSpeed());
        }
        apply(enabled);
    }

    synchronized float getSpeed() {
        return speed <= 0f ? config.getDefaultSpeed() : speed;
    }

    synchronized boolean isEnabled() {
        return enabled;
    }

    void addListener(SpeedStateListener listener) {
        if (listener != null) listeners.addIfAbsent(listener);
    }

    void removeListener(SpeedStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Speed is on only when the engine accepted it; a disabled mode or a native library that
     * does not load leaves it off.
     */
    private void apply(boolean enable) {
        boolean nextEnabled;
        float nextSpeed;
        synchronized (this) {
            nextSpeed = getSpeed();
            nextEnabled = engineManager != null && engineManager.apply(enable, nextSpeed) && enable;
            enabled = nextEnabled;
        }
        AiquSpeedDebug.e("SpeedController.apply request=" + enable + " enabled=" + nextEnabled + " speed=" + nextSpeed);
        for (SpeedStateListener listener : listeners) {
            listener.onSpeedStateChanged(nextEnabled, nextSpeed);
        }
    }
}
