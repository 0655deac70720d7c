/*
 * Uninstantiable class that exposes what it inherits from RangesKt___RangesKt; the private
 * constructor blocks instances.
 */
package kotlin.ranges;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 1, 8}, bv = {1, 0, 2}, d1 = {"kotlin/ranges/RangesKt__RangesKt", "kotlin/ranges/RangesKt___RangesKt"}, xi = 1)
public final class RangesKt extends RangesKt___RangesKt {
    private RangesKt() {
    }
}
