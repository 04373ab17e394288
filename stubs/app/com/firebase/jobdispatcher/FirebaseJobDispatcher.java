/*
 * Stand-in for Firebase JobDispatcher, which is not served here: scheduling hands the job to the
 * device through its GooglePlayDriver (an AlarmManager alarm), with only the members the app calls.
 */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
