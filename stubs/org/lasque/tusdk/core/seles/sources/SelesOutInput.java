// Stand-in for TuSDK's filter node (org.lasque.tusdk video SDK): keeps the targets it feeds,
// draws nothing.
package org.lasque.tusdk.core.seles.sources;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.seles.SelesContext;

public class SelesOutInput implements SelesContext.SelesInput
{
    private final List<SelesContext.SelesInput> mTargets = new ArrayList<SelesContext.SelesInput>();

    public void addTarget(SelesContext.SelesInput target)
    {
        addTarget(target, 0);
    }

    /** The index is the target's input slot; a node feeds each target once. */
    public void addTarget(SelesContext.SelesInput target, int index)
    {
        if (target == null || mTargets.contains(target)) return;
        mTargets.add(target);
    }

    public void removeTarget(SelesContext.SelesInput target)
    {
        mTargets.remove(target);
    }

    public void removeAllTargets()
    {
        mTargets.clear();
    }
}
