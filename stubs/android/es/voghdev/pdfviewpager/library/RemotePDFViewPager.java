/* Stand-in for pdfviewpager's RemotePDFViewPager (can't be had; kept under its callers' names): downloads the PDF with okhttp into the cache directory and reports to the listener on the main thread. */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import es.voghdev.pdfviewpager.library.b.a_2;
import es.voghdev.pdfviewpager.library.c.b;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the URL with OkHttp into the cache directory under the name b.a gives it, then reports
 * to the listener on the main thread: a progress call after every chunk (total is -1 when the
 * length is unknown), the saved path, or the exception.
 */
public class RemotePDFViewPager extends ViewPager {

    private Handler handler = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, final String url, final a_2.a_3 listener) {
        super(context);
        final File destination = new File(context.getCacheDir(), b.a(url));
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(listener, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    save(response, destination, listener);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(url, destination.getPath());
                        }
                    });
                } catch (IOException e) {
                    fail(listener, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(Response response, File destination, final a_2.a_3 listener) throws IOException {
        final int total = (int) response.body().contentLength();
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[8192];
            int count;
            int done = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                final int progress = done;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(progress, total);
                    }
                });
            }
        } finally {
            out.close();
        }
    }

    private void fail(final a_2.a_3 listener, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(e);
            }
        });
    }
}
