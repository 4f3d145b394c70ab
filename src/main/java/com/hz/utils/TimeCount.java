/*
 * Drives a resend-code TextView from a CountDownTimer once the caller starts it: each tick
 * disables it and shows whole seconds left (59999 ms gives "剩余59 S"), and finishing re-enables it
 * with resend text and a new background.
 */
package com.hz.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 验证码倒计时
 */
public class TimeCount extends CountDownTimer {

	private TextView mTvSend;
	public TimeCount(long millisInFuture, long countDownInterval,TextView mTvSend) {
		super(millisInFuture, countDownInterval);
		this.mTvSend=mTvSend;
	}

	@Override
	public void onFinish() {
		mTvSend.setText("重发验证码");
		mTvSend.setClickable(true);
		mTvSend.setBackgroundColor(Color.parseColor("#FF2D4B"));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTvSend.setClickable(false);
		mTvSend.setText("剩余" + millisUntilFinished / 1000 + " S");
	}
}
