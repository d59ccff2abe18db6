/*
 * Static Android helpers for intents, files and text fields. The collect methods walk a directory
 * tree depth-first and turn each matching file into a FileInfoEntity through createFileInfo. They
 * append to lists that the caller owns. The camera intent, the file-viewing intents and
 * setFileIntentData all build their Uris through getFileUri, which switches between a FileProvider
 * content Uri and a plain file Uri by SDK level. The other methods wrap startActivity calls with
 * null guards, a permission check or an installed-package check, and format numbers and text.
 */
package com.galsavan.cloud.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Selection;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.entity.FileInfoEntity;
import com.galsavan.cloud.evidence.PhotographPreview;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public final class CommonUtils {

    /**
     * Shared formatter with pattern 0.00, which always gives two decimal places: 3.14159 gives
     * "3.14" and 2 gives "2.00".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数，不足的补0

    /**
     * 说明：只有key和value都不为null的情况下才加入到intent中
     *
     * @param intent
     * @param key
     * @param value
     */
    public static void putExtraIfNotNull(Intent intent, String key, String value) {
        // A null key or value leaves the intent unchanged, so the receiver finds no entry rather
        // than a null string.
        if (value == null || key == null) {
            return;
        }
        intent.putExtra(key, value);
    }

    /**
     * 说明：处理集合的size返回。<br/>
     *
     * @param c 集合
     * @return size，如果集合为null，返回0
     */
    public static int sizeOf(List<?> c) {
        return c == null ? 0 : c.size();
    }

    /**
     * 去应用宝下载页
     *
     * @param activity
     */
    public static void openAppStore(final BaseActivity2 activity) {
        // Goes through openUrl, so a null activity makes this a no-op.
        openUrl(activity, "http://a.app.qq.com/o/simple.jsp?pkgname=com.enotary.cloud");
    }

    /**
     * 打开一个URL
     *
     * @param activity
     */
    public static void openUrl(final BaseActivity2 activity, String vurl) {
        if (activity == null || vurl == null) {
            return;
        }
        // Uri.parse does not validate the text. startActivity throws ActivityNotFoundException if
        // no installed app handles the ACTION_VIEW for that Uri.
        Uri uri = Uri.parse(vurl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * 添加文件到指定列表中
     */
    public static void collectFilesByType(String path, Context context, List<FileInfoEntity> imageList
            , List<FileInfoEntity> docList, List<FileInfoEntity> txtList, List<FileInfoEntity> pdfList) {
        // Appends to the lists and never clears them, so calling twice on the same path adds every
        // file twice; unlike collectAllFiles, there is no contains check.
        if (path == null) {
            return;
        }
        File file = new File(path);

        // listFiles returns null when path is not a directory or cannot be read, which silently
        // ends this level of the walk.
        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                if (f == null || !f.exists()) {
                    continue;
                }

                if (f.isDirectory()) {// 如果是目录
                    collectFilesByType(f.getAbsolutePath(), context, imageList, docList
                            , txtList, pdfList);
                } else {
                    String name = f.getName();
                    // Extension matching is case-sensitive, so "a.JPG" is skipped; only pdf also
                    // accepts an upper-case form. Because of the else-if chain, a file lands in at
                    // most one list.
                    if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".jpeg")) {
                        imageList.add(createFileInfo(context, f));
                    } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
                        docList.add(createFileInfo(context, f));
                    } else if (name.endsWith(".txt")) {
                        txtList.add(createFileInfo(context, f));
                    } else if (name.endsWith(".pdf") || name.endsWith(".PDF")) {
                        pdfList.add(createFileInfo(context, f));
                    }
                }
            }
        }
    }


    /**
     * @param path    路径
     * @param context
     * @param allList 所有文件（调用时传入一个空list即可）
     */
    public static void collectAllFiles(String path, Context context, List<FileInfoEntity> allList) {
        // Same recursive walk as collectFilesByType, but it keeps every regular file whatever its
        // extension.
        if (path == null) {
            return;
        }
        File file = new File(path);

        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                if (f == null || !f.exists()) {
                    continue;
                }

                if (f.isDirectory()) {// 如果是目录
                    collectAllFiles(f.getAbsolutePath(), context, allList);
                } else {
                    FileInfoEntity infoEntity = createFileInfo(context, f);
                    // Duplicates are dropped only as far as FileInfoEntity's equals recognises
                    // them. contains scans the whole list, so each addition costs time in
                    // proportion to the list size.
                    if (!allList.contains(infoEntity)) {
                        allList.add(infoEntity);
                    }
                }
            }
        }
    }

    /**
     * Same walk as collectAllFiles, filtered to jpg, png, bmp and jpeg; unlike collectFilesByType
     * it does not treat gif as an image.
     */
    public static void collectImages(String path, Context context, List<FileInfoEntity> allList) {
        if (path == null) {
            return;
        }
        File file = new File(path);

        File[] listFiles = file.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                if (f == null || !f.exists()) {
                    continue;
                }

                if (f.isDirectory()) {// 如果是目录
                    collectImages(f.getAbsolutePath(), context, allList);
                } else {
                    String name = f.getName();
                    if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".bmp") || name.endsWith(".jpeg")) {
                        FileInfoEntity infoEntity = createFileInfo(context, f);

                        if (!allList.contains(infoEntity)) {
                            allList.add(infoEntity);
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads the path, name, byte length and modification time from the file, and adds a
     * human-readable size from Formatter.formatFileSize in the context's locale. For a missing
     * file, length and lastModified are both 0.
     */
    public static FileInfoEntity createFileInfo(Context context, File f) {
        String path = f.getAbsolutePath();
        String name = f.getName();
        long filesize = f.length();
        long lastModified = f.lastModified();
        String size = Formatter.formatFileSize(context, filesize);
        return new FileInfoEntity(path, name, filesize, size, lastModified);
    }

    /**
     * 设置内容并移动光标到末尾
     *
     * @param value
     * @param eText
     * @return
     */
    public static boolean setTextAndMoveCursor(String value, EditText eText) {
        eText.setText(value);
        Editable etext = eText.getText();
        // A selection at the text length puts the caret after the last character, so typing
        // continues at the end.
        Selection.setSelection(etext, etext.length());
        return true;
    }


    /**
     * 格式化数字
     *
     * @param d
     * @return
     */

    public static String formatDecimal(double d) {
        return decimalFormat.format(d);
    }


    /**
     * 将文本转位int
     *
     * @param text
     * @return
     */
    public static Integer parseInteger(String text) {
        // Only ASCII digits pass, so "", "-1", "+1" and " 1" all return null. A digit string too
        // big for an int, such as "2147483648", also returns null.
        if (text == null || !text.matches("[0-9]+")) {
            return null;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }


    /**
     * @return 照片的路径信息
     */
    public static String takePhoto(Activity context, int requestCode) {
        // Returns the path the camera is told to write to, or null when the activity is null, the
        // folder is unavailable or no intent was built. The file exists only after the camera app
        // saves it, so the caller checks it in onActivityResult for requestCode.
        if (context == null) {
            return null;
        }
        // The name has one-second resolution (IMG + yyyyMMdd_HHmmss + .jpg), so two calls within
        // the same second produce the same path.
        String timestamp = DateUtils.formatCurrentTime("yyyyMMdd_HHmmss");
        String imageFileName = "IMG" + timestamp + ".jpg";// 照片命名
        String baseDir = StorageUtils.getSdCardPath();
        String picPath = baseDir + "/GZYInfoFile/pictures";
        // The folder is prepared before the intent is built, and the camera is started only when
        // both steps succeeded.
        final boolean folderExist = ensureDirectory(picPath);
        Intent intent = createCameraIntent(context, picPath, imageFileName);
        if (folderExist && intent != null) {
            context.startActivityForResult(intent, requestCode);
            return picPath + "/" + imageFileName;
        }
        return null;
    }

    /**
     * Returns true for a folder that exists or that mkdirs creates. Returns false for a null path,
     * when StorageUtils reports no mounted card, or when mkdirs fails.
     */
    private static boolean ensureDirectory(String picPath) {
        if (picPath == null) {
            return false;
        }

        if (StorageUtils.isSdCardMounted()) {
            File folder = new File(picPath);
            boolean success = true;
            if (!folder.exists()) {
                success = success && folder.mkdirs();
            }
            return success;
        } else {
            return false;
        }
    }

    private static Intent createCameraIntent(Activity context, String picPath, String imageFileName) {
        if (context == null) {
            return null;
        }
        Intent intent;
        // 优先使用系统自带相机
        boolean hasCamera = context.getPackageManager() != null && context.getPackageManager().getLaunchIntentForPackage("com.android.camera") != null;
        if (hasCamera) {
            intent = new Intent();
            intent.setPackage("com.android.camera");
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径，SD卡图片路径,实现拍照高清图片
            Uri uri = getFileUri(context, new File(picPath, imageFileName));
            // With EXTRA_OUTPUT set, the camera writes the full-size image to this Uri instead of
            // returning a small thumbnail in the result data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定照片保存路径，SD卡图片路径,实现拍照高清图片
            Uri uri = getFileUri(context, new File(picPath, imageFileName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        return intent;
    }

    /**
     * 拨打电话（没有拨号权限时提示）
     *
     * @param phoneNum 电话号码
     */
    public static void callPhone(String phoneNum, BaseActivity2 context, int requestCode) {
        if (context == null || phoneNum == null) {
            return;
        }
        Uri uri = Uri.parse("tel:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_CALL, uri);
        // ACTION_CALL dials without user confirmation, so it needs the CALL_PHONE runtime
        // permission. Without that permission only a toast is shown, and no permission request is
        // made here.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            DialogUtil.showToast(context, "拨号权限未开通");
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    private CommonUtils() {
    }

    /**
     * 说明：根据给定的包名，判断是否安装了该app。
     * 已经安装：启动他；没安装：提示到应用宝下载
     *
     * @param activity
     * @param pName    包名
     * @return true 打开了app;false代表提示到应用宝下载
     */
    public static boolean openAppIfInstalled(final Activity activity, final String pName) {
        PackageInfo packageInfo = null;

        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed. The
            // exception is printed, packageInfo stays null, and the download-dialog branch is
            // taken.
            packageInfo = activity.getPackageManager().getPackageInfo(pName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            // The method returns false as soon as the dialog is shown, before the user taps. The
            // store page opens only from the click handler.
            DialogUtil.showMessageDialog(activity
                    , "请下载“公证云”APP，进行更多操作！"
                    , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.enotary.cloud");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    });
            return false;
        } else {
            Log.d("tag", "已经安装");
            Intent intent1 = new Intent();
            //包名   包名+类名（全路径）
            intent1.setComponent(new ComponentName("com.enotary.cloud", "com.galsavan.cloud.act.SplashAct"));
            activity.startActivity(intent1);

            return true;
        }
    }

    /**
     * 说明：根据文件类型，打开对应的应用
     *
     * @param activity
     * @param fileType
     * @param fullPath
     */
    public static final void openFileByType(Activity activity, String fileType, String fullPath) {
        // A switch on a String throws NullPointerException when fileType is null, and codes not
        // listed do nothing. Codes 1, 5 and 11 share the image preview, 2 does nothing, and 9, 4,
        // 8 and 10000 send ACTION_VIEW with a Uri from getFileUri.
        switch (fileType) {
            case "1":
                PhotographPreview.openImage(activity, fullPath);
                break;
            case "5":
                PhotographPreview.openImage(activity, fullPath);
                break;
            case "11":
                PhotographPreview.openImage(activity, fullPath);
                break;
            case "2":
                // 文档打开,暂不提供服务
                break;
            case "9":
                //txt本地
                try {
                    // Only this case catches exceptions. For the other codes,
                    // ActivityNotFoundException or a FileProvider error reaches the caller.
                    Intent openTxt = new Intent();
                    openTxt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openTxt.setAction(Intent.ACTION_VIEW);
                    openTxt.setDataAndType(getFileUri(activity, new File(fullPath)), "text/plain");
                    // The read grant lets the receiving app open the content Uri that getFileUri
                    // returns from API 23 on.
                    openTxt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(openTxt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case "4":
//                本地音频文件
                Intent openAudio = new Intent();
                openAudio.setAction(android.content.Intent.ACTION_VIEW);
                openAudio.setDataAndType(getFileUri(activity, new File(fullPath)), "audio/x-wav");
                openAudio.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(openAudio);

                break;
            case "8":
                Intent openWeb = new Intent();
                openWeb.setAction(android.content.Intent.ACTION_VIEW);
                openWeb.setDataAndType(getFileUri(activity, new File(fullPath)), "audio/x-wav");
                openWeb.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(openWeb);
                break;
//                朗读音频
            case "10000":
                Intent openReadAudio = new Intent();
                openReadAudio.setAction(android.content.Intent.ACTION_VIEW);
                openReadAudio.setDataAndType(getFileUri(activity, new File(fullPath)), "audio/x-wav");
                openReadAudio.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(openReadAudio);

                break;

        }
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 23) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static void setFileIntentData(Context context, File file, Intent intent, String type) {
        Uri uri = getFileUri(context, file);

        // Data and type must be set before granting, because grantUriPermissions resolves handlers
        // from this same intent, and the query must see its final Uri and type.
        intent.setDataAndType(uri, type);

        grantUriPermissions(context, uri, intent);
    }

    //迭代目标应用，进行授权
    private static void grantUriPermissions(Context context, Uri uri, Intent intent) {
        // Grants read and write access on the Uri to each package that has an activity matching
        // the intent at MATCH_DEFAULT_ONLY. Below API 23 the Uri is a file Uri, and nothing is
        // granted.
        if (Build.VERSION.SDK_INT >= 23) {
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
    }

}
