/*
 * Runs a background thread that broadcasts a timeout intent once timeline seconds pass after
 * startCheck, unless endCheck clears the flag first.
 */
package com.norletix.www.kouyuxiu.tools;

import android.content.Context;
import android.content.Intent;

public class TimeoutChecker implements Runnable {

	/**
	 * This value is in seconds and is multiplied by 1000 when compared.
	 */
	private long timeline = 0;
	private Context context = null;
	private boolean flag = true;
	private Thread thread = null;

	public TimeoutChecker(Context context, long timeline) {
		this.timeline = timeline;
		this.context = context;
	}

	public void setTimeline(long tl) {
		timeline = tl;
	}

	public void startCheck() {
		flag = true;
		thread = new Thread(this, "kyx" + System.currentTimeMillis());
		thread.start();
	}

	public void endCheck() {
		flag = false;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		while (flag) {
			try {
				// The thread polls every 300 ms, so with timeline 5 the broadcast fires between
				// 5000 and about 5300 ms after start.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			long endTime = System.currentTimeMillis();
			if (endTime - startTime >= timeline * 1000L) {
				// Checking again here covers an endCheck that arrives during the sleep.
				if (flag) {
					Intent intent = new Intent();
					intent.setAction("com.norletix.receiver.CONTENTRECEIVER");
					intent.putExtra("flag", "timeout");
					context.sendBroadcast(intent);
					// Clearing the flag ends the loop, so at most one broadcast is sent per start.
					flag = false;
				}
			}
		}
	}

}
