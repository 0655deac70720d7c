// Stand-in for Fabric's HttpRequestFactory (obfuscated io.fabric.sdk.android.a.e.e_2).
package io.fabric.sdk.android.a.e;

public interface e_2 {
}
