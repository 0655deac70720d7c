package com.cynefen.common.data;

public abstract class Job {

    /**
     * Runs on an io thread when passed to RxUtils.subscribeInBackground.
     */
    public abstract void execute();

    /**
     * Called on the main thread after {@link #execute()} has run in the background.
     */
    public void onBegin() {

    }
} // class Job
