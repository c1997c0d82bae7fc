// Stand-in for Fabric's Kit (io.fabric.sdk.android, not served): the base type of what Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
