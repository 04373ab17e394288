/* Stand-in for JobDispatcher's Lifetime constants, with the one the app uses. */
package com.firebase.jobdispatcher;

public final class Lifetime {
    public static final int FOREVER = 2;
}
