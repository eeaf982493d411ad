/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves: the kit
 * handed to Fabric.with.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Reports no crashes, unlike the real kit.
 */
public class Crashlytics extends Kit {
}
