/*
 * Downloads one URL to dir/fileName on a new thread and reports the result through
 * DownloadListener on the Handler's thread. download stores its arguments in fields that both the
 * worker Runnable and the Handler read, then starts the thread. The worker sets success and sends
 * an empty Message, and handleMessage passes the path and success to the listener. If the target
 * file already exists, it is reported as a success with no network access.
 */
package com.galsavan.cloud.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Title: FileDownloader</p>
 * Description:文件下载工具。在子线程中下载文件到本地目录，结束后通过Handler回调结果。
 * 使用方法：构造一个FileDownloader对象，调用它的download方法，提供下载文件的url、本地目录、文件名和回调。</br>
 * 例如：</br>
 * <code><pre>
 * FileDownloader fileDownloader = new FileDownloader();</br>
 * fileDownloader.download(url, dir, fileName, listener);			</br>
 * </pre>
 * </code>
 */
public class FileDownloader {
    private String url, dir, fileName;
    private DownloadListener listener;
    /**
     * Set by the worker thread before sendMessage and read in handleMessage.
     */
    private boolean success = false;

    /**
     * Each call overwrites url, dir, fileName and listener on this instance, so a second call
     * before the first finishes changes what the running worker and its callback see.
     */
    public void download(String url, String dir, String fileName, DownloadListener listener) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
        new Thread(task).start();
    }

    /**
     * 用线程来做耗时工作
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            File f = new File(dir + "/" + fileName);
            if (f.exists()) {
                //存在文件，直接通知成功！
                success = true;
            } else {
//			不存在文件，下载文件
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // The mkdirs result is ignored. If the folder still does not exist,
                    // createNewFile throws IOException, which takes the failure branch below.
                    new File(dir).mkdirs();
                    f.createNewFile();
                    URL url2 = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                    in = connection.getInputStream();
                    out = new FileOutputStream(f);
                    byte[] b = new byte[1024 * 1024];
                    int leng = 0;
                    while ((leng = in.read(b)) != -1) {
                        out.write(b, 0, leng);
                    }
                    out.flush();
                    success = true;
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    success = false;
                    f.delete();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e2) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //下载结束，发送消息
            Message message = new Message();
            handler.sendMessage(message);
        }
    };

    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that constructs
     * FileDownloader, so the listener runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            listener.onDownloadFinished(dir + "/" + fileName, success);
            super.handleMessage(msg);
        }

    };

    public interface DownloadListener {
        //        path,本地真实路径。
        void onDownloadFinished(String path, boolean downloadSuccess);

    }
}
