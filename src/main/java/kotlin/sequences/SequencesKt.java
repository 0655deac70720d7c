/*
 * Uninstantiable class that exposes what it inherits from SequencesKt___SequencesKt; its private
 * constructor blocks instances.
 */
package kotlin.sequences;

import kotlin.Metadata;

@Metadata(k = 4, mv = {1, 1, 8}, bv = {1, 0, 2}, d1 = {"kotlin/sequences/SequencesKt__SequencesKt", "kotlin/sequences/SequencesKt___SequencesKt"}, xi = 1)
public final class SequencesKt extends SequencesKt___SequencesKt {
    private SequencesKt() {
    }
}
