/*
 * Stand-in for Fabric's Kit type (the crash-reporting service's SDK, which no registry here
 * serves): the base of what Fabric.with starts. It reports nothing anywhere.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
