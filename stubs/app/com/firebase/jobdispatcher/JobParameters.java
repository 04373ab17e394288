/* Stand-in for JobDispatcher's JobParameters: what JobService hands to onStartJob. */
package com.firebase.jobdispatcher;

public final class JobParameters {
    JobParameters() {
    }
}
