// Stand-in for Fabric's HttpMethod (obfuscated io.fabric.sdk.android.a.e.c_2).
package io.fabric.sdk.android.a.e;

public enum c_2 {
    PUT
}
