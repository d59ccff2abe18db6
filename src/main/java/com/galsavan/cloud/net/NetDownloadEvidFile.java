/*
 * Downloads one evidence file over HttpURLConnection into a fixed folder on external storage and
 * reports the saved path or a failure message through IGetNetResult. The constructor runs the
 * whole flow at once: bindDownLoadEvid checks storage and network, asks for confirmation when not
 * on Wi-Fi, then starts an EvidDownloadTask under a loading dialog and schedules cancelTask after
 * DialogUtil.defaultDelayMs. The task writes the file in doInBackground, and onPostExecute toasts,
 * calls cancelTask and then calls onSuccess or onFailed.
 */
package com.galsavan.cloud.net;

import android.view.View;

import com.jacky.log.Logger;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.base.BaseTask;
import com.galsavan.cloud.util.Callback2;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.LogUtil;
import com.galsavan.cloud.util.NetworkUtil;
import com.galsavan.cloud.util.StorageUtils;
import com.galsavan.cloud.util.StringUtil;
import com.galsavan.cloud.util.UiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 证据文件下载
 */
public class NetDownloadEvidFile {

    private BaseActivity2 act;
    private String fileName;//文件名称
    private String downloadUrl;//下载地址
    private IGetNetResult getResult;
    /**
     * Built from the SD card root when the class loads. Both the task's target folder and the path
     * passed to onSuccess come from it.
     */
    public static final String EVIDENCE_DOWNLOAD_FILE_PATH = StorageUtils.getSdCardPath() + "/GZYInfoFile/download/evids";//证据文件保存路径

    public NetDownloadEvidFile(BaseActivity2 act, String url, String name, IGetNetResult result) {
        this.act = act;
        this.downloadUrl = url;
        this.fileName = name;
        this.getResult = result;
        bindDownLoadEvid();
    }

    private void showToast(String msg) {
        DialogUtil.showToast(act, msg);
    }


    /**
     * Each failed check shows a toast and calls onFailed before returning. Because of the order, a
     * missing SD card is reported ahead of a missing network.
     */
    private void bindDownLoadEvid() {
        if (!StorageUtils.isSdCardMounted()) {
            showToast("请检查SDcard!");
            getResult.onFailed("请检查SDcard!");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(act)) {
            showToast("请查看网络!");
            getResult.onFailed("请查看网络!");
            return;
        }
        // Off Wi-Fi, the listener below starts the download only once the user confirms the
        // message dialog.
        if (!NetworkUtil.isWifi(act)) {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EvidDownloadTask task = new EvidDownloadTask(act);
                    task.dialog = UiUtils.showLoadingDialog(act, "正在下载...", task);
                    task.execute(downloadUrl, EVIDENCE_DOWNLOAD_FILE_PATH, fileName);
                    // Schedules cancelTask after DialogUtil.defaultDelayMs whether or not the
                    // download has finished by then.
                    DialogUtil.runDelayed(DialogUtil.defaultDelayMs, new Callback2() {
                        @Override
                        public void onCallback() {
                            task.cancelTask();
                        }
                    });
                }
            };
            DialogUtil.showMessageDialog(act, "不在wifi下,下载需要流量,继续吗？", listener);
            return;
        }
        // On Wi-Fi the same steps run at once, without asking.
        final EvidDownloadTask task = new EvidDownloadTask(act);
        task.dialog = UiUtils.showLoadingDialog(act, "正在下载...", task);
        task.execute(downloadUrl, EVIDENCE_DOWNLOAD_FILE_PATH, fileName);
        DialogUtil.runDelayed(DialogUtil.defaultDelayMs, new Callback2() {
            @Override
            public void onCallback() {
                task.cancelTask();
            }
        });
    }

    /**
     * Receives url, folder and file name through execute, in that order, and returns an Integer
     * status that onPostExecute compares with SUCCESS_CODE.
     */
    private class EvidDownloadTask extends BaseTask {


        private static final int BUFFER_SIZE = 2048;
        /**
         * Only SUCCESS_CODE counts as success. The value 0 (a non-200 reply), -1 (an empty url)
         * and every error code below all lead to the same failure callback.
         */
        private static final int SUCCESS_CODE = 10000;
        private static final int MKDIR_FAILED = 10001;
        private static final int URL_ERROR = 10002;
        private static final int DOWNLOAD_ERROR = 10003;

        private BaseActivity2 activity;
        private String savePath;

        public EvidDownloadTask(BaseActivity2 activity) {
            this.activity = activity;
        }

        @Override
        protected Object doInBackground(Object... objects) {
            String url = (String) objects[0];
            String path = (String) objects[1];
            String name = (String) objects[2];
            // An empty url returns -1 before any folder or connection is touched.
            if (StringUtil.isEmpty(url))
                return -1;
            InputStream is = null;
            FileOutputStream os = null;

            int result;
            try {
                File folder = new File(path);
                // mkdirs also creates missing parent folders; a false result stops the task with
                // MKDIR_FAILED.
                if (!folder.exists()) {
                    boolean ok = folder.mkdirs();
                    if (!ok) {
                        return MKDIR_FAILED;
                    }
                }
                File resFile = new File(path + "/" + name);
                // Canonical paths resolve ".." and links. A name such as "../x.pdf" therefore
                // resolves outside the folder and is rejected with DOWNLOAD_ERROR before any
                // request is made.
                if (!resFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    return DOWNLOAD_ERROR;
                }
                // addToken appends the held token and then signs the query through addKey, so the
                // download carries the same signature parameters as other calls.
                url = TokenManager.getInstance().addToken(url);
                Logger.d("download", url);
                URL downUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) downUrl
                        .openConnection();
                // Only the connect timeout is set here; getResponseCode sends the request and
                // blocks until the reply arrives.
                conn.setConnectTimeout(12 * 1000);
                int resCode = conn.getResponseCode();
                // Only status 200 is written to disk. Any other status yields 0 and no output file
                // is opened.
                if (resCode == 200) {
                    is = conn.getInputStream();
                    savePath = path + "/" + name;
                    os = new FileOutputStream(resFile);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length;
                    // Copies in BUFFER_SIZE chunks until read returns -1 at the end of the stream.
                    while ((length = is.read(buffer)) != -1) {
                        os.write(buffer, 0, length);
                    }
                    result = SUCCESS_CODE;
                } else {
                    result = 0;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = URL_ERROR;
            } catch (Exception e) {
                LogUtil.log("证据文件下载", e.getMessage());
                result = DOWNLOAD_ERROR;
            } finally {
                // The two streams are closed in separate try blocks, so a failure closing one does
                // not skip the other.
                try {

                    if (os != null)
                        os.close();
                } catch (IOException e) {
                }
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object aResult) {
            // The cast relies on doInBackground returning an Integer, which each of its return
            // paths does.
            int result = (int) aResult;
            if (result == SUCCESS_CODE) {
                cancelMessage = "下载成功!";
                showToast(cancelMessage);
                cancelTask();
                // The reported path is rebuilt from the constant and fileName, which matches the
                // file the task wrote.
                getResult.onSuccess(EVIDENCE_DOWNLOAD_FILE_PATH + "/" + fileName);
            } else {
                cancelTask();
                getResult.onFailed(cancelMessage = "下载失败,请重试!");
            }


        }

        @Override
        public void onUserCancel() {

        }

    }
}
