// Stand-in for TuSDK's filter wrap (org.lasque.tusdk video SDK): one pass-through node with its
// option and particle settings; renders nothing.
package org.lasque.tusdk.core.seles.tusdk;

import android.graphics.PointF;

import org.lasque.tusdk.core.seles.SelesContext;
import org.lasque.tusdk.core.seles.sources.SelesOutInput;

public class FilterWrap
{
    private final SelesOutInput mFilter = new SelesOutInput();
    private FilterOption mOption;
    private int mParticleColor;
    private float mParticleSize = 1;
    private PointF mParticleEmitPosition;

    public static FilterWrap creat(FilterOption option)
    {
        FilterWrap wrap = new FilterWrap();
        wrap.changeOption(option);
        return wrap;
    }

    public void changeOption(FilterOption option)
    {
        mOption = option;
    }

    /** First node of the wrap. */
    public SelesOutInput getFilter()
    {
        return mFilter;
    }

    /** Last node of the wrap; a plain wrap has a single node. */
    public SelesOutInput getLastFilter()
    {
        return mFilter;
    }

    public void addTarget(SelesContext.SelesInput target, int index)
    {
        getLastFilter().addTarget(target, index);
    }

    public void removeTarget(SelesContext.SelesInput target)
    {
        getLastFilter().removeTarget(target);
    }

    public void setParticleColor(int color)
    {
        mParticleColor = color;
    }

    public void setParticleSize(float size)
    {
        mParticleSize = size;
    }

    public void updateParticleEmitPosition(PointF position)
    {
        mParticleEmitPosition = position;
    }

    @Override
    public FilterWrap clone()
    {
        FilterWrap wrap = creat(mOption);
        wrap.mParticleColor = mParticleColor;
        wrap.mParticleSize = mParticleSize;
        wrap.mParticleEmitPosition = mParticleEmitPosition;
        return wrap;
    }
}
