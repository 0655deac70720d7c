// Stand-in for TuSDK's licence check (org.lasque.tusdk video SDK). There is no licence key in
// this build, so every editor feature answers "not allowed".
package org.lasque.tusdk.core.secret;

public final class SdkValid
{
    public static final SdkValid shared = new SdkValid();

    private SdkValid()
    {
    }

    public boolean videoEditorFilterEnabled()
    {
        return false;
    }

    public boolean videoEditorMusicEnabled()
    {
        return false;
    }

    public boolean videoEditorStickerEnabled()
    {
        return false;
    }

    public boolean videoEditorEffectsfilterEnabled()
    {
        return false;
    }

    public boolean videoEditorParticleEffectsFilterEnabled()
    {
        return false;
    }
}
