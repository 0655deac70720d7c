// Stand-in for TuSDK's media effect data (org.lasque.tusdk video SDK): type, time range, applied
// flag and, for code-named effects, a pass-through filter wrap.
package org.lasque.tusdk.video.editor;

import org.lasque.tusdk.core.seles.tusdk.FilterLocalPackage;
import org.lasque.tusdk.core.seles.tusdk.FilterWrap;

public abstract class TuSDKMediaEffectData implements Cloneable
{
    public enum TuSDKMediaEffectDataType
    {
        TuSDKMediaEffectDataTypeAudio,
        TuSDKMediaEffectDataTypeFilter,
        TuSDKMediaEffectDataTypeParticle,
        TuSDKMediaEffectDataTypeScene,
        TuSDKMediaEffectDataTypeSticker,
        TuSDKMediaEffectDataTypeSticketAudio,
        TuSDKMediaEffectDataTypeText
    }

    private final TuSDKMediaEffectDataType mType;
    /** Filter code, or null for effects that are not filters. */
    protected final String mCode;
    private TuSDKTimeRange mAtTimeRange;
    private boolean mApplied;
    private FilterWrap mFilterWrap;

    protected TuSDKMediaEffectData(TuSDKMediaEffectDataType type, String code)
    {
        mType = type;
        mCode = code;
    }

    public TuSDKMediaEffectDataType getMediaEffectType()
    {
        return mType;
    }

    public boolean isVaild()
    {
        return mCode != null && mCode.length() > 0;
    }

    public boolean isApplied()
    {
        return mApplied;
    }

    public void setIsApplied(boolean applied)
    {
        mApplied = applied;
    }

    /** Media time the effect covers; null means all of it. */
    public TuSDKTimeRange getAtTimeRange()
    {
        return mAtTimeRange;
    }

    public void setAtTimeRange(TuSDKTimeRange atTimeRange)
    {
        mAtTimeRange = atTimeRange;
    }

    /** Made on first use for code-named effects; null for the others. */
    public FilterWrap getFilterWrap()
    {
        if (mFilterWrap == null && isVaild() && mCode != null)
        {
            mFilterWrap = FilterWrap.creat(FilterLocalPackage.shared().option(mCode));
        }
        return mFilterWrap;
    }

    /** Drops the filter wrap; a later use makes a new one. */
    public void destory()
    {
        mFilterWrap = null;
        mApplied = false;
    }

    /** A copy with its own time range and filter wrap, not applied. */
    @Override
    public TuSDKMediaEffectData clone()
    {
        try
        {
            TuSDKMediaEffectData copy = (TuSDKMediaEffectData) super.clone();
            if (mAtTimeRange != null)
            {
                copy.mAtTimeRange = TuSDKTimeRange.makeTimeUsRange(mAtTimeRange.getStartTimeUS(), mAtTimeRange.getEndTimeUS());
            }
            copy.mFilterWrap = null;
            copy.mApplied = false;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new AssertionError(e);
        }
    }
}
