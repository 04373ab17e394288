/* Stand-in for JobDispatcher's RetryStrategy, with the one strategy the app names. */
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();
}
