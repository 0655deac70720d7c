// Stand-in for TuSDK's particle effect data (org.lasque.tusdk video SDK): code, colour, size and
// the emit points over time.
package org.lasque.tusdk.video.editor;

import android.graphics.PointF;

import java.util.Map;
import java.util.TreeMap;

public class TuSDKMediaParticleEffectData extends TuSDKMediaEffectData
{
    private TreeMap<Long, PointF> mPoints = new TreeMap<Long, PointF>();
    private int mColor;
    private float mSize = 1;

    public TuSDKMediaParticleEffectData(String particleCode)
    {
        super(TuSDKMediaEffectDataType.TuSDKMediaEffectDataTypeParticle, particleCode);
    }

    public String getParticleCode()
    {
        return mCode;
    }

    public int getColor()
    {
        return mColor;
    }

    public void setColor(int color)
    {
        mColor = color;
    }

    public float getSize()
    {
        return mSize;
    }

    public void setSize(float size)
    {
        mSize = size;
    }

    /** Records the emit point from this time on. */
    public void putPoint(long timeUs, PointF point)
    {
        if (point != null) mPoints.put(timeUs, point);
    }

    /** The latest emit point recorded at or before the time, else the first one, else null. */
    public PointF getPointF(long timeUs)
    {
        Map.Entry<Long, PointF> entry = mPoints.floorEntry(timeUs);
        if (entry == null) entry = mPoints.firstEntry();
        return entry == null ? null : entry.getValue();
    }

    @Override
    public TuSDKMediaParticleEffectData clone()
    {
        TuSDKMediaParticleEffectData copy = (TuSDKMediaParticleEffectData) super.clone();
        copy.mPoints = new TreeMap<Long, PointF>(mPoints);
        return copy;
    }
}
