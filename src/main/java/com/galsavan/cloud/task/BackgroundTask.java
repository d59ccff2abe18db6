/*
 * Runs a Worker's runInBackground in doInBackground and passes its return value to handleResult in
 * onPostExecute, then calls cancelTask. Progress goes from reportProgress through publishProgress
 * to onProgressUpdate and on to the optional ProgressListener. The worker and listener can be
 * given in a constructor or set later, but they must be present before those callbacks run.
 * Without a worker the result is null and nothing handles it.
 */
package com.galsavan.cloud.task;

import com.galsavan.cloud.base.BaseTask;

/**
 * <p>
 * 封装AsynTask常见的需求：在后台执行一个任务，执行成功后在UI线程中处理结果
 * </p>
 */
public final class BackgroundTask extends BaseTask {

    private Worker worker;
    private ProgressListener progressListener;

    public BackgroundTask() {
    }

    public BackgroundTask(Worker worker) {
        this.worker = worker;
    }

    public BackgroundTask(Worker worker, ProgressListener progressListener) {
        this.worker = worker;
        this.progressListener = progressListener;
    }

    public void setWorker(Worker worker) {
        this.worker = worker;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 在后台线程中执行某项任务
     *
     * @param params
     *            任务执行过程中需要的参数
     *
     * @return 任务执行的结果
     */
    @Override
    protected final Object doInBackground(Object... params) {
        Object result = null;
        if (worker != null) {
            // A missing worker gives a null result instead of an exception.
            result = worker.runInBackground(params);
        }
        return result;
    }

    /**
     * 任务执行过程中，向调用者报告进度
     *
     * @param progress
     *            当前的进度值
     */
    public final void reportProgress(int progress) {
        // Only forwards the value; it reaches the listener later through onProgressUpdate.
        publishProgress(progress);
    }

    /**
     * 任务执行完成之后，在UI线程中处理后台任务执行的结果。
     *
     * @param result
     *            任务执行完毕的结果。
     *
     */
    @Override
    protected final void onPostExecute(Object result) {
        if (worker != null) {
            worker.handleResult(result);
        }
        // Called after handleResult, so the worker sees the result before the task is cancelled.
        this.cancelTask();
    }

    /**
     * 在后台线程执行过程中，报告进度给调用者
     *
     * @param values
     *            当前的进度值
     */
    @Override
    protected final void onProgressUpdate(Object... values) {
        // Progress is dropped when no listener is set.
        if (progressListener == null) {
            return;
        }
        progressListener.onProgress(values);
    }

    /**
     * 任务的执行者
     */
    public static interface Worker {

        /**
         * 在UI线程之外执行任务
         *
         * @param params
         *            传递给任务执行者的参数
         *
         * @return 后台任务执行之后的返回值
         */
        public Object runInBackground(Object... params);

        /**
         * 在UI线程中处理后台任务执行的结果。
         *
         * @param result
         *            任务执行的返回结果。
         */
        public void handleResult(Object result);
    }

    /**
     * 进度监听器
     */
    public static interface ProgressListener {

        /**
         * 进度变更
         *
         * @param values
         *            当前的进度值
         */
        public void onProgress(Object... values);
    }
}
