/*
 * Stand-in for Fabric's Kit, written for this project (Fabric can't be had here), so the app
 * builds and runs here.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
