/*
 * Lists the current user's cached videos from the local database and lets each row be downloaded,
 * paused, played or deleted. bindItem works out each row's state from three sources: whether the
 * file exists in the download directory, a progress percentage stored in preferences under the
 * file name, and whether a DownloadTask for that name is in downloadTasks. It records the result
 * in itemStates for toggleDownload to act on. DownloadTask saves progress and removes itself when
 * it ends, while ProgressThread redraws the list every half second until downloadTasks is empty.
 */
package com.garsano.faluzhushou.section.self;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.permission.helper.PermissionCallback;
import com.permission.helper.PermissionHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jacky.log.Logger;
import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.utils.FileDownloader;
import com.garsano.faluzhushou.general.utils.HttpUtils;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.widget.CustomView;
import com.garsano.faluzhushou.section.VideoActivity;
import com.garsano.faluzhushou.section.entity.LocalVideoBean;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频缓存
 */
public class VideoCacheActivity extends BaseActivityNoSwipe {

    RecyclerView recyclerView;
    VideoCacheAdapter adapter;
    CustomView emptyView;
    /**
     * Running downloads keyed by local file name. It is a synchronized map because it is reached
     * from the UI, from download callbacks and from ProgressThread; toggleDownload and
     * ProgressThread also lock on it to start and stop the thread.
     */
    Map<String, DownloadTask> downloadTasks;
    /**
     * Row state by adapter position: 1 not started, 2 file present, 3 downloading, 4 paused.
     * bindItem fills it and toggleDownload changes it; a position not yet bound reads as 0, which
     * toggleDownload ignores.
     */
    SparseArray<Integer> itemStates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_cache_activity);
        initViews();
        // Listing the cache needs storage access; without it a request with code 1 is made and
        // loadCache runs from onGranted.
        if(PermissionHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            loadCache();
        }else {
            PermissionHelper.withActivity(this).requestCode(1).permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).request();
        }
    }

    @Override
    public void onRequestPermissionsResult(int paramInt, String[] permissions, int[] ary) {
        super.onRequestPermissionsResult(paramInt, permissions, ary);
        // Any denial shows a toast and closes the screen.
        PermissionHelper.onRequestPermissionsResult(paramInt, permissions, ary, new PermissionCallback() {
            @Override
            public void onGranted(int paramInt, List<String> paramList) {
                if (paramInt == 1) {
                    loadCache();
                }
            }

            @Override
            public void onDenied(int paramInt, List<String> paramList) {
                showToast("当前权限请求失败");
                finish();
            }
        });
    }

    private void initViews() {
        emptyView= (CustomView) findViewById(R.id.data_error);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new VideoCacheAdapter(this));
        TextView titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("我的缓存");
    }

    /**
     * Creates the task map and the state array before setting the items, because binding rows
     * reads both. Rows are the LocalVideoBean records whose userId matches the stored
     * "account_id".
     */
    private void loadCache() {
        downloadTasks = Collections.synchronizedMap(new HashMap<>());
        itemStates = new SparseArray<>();
        String userId = SharedPreferencesUtil.getString3(this, "account_id");
        List data =  App.getDatabase().query(LocalVideoBean.class, "userId=?", new String[]{userId});
        adapter.setItems(data);
        emptyView.setEmptyText("没有缓存数据");
        emptyView.setLoadState(2);
        updateEmptyView();
    }

    private void updateEmptyView() {
        emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The image URI goes through ApiConfig.resolveUrl, then the image is center-cropped and its
     * corners rounded by the given radius; default_error is shown if loading fails.
     */
    private void loadImage(Context context, String uri, ImageView view, int radius){
        RequestOptions options = new RequestOptions();
        options.transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(radius)))
                .error(R.drawable.default_error);
        Glide.with(context).load(ApiConfig.resolveUrl(uri)).apply(options).into(view);
    }

    @Override
    public void onBackPressed() {
        // With nothing downloading the screen closes normally; otherwise the user is asked first.
        if (downloadTasks.isEmpty()) {
            super.onBackPressed();
        } else {
            DialogHelper dialog = new DialogHelper(this);
            dialog.showWarnDialog("当前还有视频在下载，是否退出？",
                    "结束下载", "继续下载", new DialogHelper.ConfirmCallback() {
                        // onConfirm does nothing, leaving the downloads and the screen as they
                        // are; onCancel stops the progress thread, cancels every running task,
                        // empties the map and closes.
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            if (progressThread != null) {
                                progressThread.cancel();
                            }
                            // Iterating over a synchronizedMap's values needs the map's own lock,
                            // otherwise a removal from a download callback could break the loop.
                            synchronized (downloadTasks) {
                                for (FileDownloader task : downloadTasks.values()) {
                                    task.cancel();
                                }
                                downloadTasks.clear();
                            }
                            finish();
                        }
                    }).show();
        }
    }


    /**
     * Adapter over LocalVideoBean rows that also acts as the click listener for each row's content
     * and delete views, reading the position stored in each view's tag.
     */
    private class VideoCacheAdapter extends CommonRecyclerAdapter<LocalVideoBean> implements View.OnClickListener {

        File downloadDir;
        LayoutInflater inflater;

        public VideoCacheAdapter(Context context) {
            super(context, null);
            inflater = getLayoutInflater();
            // Downloaded files live in a directory, named by the xmfczc_video_sdcard string, under
            // external storage; bindItem, the delete action and toggleDownload all build file
            // paths here with getLocalName().
            downloadDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.xmfczc_video_sdcard));
        }

        protected void bindItem(RecyclerViewHolder2 viewHolder2, final LocalVideoBean item, final int position) {
            ProgressBar downloadButton = (ProgressBar) viewHolder2.findView(R.id.progress_bar);
            TextView progressStatus = (TextView) viewHolder2.findView(R.id.progress_status);
            TextView progressValue = (TextView) viewHolder2.findView(R.id.progress_value);
            TextView videoStatus = (TextView) viewHolder2.findView(R.id.video_status);
            View deleteView = viewHolder2.findView(R.id.tv_delete);
            // The tag is set on every bind, so a recycled view reports its current position when
            // clicked.
            deleteView.setTag(position);
            deleteView.setOnClickListener(this);

            View contentView = viewHolder2.findView(R.id.frag_main);
            contentView.setTag(position);
            contentView.setOnClickListener(this);

            viewHolder2.setText2(R.id.time, DateUtils.formatDateTime(item.time));
            viewHolder2.setText2(R.id.title_name, item.title);

            //图片
            ImageView iconView = (ImageView) viewHolder2.findView(R.id.iv_logo);
            loadImage(VideoCacheActivity.this, item.img, iconView, 5);

            // An existing file wins as state 2. Otherwise a stored progress of -1 (no key) means
            // never started, state 1; any stored value means started, and the row is downloading
            // (3) if a task for that name is running, else paused (4). Example: a stored 40 with
            // no task shows 40% and 已暂停.
            File file = new File(downloadDir, item.getLocalName());
            if (file.exists()) {
                downloadButton.setVisibility(View.GONE);
                progressStatus.setVisibility(View.GONE);
                progressValue.setVisibility(View.GONE);
                videoStatus.setVisibility(View.VISIBLE);
                itemStates.put(position, 2);
            } else {
                videoStatus.setVisibility(View.GONE);
                int progress = SharedPreferencesUtil.getInt4(self(), file.getName(), -1);
                if(progress == -1){
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.setProgress(0);
                    progressStatus.setVisibility(View.VISIBLE);
                    progressStatus.setText("点击下载");
                    progressValue.setVisibility(View.VISIBLE);
                    progressValue.setText("0%");
                    itemStates.put(position, 1);
                }else {
                    downloadButton.setProgress(progress);
                    progressValue.setText(progress + "%");
                    if (downloadTasks.containsKey(file.getName())) {
                        progressStatus.setText("正在下载");
                        itemStates.put(position, 3);
                    } else {
                        progressStatus.setText("已暂停");
                        itemStates.put(position, 4);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder(viewGroup, i);
        }

        public RecyclerViewHolder2 createItemViewHolder(ViewGroup viewGroup, int i) {
            View v = inflater.inflate(R.layout.video_cache_item, viewGroup, false);
            return new RecyclerViewHolder2(v);
        }

        @Override
        public void onClick(View view) {
            // A view without a tag has not been bound and is ignored.
            Object temp = view.getTag();
            if(temp == null) return;
            final int position = (int) temp;
            int id = view.getId();
            if (id == R.id.frag_main) {
                toggleDownload(getItem(position), position);
            } else if (id == R.id.tv_delete) {
                DialogHelper helper = new DialogHelper(self());
                helper.showWarnDialog("确定删除该视频缓存？", "确定", "取消", new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {
                        // Deletion cancels any running download for the file, deletes the file and
                        // its progress key, removes the database row by id and the list item, then
                        // refreshes. position is the one captured when the dialog opened.
                        LocalVideoBean bean = getItem(position);
                        File file = new File(downloadDir, bean.getLocalName());
                        FileDownloader pending = downloadTasks.remove(file.getName());
                        if (pending != null) {
                            pending.cancel();
                        }
                        file.delete();
                        SharedPreferencesUtil.remove(self(), bean.getLocalName());
                        App.getDatabase().delete(LocalVideoBean.class, new String[]{String.valueOf(bean.getId())});
                        adapter.items.remove(position);
                        // Rebinding every row refills itemStates for the shifted positions.
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                }).show();
            }
        }

        /**
         * States 1 and 4 start a new DownloadTask and state 2 plays the local file. State 3
         * cancels the task and marks the row paused, keeping the stored progress so the row shows
         * 已暂停.
         */
        private void toggleDownload(LocalVideoBean video, int position) {
            int state = itemStates.get(position, 0);
            final File file = new File(adapter.downloadDir, video.getLocalName());
            switch (state) {
                case 1:
                case 4: {//未开始或已暂停
                    Logger.d(file.getName(), video.getVideo());
                    DownloadTask task = new DownloadTask(file);
                    // The task goes into the map before the download starts, so the next redraw
                    // shows the row as downloading and ProgressThread finds the map non-empty.
                    downloadTasks.put(file.getName(), task);
                    HttpUtils.download("video/download", video.getVideo(), task);
                    itemStates.put(position, 3);
                    // The thread is checked under the map lock, the same lock ProgressThread holds
                    // when it clears progressThread after finding the map empty. A new download
                    // therefore either keeps the old thread running or starts a fresh one.
                    synchronized (downloadTasks) {
                        if (progressThread == null) {
                            progressThread = new ProgressThread();
                            progressThread.start();
                        }
                    }
                }
                break;
                case 2: {//已下载
                    VideoActivity.start(self(), file.getAbsolutePath(), video.title);
                }
                break;
                case 3: {//下载中
                    FileDownloader downloader = downloadTasks.get(file.getName());
                    if (downloader != null) {
                        downloader.cancel();
                    }
                    downloadTasks.remove(file.getName());
                    itemStates.put(position, 4);
                }
                break;
            }
        }
    }


    /**
     * Download callback for one file: it stores the progress percentage under the file name and,
     * on completion or error, removes both the task and the stored progress.
     */
    private class DownloadTask extends FileDownloader {

        public DownloadTask(File file) {
            super(file);
        }

        @Override
        public void onComplete() {
            handleResponse();
        }

        @Override
        public void onError(String message) {
            handleResponse();
            // With the progress key removed, the row falls back to 点击下载 (state 1) on the next bind
            // unless the file exists.
            runOnUiThread(() -> showMessage(message));
        }

        private void showMessage(String msg) {
            ToastUtils.showToast(self(), msg);
        }

        private synchronized void handleResponse() {
            String fileName = getTargetFile().getName();
            downloadTasks.remove(fileName);
            SharedPreferencesUtil.remove(self(), fileName);
        }

        @Override
        public void onProgress(int progress, long fileSize) {
            SharedPreferencesUtil.putInt(self(), getTargetFile().getName(), progress);
        }
    }

    /**
     * Polling thread that posts notifyDataSetChanged to the UI thread every 500 ms, so rows rebind
     * with fresh progress from preferences. It ends itself once downloadTasks is empty; cancel
     * only clears the running flag, which takes effect after the current sleep.
     */
    private class ProgressThread extends Thread {

        boolean running = false;

        Runnable notifyRunnable = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };

        @Override
        public void run() {
            while (running) {
                sleepQuietly(500);
                runOnUiThread(notifyRunnable);
                synchronized (downloadTasks) {
                    if (downloadTasks.isEmpty()) {
                        // Clearing progressThread under the lock lets the next toggleDownload
                        // start a new thread.
                        running = false;
                        progressThread = null;
                    }
                }
            }
        }

        private void sleepQuietly(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
            }
        }

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        public void cancel() {
            running = false;
        }
    }

    /**
     * The current ProgressThread, or null when none is running; toggleDownload sets it and the
     * thread clears it itself.
     */
    ProgressThread progressThread;

}
