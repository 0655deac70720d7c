/*
 * Abstract countdown driven by a Handler on the thread that constructs it. start() fixes an
 * absolute stop time and posts a tick message. Each handled message recomputes the time left,
 * calls onTick and schedules the next message, and onFinish runs once the stop time has passed.
 * pause() records the time left and makes pending messages return without effect; resume()
 * rebuilds the stop time from that record and restarts the chain. Subclasses supply onTick and
 * onFinish, which run holding the timer's lock.
 */
package app.recycler;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class IntervalTimer
{

    private static final int MSG_TICK = 1;

    private final long countDownInterval;

    private final long millisInFuture;

    private long millisOnPause;

    private long millisRemaining;

    private long stopTime;

    private boolean isCancelled = false;

    private boolean isPaused = false;

    private boolean isStarted = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            synchronized (IntervalTimer.this)
            {
                // Returning here drops the message instead of rescheduling it, so the chain stays
                // stopped until resume() posts a fresh one.
                if (isPaused)
                {
                    return;
                }
                final long millisLeft = stopTime - SystemClock.elapsedRealtime();

                millisRemaining = millisLeft;

                // After the stop time passes, onFinish runs and no further message is posted,
                // which ends the chain.
                if (millisLeft <= 0)
                {
                    onFinish();
                } else if (millisLeft < countDownInterval)
                {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG_TICK), millisLeft);
                } else
                {
                    final long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // The delay is measured from before onTick, so time spent inside onTick does
                    // not push later ticks back. An overrun adds whole intervals: with a 1000 ms
                    // interval and a 1300 ms onTick, -300 becomes 700, skipping the missed tick.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0)
                    {
                        delay += countDownInterval;
                    }

                    // If cancel() is called from inside onTick, this flag stops the next message
                    // from being posted.
                    if (!isCancelled)
                    {
                        sendMessageDelayed(obtainMessage(MSG_TICK), delay);
                    }
                }
            }
        }
    };

    public IntervalTimer(long millisInFuture, long countDownInterval)
    {
        // Non-positive durations are clamped to 1 ms, but millisRemaining keeps the raw argument,
        // so getMillisUntilFinished reports 0 until the first tick.
        if (millisInFuture <= 0)
        {
            this.millisInFuture = 1;
        } else
        {
            this.millisInFuture = millisInFuture;
        }
        this.millisRemaining = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public final void cancel()
    {
        handler.removeMessages(MSG_TICK);
        isCancelled = true;
    }

    public final long getMillisInFuture()
    {
        return millisInFuture;
    }

    public long getMillisUntilFinished()
    {
        // Clamps the negative value left by the final tick to 0.
        if (millisRemaining < 0)
        {
            return 0;
        }
        return millisRemaining;
    }

    public boolean isPaused()
    {
        return isPaused;
    }

    /**
     * True once start() has run, so a later resume() can go on from the time counted so far.
     */
    public boolean isStarted()
    {
        return isStarted;
    }

    public abstract void onFinish();

    public abstract void onTick(long millisUntilFinished);

    public final synchronized IntervalTimer start()
    {
        if (millisInFuture <= 0)
        {
            onFinish();
            return this;
        }

        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        isCancelled = false;
        isPaused = false;
        isStarted = true;
        return this;
    }

    public long pause()
    {
        // Pause only records the time left and sets the flag. Queued messages stay in the queue
        // and are discarded when handled.
        millisOnPause = stopTime - SystemClock.elapsedRealtime();
        isPaused = true;
        return millisOnPause;
    }

    public long resume()
    {
        // If 4000 ms were left at pause, the new stop time is 4000 ms from now. Old messages are
        // removed first so that only one chain runs.
        stopTime = millisOnPause + SystemClock.elapsedRealtime();
        isPaused = false;
        handler.removeMessages(MSG_TICK);
        handler.sendMessage(handler.obtainMessage(MSG_TICK));
        return millisOnPause;
    }

}
