/*
 * Receives an OkHttp response as a Callback and writes its body to disk. By default the body goes
 * into a temp file in the app's external cache dir, which is then moved to the target path. A 206
 * answer appends to the bytes already saved in the temp file, while other successful answers start
 * it afresh. Progress, completion and errors go to the empty onProgress, onComplete and onError
 * hooks, which a subclass overrides. onResponse stores the call and response that the write loop
 * and cancel() then use.
 */
package com.garsano.faluzhushou.general.utils;

import com.garsano.faluzhushou.App;
import com.jacky.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileDownloader implements Callback {
    // 目标文件
    private File targetFile;

    /**
     * Set only in onResponse, so before then cancel() has nothing to cancel. The write loop polls
     * its isCanceled flag to stop early.
     */
    private Call call;

    private okhttp3.Response response;

    /**
     * Opens the temp file in append mode, so after a 206 the new bytes follow the saved ones.
     * After any other answer the file was deleted first, so appending amounts to a fresh write.
     */
    private boolean resume = true;

    /**
     * When false, bytes go straight into targetFile and no move follows.
     */
    private boolean useTempFile = true;

    /**
     * A null target is rejected at once, because every path below is derived from it.
     */
    public FileDownloader(File targetFile) {
        if (targetFile == null) {
            throw new NullPointerException();
        }
        this.targetFile = targetFile;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    final public void onFailure(Call call, IOException e) {
        handleException(e);
    }

    /**
     * Logs the exception and passes only its message, which may be null, to onError.
     */
    private void handleException(Exception e) {
        Logger.error(e);
        onError(e.getMessage());
    }

    /**
     * A JSON content type is treated as a server error reply, and its text goes to onError. Any
     * other unsuccessful code fails, except 416. The response is closed in finally whatever branch
     * ran.
     */
    private void handleResponse() {
        try {
            okhttp3.ResponseBody body = response.body();
            MediaType mediaType = body.contentType();
            Logger.debug(mediaType);
            if (mediaType != null && "json".equals(mediaType.subtype())) {
                String postJson = body.string();
                Logger.debug(postJson);
                onError(postJson);
            } else if (!response.isSuccessful() && response.code() != 416) {
                onError("file down failure: " + response.code());
            } else {
                Logger.info("file start write....", targetFile.getPath());
                File tempFile = getTempFile();
                // Without a partial-content answer the body is the whole file, so old bytes go. A
                // 416 answer means the saved bytes already hold the whole file.
                if (response.code() != 206 && response.code() != 416) {
                    tempFile.delete();
                }
                // The expected size counts the saved bytes plus this body. With 400 bytes saved
                // and a 206 body of 600, totalSize is 1000. An unknown body length of -1 with an
                // empty temp file gives -1, which makes progress report 0.
                long totalSize = tempFile.length() + body.contentLength();
                Logger.info("temp file....", tempFile.getPath(), totalSize);
                int ret = writeStream(body.byteStream(), tempFile, totalSize);
                // 0 is a finished read and leads to the move or to completion, and 1 is a write
                // failure. 2, a cancelled call, reports nothing at all.
                if (ret == 0) {
                    // With useTempFile false, the short-circuit skips the move and completes
                    // directly.
                    if (useTempFile && !moveFile(tempFile, targetFile, false)) {
                        onError("file down failure");
                    } else {
                        onComplete();
                    }
                } else if (ret == 1) {
                    onError("file down failure");
                }
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            response.close();
        }
    }

    @Override
    final public void onResponse(Call call, Response response) throws IOException {
        // Both fields must be stored before handleResponse, which reads them.
        this.call = call;
        this.response = response;
        handleResponse();
    }

    /**
     * The temp name joins the target's name with the hash of its full path, so the same target
     * always maps to the same cache file. Targets with one name in different folders get different
     * temp files unless their path hashes collide.
     */
    private File getTempFile() {
        if (useTempFile) {
            String path = targetFile.getPath();
            return new File(App.getInstance().getExternalCacheDir(), targetFile.getName() + path.hashCode());
        } else {
            return targetFile;
        }
    }

    public File getTargetFile() {
        return targetFile;
    }

    /**
     * Size of the temp file, or of the target when useTempFile is false: the bytes saved so far.
     */
    public long getDownloadedLength() {
        return getTempFile().length();
    }

    /**
     * Copies the stream in 2048-byte chunks, flushing each chunk and reporting the percent of
     * totalSize plus the byte count. The cancel flag is checked before each read, and an exception
     * after a cancel also counts as a cancel. Both streams are closed in every case.
     */
    private int writeStream(InputStream is, File tempFile, long totalSize) {
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                Logger.error(e);
                return 1;
            }
        }
        byte[] buff = new byte[2048];
        long downloaded = tempFile.length();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(tempFile, resume);
            int read = 0;
            while ((!call.isCanceled()) && (read = is.read(buff)) != -1) {
                os.write(buff, 0, read);
                os.flush();
                downloaded += read;
                onProgress(totalSize <= 0 ? 0 : (int) (downloaded * 100 / totalSize), downloaded);
            }
            // read is -1 only when the stream ran out. Leaving the loop through a cancel keeps the
            // last count, which may be the starting 0.
            if (read == -1) {
                return 0;
            } else {
                return 2;
            }
        } catch (Exception e) {
            if (call.isCanceled()) {
                return 2;
            }
            Logger.error(e);
            Logger.info("temp file down finish", tempFile.getAbsolutePath());
            return 1;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    public void onProgress(int progress, long downloaded) {
    }

    public void onComplete() {
    }

    public void onError(String msg) {
    }

    /**
     * 安静的关闭流
     *
     * @param closeable 待关闭的IO流
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件的移动先尝试重命名，否则通过流拷贝（复制）；keepSource 为 false 时移动完成后原始（源）文件会被删除
     */
    private static boolean moveFile(File sourceFile, File destFile, boolean keepSource) {
        if (sourceFile == null || (!sourceFile.exists())) {
            return false;
        }

        if (destFile == null) {
            return false;
        }

        // copy when the source must be kept or a plain rename fails
        if (keepSource || (!sourceFile.renameTo(destFile))) {
            if (sourceFile.isFile()) {
                destFile.getParentFile().mkdirs();
                // The copy is accepted only if the destination ends up the same length as the
                // source; a 5 MB source copied in five 1 MB chunks must yield 5 MB.
                long expectedSize = sourceFile.length();
                FileInputStream fis = null;
                FileOutputStream fos = null;
                try {
                    fis = new FileInputStream(sourceFile);
                    fos = new FileOutputStream(destFile);
                    int len = -1;
                    byte[] buff = new byte[1024 * 1024];
                    while ((len = fis.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                        fos.flush();
                    }
                    long targetSize = destFile.length();
                    if (expectedSize != targetSize) {
                        return false;
                    }
                    if (!keepSource) {
                        sourceFile.delete();
                    }
                    return true;
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    closeQuietly(fis);
                    closeQuietly(fos);
                }
                return false;
            } else { // copy directory
                // A directory cannot merge into an existing file. Otherwise each child is moved in
                // recursively, and the first failure stops the walk, leaving earlier children
                // already moved.
                if (destFile.exists() && destFile.isFile()) {
                    return false;
                }
                File[] files = sourceFile.listFiles();
                for (File file : files) {
                    boolean copyRet = moveFile(file, new File(destFile, file.getName()), keepSource);
                    if (!copyRet) {
                        return false;
                    }
                }
                // it is time to delete dir;
                if (!keepSource) {
                    sourceFile.delete();
                }
                return true;
            }
        }
        // Reached only when the plain rename succeeded.
        return true;
    }

}
