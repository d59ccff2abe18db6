/*
 * Singleton registry that passes each tick to the registered TickListener objects. addListener and
 * removeListener lock the instance. dispatchTick copies the list under that same lock and calls
 * the listeners outside it, so a listener may add or remove itself during its own callback without
 * disturbing the loop.
 */
package com.garsano.faluzhushou.general.widget.timer;

import java.util.ArrayList;
import java.util.List;

public class TickDispatcher {
    private List<TickListener> listeners = new ArrayList<TickListener>();
 
    private static TickDispatcher instance = null;
 
    public static synchronized TickDispatcher getInstance(){
        if (instance == null)
            instance = new TickDispatcher();
        return instance;
    }
     
    public synchronized void addListener(TickListener listener){
        // Duplicates are ignored, so a listener registered twice still gets one call per dispatch.
        if (listeners.contains(listener))
            return;
        listeners.add(listener);
    }

    public synchronized void removeListener(TickListener listener){
        if (listeners.contains(listener))
            listeners.remove(listener);
    }
     
    public void dispatchTick(){
        List<TickListener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<TickListener>(listeners);
        }
        for (int i=0;i<snapshot.size();i++)
            snapshot.get(i).onTimerTick();
    }
}
