/*
 * Stand-in for JobDispatcher's Trigger: an execution window, in seconds from scheduling. The
 * alarm that GooglePlayDriver sets fires at the window's start, which lies inside the window.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
