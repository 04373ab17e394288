/*
 * Stand-in for JobDispatcher's Job and its builder: it holds what GooglePlayDriver schedules.
 * Lifetime and retry strategy are taken and not acted on: the alarm lasts until the next boot,
 * and the app never reports a failed run.
 */
package com.firebase.jobdispatcher;

public final class Job {
    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    boolean replaceCurrent;
    Trigger trigger;

    public static final class Builder {
        private final Job job = new Job();

        public Builder setService(Class<? extends JobService> service) {
            job.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            job.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            job.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            job.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            job.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            return this;
        }

        public Job build() {
            return job;
        }
    }
}
