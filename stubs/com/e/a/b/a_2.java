// Stand-in for the WebSocket library's Draft (protocol variant, obfuscated com.e.a.b.a_2).
// The client speaks RFC 6455 through okhttp3, so a draft only names the protocol a caller asked for.
package com.e.a.b;

public class a_2 {
}
