/*
 * Runs a background Android service whose lifecycle callbacks hand work to JCoreInterface and
 * cn.jiguang helpers. Both onCreate and onStartCommand call JCoreInterface.init first and stop
 * early when it returns false. onCreate builds the binder that onBind returns, so until onCreate
 * gets past init, onBind returns null. onStartCommand forwards an intent's action and extras to
 * cn.jiguang.b.d.m only when both are present. Every string passed to the d calls comes from the z
 * table built in the static block.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.b.b.e;
import cn.jiguang.b.b.g;
import cn.jiguang.c.d;
import cn.jiguang.e.m;
import cn.jiguang.e.n;

public class PushService extends Service {
    /**
     * Id of the thread that ran onCreate past init; stays 0 if init returned false.
     */
    private long b_3;
    /**
     * Binder returned by onBind; null until onCreate gets past init.
     */
    private cn.jiguang.android.b a = null;

    @Override
    public IBinder onBind(Intent intent) {
        d.c(z[1], z[15]);
        cn.jiguang.b.b.b.a(this);
        return this.a;
    }

    @Override
    public void onCreate() {
        d.e(z[1], z[0]);
        d.a(z[1], z[5] + Thread.currentThread().getId());
        // Created before init, but its a call at the end runs only when onCreate reaches that
        // point.
        m tracker = new m();
        if (!JCoreInterface.init(this, false)) {
            d.h(z[1], z[3]);
            return;
        }
        cn.jiguang.b.b.b.a(this);
        this.b_3 = Thread.currentThread().getId();
        this.a = new cn.jiguang.e.a.a_2();
        cn.jiguang.e.a_2.l(getApplicationContext());
        e.a().a((Context) this);
        e.a().a(this);
        // Catching OutOfMemoryError lets onCreate still reach the tracker call and super.onCreate.
        try {
            n.a(getApplicationContext(), 0L);
        } catch (OutOfMemoryError error) {
            d.g(z[1], z[4]);
        }
        tracker.a(z[1], z[2]);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        d.c(z[1], z[6] + Process.myPid());
        e instance = e.a();
        getApplicationContext();
        instance.c();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        d.d(z[1], z[8] + intent + z[13] + cn.jiguang.b.a_2.c_3 + z[12] + g.a.get());
        cn.jiguang.b.b.b.a(this);
        if (!JCoreInterface.init(this, false)) {
            d.h(z[1], z[11]);
            // Returns 1, the value of Service.START_STICKY, on every path, so the system may
            // restart the service after killing it.
            return 1;
        }
        try {
            String action = null;
            Bundle extras = null;
            if (intent != null) {
                // If getAction succeeds but getExtras throws, action keeps its value and extras
                // stays null, so the dispatch below is skipped.
                try {
                    action = intent.getAction();
                    extras = intent.getExtras();
                } catch (Throwable th2) {
                    d.i(z[1], z[9] + th2);
                }
            }
            if (extras != null) {
                d.a(z[1], z[10] + extras.toString());
            }
            if (!(action == null || extras == null)) {
                cn.jiguang.b.d.m.a().a(this, action, extras);
            }
            return 1;
        } catch (Throwable th) {
            d.h(z[1], z[7] + th.getMessage());
            return 1;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        d.i(z[1], z[14]);
        return super.onUnbind(intent);
    }

    /**
     * Sixteen strings filled once by the static block; every d call and the tracker.a call here
     * pass z[1] as the first argument.
     */
    private static final String[] z;

    // Decodes the obfuscated strings with a repeating five-value XOR key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[16];
        for (int index = 0; index < encoded.length; index++) {
            char[] charArray = encoded[index].toCharArray();
            int length = charArray.length;
            int position = 0;
            do {
                char c;
                switch (position % 5) {
                    case 0:
                        c = 27;
                        break;
                    case 1:
                        c = 19;
                        break;
                    case 2:
                        c = '+';
                        break;
                    case 3:
                        c = ' ';
                        break;
                    default:
                        c = '7';
                        break;
                }
                charArray[position] = (char) (charArray[position] ^ c);
                position++;
            } while (position < length);
            decoded[index] = new String(charArray).intern();
        }
        z = decoded;
    }
}
