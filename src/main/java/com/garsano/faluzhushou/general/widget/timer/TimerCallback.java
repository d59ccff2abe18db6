/*
 * Declares two onTick callbacks that take a fetchTimes count; one also takes millisUntilFinished.
 */
package com.garsano.faluzhushou.general.widget.timer;

public interface TimerCallback {
	public void onTick(int fetchTimes, long millisUntilFinished);
    public void onTick(int fetchTimes);
}
