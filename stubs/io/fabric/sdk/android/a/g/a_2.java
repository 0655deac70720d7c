// Stand-in for Fabric's AbstractSpiCall (obfuscated io.fabric.sdk.android.a.g.a_2): holds what a
// call to Fabric's servers is made of; no call is sent.
package io.fabric.sdk.android.a.g;

import io.fabric.sdk.android.a.e.c_2;
import io.fabric.sdk.android.a.e.e_2;
import io.fabric.sdk.android.j_2;

public abstract class a_2 {

    protected final j_2 kit;
    protected final String host;
    protected final String url;
    protected final e_2 requestFactory;
    protected final c_2 method;

    public a_2(j_2 kit, String host, String url, e_2 requestFactory, c_2 method) {
        this.kit = kit;
        this.host = host;
        this.url = url;
        this.requestFactory = requestFactory;
        this.method = method;
    }
}
