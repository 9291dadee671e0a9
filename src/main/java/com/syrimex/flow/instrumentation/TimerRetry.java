package com.syrimex.flow.instrumentation;

import android.os.CountDownTimer;

/**
 * Countdown before a failed request is tried again. Users override onFinish to retry; onTick does
 * nothing.
 */
public class TimerRetry extends CountDownTimer {

	/**
	 * Wait before a retry, in milliseconds.
	 */
	public static final long LONG_TIME = 10 * 1000;

	/**
	 * Ticks once a second until millisInFuture has passed, then onFinish runs on the thread that
	 * created the timer.
	 */
	public TimerRetry(long millisInFuture) {
		super(millisInFuture, 1000);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
	}
}
