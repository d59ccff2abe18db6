/*
 * Callback that TickDispatcher.dispatchTick calls for each registered listener.
 */
package com.garsano.faluzhushou.general.widget.timer;

public interface TickListener {
    public void onTimerTick();
}
