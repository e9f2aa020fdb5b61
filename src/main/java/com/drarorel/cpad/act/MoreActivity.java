/*
 * Makes Back a press-twice-to-exit control. The first press shows the exit toast and arms a
 * two-second reset, and a second press within that window calls the application's onTerminate. The
 * flags are volatile because the timer thread resets them.
 */
package com.drarorel.cpad.act;

import android.os.Bundle;
import android.view.KeyEvent;

import com.drarorel.cpad.R;
import com.drarorel.cpad.app.AgentApp;
import com.drarorel.cpad.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 更多Activity
 * 
 */
public class MoreActivity extends BaseActivity {

	/*****************************
	 * 退出
	 *******************************/
	private volatile Boolean isExit = false;
	/**
	 * Stops a second reset task from being scheduled while one is still pending.
	 */
	private volatile Boolean hasTask = false;
	private Timer tExit = new Timer();
	/**
	 * A TimerTask can be scheduled only once, so each arming schedules a fresh task that runs
	 * this one. hasTask is cleared after it runs, so it can be scheduled again.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chanel_more);
	}

	public void exitApp() {
		{
			// isExit stays true until the timer resets it after 2000 ms, so only a press inside
			// that window reaches the else branch.
			if (!isExit) {
				isExit = true;
				ToastUtils.defineToast(this, getResources().getString(R.string.exit_app));
				if (!hasTask) {
					hasTask = true;
					tExit.schedule(new TimerTask() {

						@Override
						public void run() {
							task.run();
						}
					}, 2000);
				}
			} else {
				((AgentApp) getApplication()).onTerminate();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Only the first key-down of a Back press counts; held-key repeats and key-up events
			// go to super.
			exitApp();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops any pending reset and ends its thread when the screen is
		// destroyed.
		tExit.cancel();
		super.onDestroy();
	}
}
