/*
 * Uninstantiable class exposing what it inherits from CharsKt__CharKt; its constructor is private.
 */
package kotlin.text;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 1, 8}, bv = {1, 0, 2}, d1 = {"kotlin/text/CharsKt__CharJVMKt", "kotlin/text/CharsKt__CharKt"}, xi = 1)
public final class CharsKt extends CharsKt__CharKt {
    private CharsKt() {
    }
}
