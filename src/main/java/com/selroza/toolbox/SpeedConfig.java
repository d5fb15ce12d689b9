/*
 * Immutable settings for the speed feature, created only through Builder. The string setters turn
 * null into an empty string. build checks the speed range and options, then trims and deduplicates
 * the hook function names before the constructor copies the fields. newBuilder seeds a builder
 * with the current values for modified copies, and defaultConfig returns the builder defaults,
 * which pass every check: options 1 to 10, default 1, max 10, mode DEFAULT.
 */
package com.selroza.toolbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class SpeedConfig {
    public static final String DEFAULT_BACKEND_BASE_URL = "https://toolbox-backend.example/";
    public static final String DEFAULT_CONFIG_PATH = "/api/toolbox/config";

    private final String gameId;
    private final String gameName;
    private final String packageName;
    private final String channelId;
    private final String engine;
    private final String backendBaseUrl;
    private final List<Float> speedOptions;
    private final float defaultSpeed;
    private final float maxSpeed;
    private final boolean showFloatingPanel;
    private final boolean autoEnableSpeed;
    private final boolean remoteConfigEnabled;
    private final SpeedMode speedMode;
    private final String nativeHookScope;
    private final List<String> nativeHookFunctions;

    private SpeedConfig(Builder builder) {
        this.gameId = builder.gameId;
        this.gameName = builder.gameName;
        this.packageName = builder.packageName;
        this.channelId = builder.channelId;
        this.engine = builder.engine;
        this.backendBaseUrl = builder.backendBaseUrl;
        // A read-only view over the list given to the builder, not a copy, so that list must not
        // be changed after build. The hook list is a fresh list made by filterHookFunctions.
        this.speedOptions = Collections.unmodifiableList(builder.speedOptions);
        this.defaultSpeed = builder.defaultSpeed;
        this.maxSpeed = builder.maxSpeed;
        this.showFloatingPanel = builder.showFloatingPanel;
        this.autoEnableSpeed = builder.autoEnableSpeed;
        this.remoteConfigEnabled = builder.remoteConfigEnabled;
        this.speedMode = builder.speedMode;
        this.nativeHookScope = builder.nativeHookScope;
        this.nativeHookFunctions = Collections.unmodifiableList(builder.nativeHookFunctions);
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getEngine() {
        return engine;
    }

    public String getBackendBaseUrl() {
        return backendBaseUrl;
    }

    public List<Float> getSpeedOptions() {
        return speedOptions;
    }

    public float getDefaultSpeed() {
        return defaultSpeed;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public boolean shouldShowFloatingPanel() {
        return showFloatingPanel;
    }

    public boolean shouldAutoEnableSpeed() {
        return autoEnableSpeed;
    }

    public boolean isRemoteConfigEnabled() {
        return remoteConfigEnabled;
    }

    public SpeedMode getSpeedMode() {
        return speedMode;
    }

    public String getNativeHookScope() {
        return nativeHookScope;
    }

    public List<String> getNativeHookFunctions() {
        return nativeHookFunctions;
    }

    /**
     * Rebuilding from these values passes validation again, because they already passed once; the
     * hook names are already filtered, so they come back unchanged.
     */
    public Builder newBuilder() {
        return new Builder()
                .gameId(gameId)
                .gameName(gameName)
                .packageName(packageName)
                .channelId(channelId)
                .engine(engine)
                .backendBaseUrl(backendBaseUrl)
                .remoteConfigEnabled(remoteConfigEnabled)
                .speedOptions(speedOptions)
                .defaultSpeed(defaultSpeed)
                .maxSpeed(maxSpeed)
                .showFloatingPanel(showFloatingPanel)
                .autoEnableSpeed(autoEnableSpeed)
                .speedMode(speedMode)
                .nativeHookScope(nativeHookScope)
                .nativeHookFunctions(nativeHookFunctions);
    }

    public static SpeedConfig defaultConfig() {
        return new Builder().build();
    }

    public static final class Builder {
        private String gameId = "";
        private String gameName = "";
        private String packageName = "";
        private String channelId = "";
        private String engine = "";
        private String backendBaseUrl = DEFAULT_BACKEND_BASE_URL;
        /**
         * A fixed-size list of boxed Floats. build compares defaultSpeed against it with Float
         * equality, so the default must match an entry exactly.
         */
        private List<Float> speedOptions = Arrays.asList(
                1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 9f, 10f);
        private float defaultSpeed = 1f;
        private float maxSpeed = 10f;
        private boolean showFloatingPanel = true;
        private boolean autoEnableSpeed = false;
        private boolean remoteConfigEnabled = true;
        private SpeedMode speedMode = SpeedMode.DEFAULT;
        private String nativeHookScope = "";
        private List<String> nativeHookFunctions = Collections.emptyList();

        public Builder gameId(String gameId) {
            this.gameId = gameId == null ? "" : gameId;
            return this;
        }

        public Builder gameName(String gameName) {
            this.gameName = gameName == null ? "" : gameName;
            return this;
        }

        public Builder packageName(String packageName) {
            this.packageName = packageName == null ? "" : packageName;
            return this;
        }

        public Builder channelId(String channelId) {
            this.channelId = channelId == null ? "" : channelId;
            return this;
        }

        public Builder engine(String engine) {
            this.engine = engine == null ? "" : engine;
            return this;
        }

        public Builder backendBaseUrl(String backendBaseUrl) {
            // Unlike the field default, null here becomes an empty string, not
            // DEFAULT_BACKEND_BASE_URL.
            this.backendBaseUrl = backendBaseUrl == null ? "" : backendBaseUrl;
            return this;
        }

        public Builder remoteConfigEnabled(boolean remoteConfigEnabled) {
            this.remoteConfigEnabled = remoteConfigEnabled;
            return this;
        }

        public Builder speedOptions(List<Float> speedOptions) {
            // Null is stored as given and rejected later by build, as is an empty list.
            this.speedOptions = speedOptions;
            return this;
        }

        public Builder defaultSpeed(float defaultSpeed) {
            this.defaultSpeed = defaultSpeed;
            return this;
        }

        public Builder maxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
            return this;
        }

        public Builder showFloatingPanel(boolean showFloatingPanel) {
            this.showFloatingPanel = showFloatingPanel;
            return this;
        }

        public Builder autoEnableSpeed(boolean autoEnableSpeed) {
            this.autoEnableSpeed = autoEnableSpeed;
            return this;
        }

        public Builder speedMode(SpeedMode speedMode) {
            // Null is accepted here and rejected only by build.
            this.speedMode = speedMode;
            return this;
        }

        public Builder nativeHookScope(String nativeHookScope) {
            this.nativeHookScope = nativeHookScope == null ? "" : nativeHookScope;
            return this;
        }

        public Builder nativeHookFunctions(List<String> nativeHookFunctions) {
            this.nativeHookFunctions = nativeHookFunctions == null ? Collections.emptyList() : nativeHookFunctions;
            return this;
        }

        /**
         * Checks run in order, and the first failure throws IllegalArgumentException before the
         * builder is changed. Only a fully valid builder gets its hook list replaced.
         */
        public SpeedConfig build() {
            if (speedOptions == null || speedOptions.isEmpty()) {
                throw new IllegalArgumentException("speedOptions must not be empty");
            }
            // maxSpeed must be in 1x–10x. Each option must be in 1x–maxSpeed.
            if (maxSpeed < 1f || maxSpeed > 10f) {
                throw new IllegalArgumentException("maxSpeed must be within 1x-10x");
            }
            for (Float speedOption : speedOptions) {
                // Null entries are rejected too. Lowering maxSpeed alone can fail: with maxSpeed 5
                // and the default options, the entry 6 throws, so the options must be narrowed as
                // well.
                if (speedOption == null || speedOption < 1f || speedOption > maxSpeed) {
                    throw new IllegalArgumentException("speedOptions must be within 1x-maxSpeed");
                }
            }
            if (defaultSpeed < 1f || defaultSpeed > maxSpeed) {
                throw new IllegalArgumentException("defaultSpeed must be within 1x-maxSpeed");
            }
            // defaultSpeed is boxed and compared with Float.equals, so 3f matches an option of
            // 3.0f, but 3.0001f matches nothing and throws.
            if (!speedOptions.contains(defaultSpeed)) {
                throw new IllegalArgumentException("defaultSpeed must be included in speedOptions");
            }
            if (speedMode == null) {
                throw new IllegalArgumentException("speedMode must not be null");
            }
            // Writes the filtered list back into the builder, so calling build again gives the
            // same result.
            nativeHookFunctions = filterHookFunctions(nativeHookFunctions);
            return new SpeedConfig(this);
        }

        /**
         * Trims each name, drops null and blank ones, and keeps the first of any duplicates in
         * input order, e.g. [" a", "a", "", null, "b "] becomes [a, b].
         */
        private static List<String> filterHookFunctions(List<String> values) {
            List<String> result = new ArrayList<>();
            if (values == null) {
                return result;
            }
            for (String value : values) {
                String normalized = value == null ? "" : value.trim();
                if (!normalized.isEmpty() && !result.contains(normalized)) {
                    result.add(normalized);
                }
            }
            return result;
        }
    }
}
