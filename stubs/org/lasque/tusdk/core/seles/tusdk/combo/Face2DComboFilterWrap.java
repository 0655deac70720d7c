// Stand-in for TuSDK's 2D face combo filter (org.lasque.tusdk video SDK); renders nothing.
package org.lasque.tusdk.core.seles.tusdk.combo;

import org.lasque.tusdk.core.seles.tusdk.FilterWrap;

public class Face2DComboFilterWrap extends FilterWrap
{
    private boolean mEnablePlastic;

    public void setIsEnablePlastic(boolean enablePlastic)
    {
        mEnablePlastic = enablePlastic;
    }
}
