// Stand-in for Fabric's Kit (obfuscated io.fabric.sdk.android.j_2), the owner of a network call.
package io.fabric.sdk.android;

public abstract class j_2 {
}
