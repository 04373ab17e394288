/*
 * Stand-in for JobDispatcher's Play services driver: it sets an AlarmManager alarm at the start of
 * the job's execution window that starts the job's service with ACTION_EXECUTE and the job's tag;
 * a recurring job's alarm repeats at that interval.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE).setClass(context, job.service)
                .putExtra(JobService.EXTRA_TAG, job.tag);
        int requestCode = job.tag.hashCode();
        if (!job.replaceCurrent && PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE) != null) {
            return;
        }
        PendingIntent operation = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long start = job.trigger.windowStart * 1000L;
        long at = SystemClock.elapsedRealtime() + start;
        if (job.recurring) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, start, operation);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, operation);
        }
    }
}
