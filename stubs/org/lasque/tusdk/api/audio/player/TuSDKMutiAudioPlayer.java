// Stand-in for TuSDK's multi-track audio player (org.lasque.tusdk video SDK): keeps the player's
// state and reports preparation through the main Looper; plays no sound.
package org.lasque.tusdk.api.audio.player;

import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.api.audio.preproc.mixer.TuSDKAudioEntry;
import org.lasque.tusdk.core.utils.ThreadHelper;

public class TuSDKMutiAudioPlayer
{
    public enum State
    {
        Idle, PreParing, PrePared, Playing
    }

    public interface TuSDKMutiAudioPlayerDelegate
    {
        /** Preparation progress, 0 to 1. */
        void onProgressChanged(float progress);

        void onStateChanged(State state);
    }

    private State mState = State.Idle;
    private TuSDKMutiAudioPlayerDelegate mDelegate;
    private List<TuSDKAudioEntry> mEntries;
    private boolean mLooping;

    public State getState()
    {
        return mState;
    }

    public void setDelegate(TuSDKMutiAudioPlayerDelegate delegate)
    {
        mDelegate = delegate;
    }

    public void setLooping(boolean looping)
    {
        mLooping = looping;
    }

    /** Takes the entries to mix; reports PreParing now, then progress 1 and PrePared on the main Looper. */
    public void asyncPrepare(List<TuSDKAudioEntry> entries)
    {
        mEntries = entries == null ? new ArrayList<TuSDKAudioEntry>() : new ArrayList<TuSDKAudioEntry>(entries);
        setState(State.PreParing);
        ThreadHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mState != State.PreParing) return;
                if (mDelegate != null) mDelegate.onProgressChanged(1f);
                setState(State.PrePared);
            }
        });
    }

    /** Plays the prepared entries; does nothing before a prepare. */
    public void start()
    {
        if (mEntries == null || mState == State.PreParing) return;
        setState(State.Playing);
    }

    /** Stops without a callback; the entries stay, so start plays them again. */
    public void stop()
    {
        mState = State.Idle;
    }

    private void setState(State state)
    {
        if (mState == state) return;
        mState = state;
        if (mDelegate != null) mDelegate.onStateChanged(state);
    }
}
