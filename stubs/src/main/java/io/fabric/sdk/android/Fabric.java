/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no registry serves: only the members the app
 * calls. Fabric.with keeps the built instance with its kits; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    public final Context context;
    public final Kit[] kits;
    public final String appIdentifier;

    Fabric(Context context, Kit[] kits, String appIdentifier) {
        this.context = context;
        this.kits = kits;
        this.appIdentifier = appIdentifier;
    }

    /**
     * Keeps the first instance passed and returns it without starting its kits, unlike Fabric,
     * which initializes each kit on the first call.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        }
        return singleton;
    }

    public static synchronized boolean isInitialized() {
        return singleton != null;
    }

    public static class Builder {
        private final Context context;
        private Kit[] kits = new Kit[0];
        private String appIdentifier;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder kits(Kit... kits) {
            this.kits = kits;
            return this;
        }

        public Builder appIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits, appIdentifier);
        }
    }
}
