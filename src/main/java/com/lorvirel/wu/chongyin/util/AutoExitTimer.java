/*
 * Counts down a number of minutes on the creating thread's Handler. It reports the remaining
 * milliseconds to the listener about once per second and calls onTimeEnd when the whole span has
 * passed. start records the start time and posts two runnables: a tick that reschedules itself on
 * whole-second boundaries, and an end runnable delayed by the full span. cancelAll, which the end
 * runnable also calls, zeroes the state and removes both. A listener must be set before start,
 * because both runnables call it without a null check.
 */
package com.lorvirel.wu.chongyin.util;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

public class AutoExitTimer {
    private static final String TAG = AutoExitTimer.class.getSimpleName();
    private Handler             mHandler;
    private long                mSum;
    private TimerListener       mTimerListener;
    private long                mStartTime;

    public void setTimerListener(TimerListener timerListener) {
        mTimerListener = timerListener;
    }

    public interface TimerListener {
        void onCountDown(long time);

        void onTimeEnd();
    }

    public AutoExitTimer() {
        mHandler = new Handler();
    }

    private void scheduleTimer() {
        cancelTimers();
        mHandler.postDelayed(mEndRunnable, mSum);
    }

    private void scheduleCountDown() {
        cancelCountDown();
        mHandler.post(mCounterDownRunnable);
    }

    private Runnable mCounterDownRunnable = new Runnable() {
        @Override
        public void run() {
            // mSum is 0 after cancelAll, so a tick that was already queued stops here.
            if (mSum == 0) return;
            boolean runAgain = true;
            long remaining = getRemaining();
            long passed = mSum - remaining;
            Log.d(TAG, "remaining time :" + remaining);

            if (remaining <= 0) {
                runAgain = false;
            }

            if (remaining >= 0) {
                mTimerListener.onCountDown(remaining);
            }

            if (runAgain) {
                // Aims at the next whole second after the start. For example, with a start at
                // 10000 and now at 12350, passed is 2000 and the delay is 10000+2000+1000-12350 =
                // 650, so the next tick lands at 13000.
                long delay = mStartTime + passed + 1000 - SystemClock.uptimeMillis();
                mHandler.postDelayed(this, delay);
            }
        }
    };

    private Runnable mEndRunnable = new Runnable() {
        @Override
        public void run() {
            cancelAll();
            mTimerListener.onTimeEnd();
        }
    };

    private void cancelTimers() {
        mHandler.removeCallbacks(mEndRunnable);
    }

    private void cancelCountDown() {
        mHandler.removeCallbacks(mCounterDownRunnable);
    }

    public void start(int minutes) {
        if (minutes != 0) {
            // For example, 5 minutes becomes 300000 ms.
            this.mSum = minutes * 60 * 1000;
            mStartTime = SystemClock.uptimeMillis();
            scheduleCountDown();
            scheduleTimer();
        } else {
            // Zero minutes acts as a stop request.
            cancelAll();
        }
    }

    public void cancelAll() {
        mSum = 0;
        mStartTime = 0;
        cancelCountDown();
        cancelTimers();
    }

    public long getRemaining() {
        return mSum - getPassed();
    }

    public long getPassed() {
        long passed = 0;
        if (mStartTime != 0) {
            long now = SystemClock.uptimeMillis();
            // Integer division truncates to whole seconds, so 2350 ms elapsed counts as 2000.
            passed = (now - mStartTime) / 1000 * 1000;
        }
        return passed;
    }
}
