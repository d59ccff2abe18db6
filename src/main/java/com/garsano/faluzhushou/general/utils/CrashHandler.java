/*
 * Installs this object as the process-wide default handler for uncaught exceptions. When a
 * throwable reaches it, it gathers the app version and the static Build fields into a shared map.
 * If a resource flag allows it, it writes that map and the stack traces to a timestamped log file
 * on external storage, then waits three seconds and kills the process. init must run before any
 * crash, because it supplies the Context, the resource strings and the log directory that every
 * later step reads.
 */
package com.garsano.faluzhushou.general.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.garsano.faluzhushou.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 全局异常捕获类
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "GlobalExceptionHanlder";

	/** 异常标签 */
	public static String exceptionAction;

	/**
	 * Handler that was installed before init replaced it, kept so uncaughtException can pass the
	 * throwable on to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	/**
	 * Filled by collectDeviceInfo and read by saveCrashLog; collecting again overwrites the same
	 * keys rather than adding new entries.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	/**
	 * Produces only digits, hyphens and underscores, so the formatted time can go straight into a
	 * file name.
	 */
	@SuppressLint("SimpleDateFormat")
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
			Locale.getDefault());

	private static CrashHandler instance;

	/**
	 * Stays null until init runs; saveCrashLog appends the file name with no separator, so the
	 * directory resource must end with its own slash for the file to land inside it.
	 */
	private String logDirPath = null;

	/**
	 * Reads the current default handler before replacing it; if the two steps were swapped,
	 * defaultHandler would point back at this object.
	 */
	public void init(Context context) {

		// init resource
		this.context = context;
		//获得默认的异常捕获代理
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		//设置当前类为异常捕获代理类
		Thread.setDefaultUncaughtExceptionHandler(this);

		/**
		 * 异常标签
		 */
		exceptionAction = context.getString(R.string.global_exception_action);

		logDirPath = Environment.getExternalStorageDirectory()
				+ context.getString(R.string.global_exception_sdcard_dir);
	}

	/**
	 * Creates the shared instance on first call; init still has to be called on it before a crash
	 * occurs.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//如果异常没有被捕获，并且异常系统有默认的异常代理，则执行系统的代理
		if (!handleException(ex) && defaultHandler != null) {
			// handleException returns true on every path shown, so in practice control goes on to
			// the three-second wait and restartApp.
			defaultHandler.uncaughtException(thread, ex);
			return;
		} else {
			try {
				//让线程等待3秒
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// An interrupted wait is only logged, and the process is still killed afterwards.
				Log.e(TAG, "error : ", e);
			}
		}
		//结束进程
		restartApp();
	}

	/**
	 * 结束当前进程
	 */
	private void restartApp() {
		Intent intent = new Intent();
		intent.setAction(exceptionAction);
		// Kills the process by its own pid; System.exit(0) then ends the VM if execution continues
		// past the kill.
		Process.killProcess(Process.myPid());
		System.exit(0);
	}

	/**
	 * 查看是否有存储卡
	 */
	public static boolean isSdCardMounted() {
		// Returns true only for the exact MEDIA_MOUNTED state, so a read-only or absent card gives
		// false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 自定义异常的处理
	 *
	 * @param ex
	 * @return
	 */
	private boolean handleException(final Throwable ex) {
		// A null throwable counts as handled, so nothing is collected or written.
		if (ex == null) {
			return true;
		}

		// 启动一个带 Looper 的线程
		new Thread() {
			// Starts a background thread that prepares a Looper and loops indefinitely; nothing in
			// this class posts work to it.
			@Override
			public void run() {
				Looper.prepare();
				Looper.loop();
			}
		}.start();

		// 收集设备信息
		collectDeviceInfo(context);

		// Boolean.parseBoolean is true only for the text "true", ignoring case; any other resource
		// value skips writing the file.
		if (Boolean.parseBoolean(context.getString(R.string.global_exception_enable))) {
			// 保存错误报告文件
			saveCrashLog(ex);
		}

		return true;
	}

	/**
	 * 收集手机信息
	 *
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		// A missing versionName is stored as the text "null"; if the package lookup fails, only
		// the Build fields are recorded.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// Reads every declared field of Build by reflection with a null receiver; a non-static
		// field or a null value throws, is logged, and is skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}
	}

	/**
	 * 保存错误信息到文件中
	 *
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashLog(Throwable ex) {
		// The report holds one key=value line per map entry, then the top-level trace, then each
		// cause's trace in order along its getCause chain.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		// 循环着把所有的异常信息写入writer中
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		String result = writer.toString();
		sb.append(result);
		Log.e(TAG, result);

		// 保存文件到sdcard存储卡
		String fileName = null;

		FileOutputStream fos = null;
		try {
			// The name joins the app name, the formatted time and the epoch milliseconds; with a
			// timestamp of 12345 it ends in "-12345.log".
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			fileName = context.getString(R.string.app_name) + "-"
					+ time + "-" + timestamp + ".log";

			// If no card is mounted, no file is written but the computed name is still returned.
			if (isSdCardMounted()) {
				File dir = new File(logDirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fos = new FileOutputStream(logDirPath + fileName);
				fos.write(sb.toString().getBytes());
			}
		} catch (Exception e) {
			// Any failure while creating or writing the file makes the method return null.
			Log.e(TAG, "an error occured while writing file...", e);
			fileName = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, "an error occured while close file...", e);
				}
			}
		}

		return fileName;
	}
}
