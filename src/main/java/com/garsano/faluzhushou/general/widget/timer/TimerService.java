/*
 * Android service that drives TickDispatcher. onCreate starts a java.util.Timer that calls
 * dispatchTick at once and then every 1000 ms on the timer's own background thread, and onDestroy
 * cancels it. START_STICKY asks the system to recreate the service if its process is killed, which
 * starts the timer again through onCreate.
 */
package com.garsano.faluzhushou.general.widget.timer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class TimerService extends Service {
	
	private Timer timer;
    private IBinder binder = new TimerBinder();
    MediaPlayer mediaPlayer =null;
     
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    public class TimerBinder extends Binder
    {
 
    }
    
    
    
    @Override
    public int onStartCommand ( Intent intent, int flags, int startId )
    {
        //如果service进程被kill掉，保留service的状态为开始状态，但不保留递送的intent对象。 随后系统会尝试重新创建service，
        // 由于服务状态为开始状态，所以创建服务后一定会调用onStartCommand(Intent,int,int)方法。如果在此期间没有任何启动命令被传递到service，那么参数Intent将为null。
        return START_STICKY;
    }
 
    @Override
    public void onStart(Intent intent,int startid){
 
    }
 
    @Override
    public void onCreate() {
        super.onCreate();
        startTimer();
    }
     
    void startTimer(){  
        // The null check keeps repeated calls from starting a second timer. Listeners run on the
        // Timer thread, not the main thread.
        if (timer == null){
            timer = new Timer(); 
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    TickDispatcher.getInstance().dispatchTick();
                }
            }, 0, 1000);
        }
    }
     
    public void stopTimer(){  
        if (timer != null){  
            timer.cancel();  
            // A cancelled Timer cannot be scheduled again, so the field is cleared to let
            // startTimer build a fresh one later.
            timer = null;  
        }  
    }
     
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
    
   
}
