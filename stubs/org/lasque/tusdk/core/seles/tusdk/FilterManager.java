// Stand-in for TuSDK's filter manager (org.lasque.tusdk video SDK). No scene or particle
// effect filters are installed in the stand-in, so no code is one of them.
package org.lasque.tusdk.core.seles.tusdk;

public class FilterManager
{
    private static final FilterManager sShared = new FilterManager();

    public static FilterManager shared()
    {
        return sShared;
    }

    public boolean isSceneEffectFilter(String code)
    {
        return false;
    }

    public boolean isParticleEffectFilter(String code)
    {
        return false;
    }
}
