// Stand-in for the WebSocket library's ServerHandshake (obfuscated com.e.a.e.h_2): handed to the
// open callback once the server has accepted the upgrade.
package com.e.a.e;

public class h_2 {
}
