/*
 * Static helpers for Android screens: starting activities, toasts and snackbars, custom-styled
 * dialogs built from resources looked up by name, freeing ImageView bitmaps, delayed callbacks, dp
 * conversion and saving bitmaps to files. The dialog builders share one pattern: inflate a layout,
 * fill in the title and message, and wrap each button so the caller's listener runs before the
 * dialog is cancelled. Each builder then shows the dialog and returns it. saveBitmap relies on
 * closeQuietly to release its stream.
 */
package com.galsavan.cloud.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 对话框工具类
 */
@SuppressWarnings("ALL")
public class DialogUtil {
	
	/**
	 * One Intent is reused by every startActivity(Activity, Class) call, and only its target class
	 * is replaced each time, so any extras, flags or action set on it earlier stay attached to
	 * later launches.
	 */
	private static Intent sharedIntent = null;
	private static Intent getSharedIntent(){
		if(sharedIntent == null){
			sharedIntent = new Intent();
		}
		return sharedIntent;
	}

	/***
	 * 根据另一个activity的class来跳转一个activity
	 * @param curActivity 当前activity
	 * @param subActivity   下一个点击后需要跳转的activity
	 * @return 是否成功
	 */
	public static boolean startActivity(final Activity curActivity, final Class<?> subActivity){
		if(curActivity == null){
			return false;
		}
		Intent intent = getSharedIntent();
		intent.setClass(curActivity,subActivity);
		curActivity.startActivity(intent);
		return true;
	}
	
	private DialogUtil() {
	}

	
	/***
	 * 启动新的activity
	 * @param curActivity	当前的Activity
	 * @param destIntent	需要启动的Activity的Intent
	 * @return boolean		是否成功
	 */
	public static boolean startActivity(final Activity curActivity, final Intent destIntent) {
		if ((curActivity == null) || (destIntent == null) 
				|| (destIntent.getClass() == null)) {
			return false;
		}
		curActivity.startActivity(destIntent);
		return true;
	}

	/**
	 * 提示消息
	 * 
	 * @param activity
	 *            android.app.Activity
	 * @param message
	 *            提示消息，相当简陋的一个Toast
	 */
	public static void showToast(Activity activity, String message) {
		// Nothing is shown for a message that StringUtil.isEmpty rejects, or for a null or
		// finishing activity.
		if(StringUtil.isEmpty(message)){
			return;
		}
		if (activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 提示消息窗口，有确定和取消两个按钮
	 * 
	 * @param activity
	 *            android.app.Activity
	 * @param msg
	 *            消息内容
	 * @param listener       确认监听器
	 */
	public static void showMessageDialog(Activity activity, String msg,
			View.OnClickListener listener) {
		// Two-button dialog with a fixed title whose cancel button only dismisses it; the
		// listener, if given, runs before the dialog closes.
		createTwoButtonDialog(activity, "提示", msg, listener, null);
	}

	/**
	 * 对话框，提示消息窗口_有两个按钮（确定、取消）
	 * @param activity	当前的Activity
	 * @param title	对话框的标题
	 * @param msg	消息内容
	 * @param okOnclickListener 确定点击后的回调
	 * @param cancleOnClickListener  取消点击后的回调
	 */
	public static Dialog createTwoButtonDialog(Activity activity, String title, String msg,
											   View.OnClickListener okOnclickListener,View.OnClickListener cancleOnClickListener) {

		if (activity == null){
			return null;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		// The layout, view ids and style are resolved by name at run time through ResourceUtils,
		// so the host app must ship a layout holding views named title, content, btnOk and
		// btnCancel, plus a MyCustomDialog style.
		View layout = inflater.inflate(ResourceUtils.getResId(activity,"gzysdk_dialog_common_layout","layout"), null);
		TextView titleTextView = (TextView) layout.findViewById(ResourceUtils.getResId(activity,"title","id"));
		TextView msgTextView = (TextView) layout.findViewById(ResourceUtils.getResId(activity,"content","id"));
		Button btnOk = (Button) layout.findViewById(ResourceUtils.getResId(activity,"btnOk","id"));
		Button btnCancel = (Button) layout.findViewById(ResourceUtils.getResId(activity,"btnCancel","id"));
		// 使确定和取消的按钮能响应按下的动作
		UiUtils.applyTouchBackground(btnOk);
		UiUtils.applyTouchBackground(btnCancel);
		// 更新文字信息
		titleTextView.setText(title);
		msgTextView.setText(msg);
		int styleId = ResourceUtils.getResId(activity,"MyCustomDialog","style");
		final Dialog dialog = new Dialog(activity, styleId);
		dialog.setContentView(layout);
		// Touching outside does not close the dialog, so it ends only through a button or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		// 未设置回调时取消对话框
		if (okOnclickListener == null) {
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			// The caller's listener receives the button itself, and cancel runs after the listener
			// returns; an exception thrown in the listener leaves the dialog open.
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okOnclickListener.onClick(btnOk);
					dialog.cancel();
				}
			});
		}
		if (cancleOnClickListener == null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOnClickListener.onClick(btnCancel);
					dialog.cancel();
				}
			});
		}
		dialog.show();
		return dialog;
	}
  
	/**
	 * 对话框，提示消息窗口_有两个按钮（确定、取消）
	 * @param activity	当前的Activity
	 * @param title	对话框的标题
	 * @param msg	消息内容
	 * @param okOnclickListener 确定点击后的回调
	 * @param cancleOnClickListener  取消点击后的回调
	 * @param okName	确定按钮的文字，为空时使用"确定"
	 * @param cancelName	取消按钮的文字，为空时使用"取消"
	 */
	public static Dialog createTwoButtonDialogWithLabels(Activity activity, String title, String msg,
														 View.OnClickListener okOnclickListener,View.OnClickListener cancleOnClickListener,String okName,String cancelName) {
		// Blank labels fall back to the default texts before the null-activity check. Apart from
		// relabelling both buttons, this builder matches createTwoButtonDialog.
		if(StringUtil.isEmpty(cancelName)){
			cancelName = "取消";
		}
		if(StringUtil.isEmpty(okName)){
			okName = "确定";
		}
		if (activity == null){
			return null;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(ResourceUtils.getResId(activity,"gzysdk_dialog_common_layout","layout"), null);
		
		TextView titleTextView = (TextView) layout.findViewById(ResourceUtils.getResId(activity,"title","id"));
		TextView msgTextView = (TextView) layout.findViewById(ResourceUtils.getResId(activity,"content","id"));
		Button btnOk = (Button) layout.findViewById(ResourceUtils.getResId(activity,"btnOk","id"));
		Button btnCancel = (Button) layout.findViewById(ResourceUtils.getResId(activity,"btnCancel","id"));
		btnOk.setText(okName);
		btnCancel.setText(cancelName);
		// 使确定和取消的按钮能响应按下的动作
		UiUtils.applyTouchBackground(btnOk);
		UiUtils.applyTouchBackground(btnCancel);

		// 更新文字信息
		titleTextView.setText(title);
		msgTextView.setText(msg);
		int styleId = ResourceUtils.getResId(activity,"MyCustomDialog","style");
		final Dialog dialog = new Dialog(activity, styleId);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		// 未设置回调时取消对话框
		if (okOnclickListener == null) {
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okOnclickListener.onClick(btnOk);
					dialog.cancel();
				}
			});
		}
		if (cancleOnClickListener == null) {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancleOnClickListener.onClick(btnCancel);
					dialog.cancel();
				}
			});
		}
		dialog.show();
		return dialog;
	}

	/**
	 * 对话框，提示消息窗口_只有一个按钮
	 * @param activity	当前的Activity
	 * @param title	对话框的标题
	 * @param msg	消息内容
	 * @param listener  按钮点击后的监听器
	 */
	public static Dialog createOneButtonDialog(Activity activity, String title, String msg,
			View.OnClickListener listener) {

		if (activity == null)
			return null;
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(ResourceUtils.getResId(activity,"gzysdk_dialog_common_only_one_button_layout","layout"),
				null);
		// Uses a separate one-button layout whose single button has the id btn; a null inflation
		// result returns null rather than failing later.
		if (layout == null) {
			return null;
		}
		// A null title becomes a default title and a null message becomes an empty string, so
		// setText always gets a value; empty strings are kept as given.
		if (title == null) {
			title = "提示";
		}
		if (msg == null) {
			msg = "";
		}
		TextView titleTextView = (TextView) layout.findViewById(ResourceUtils.getResId(activity,"title","id"));
		TextView msgTextView = (TextView) layout.findViewById(ResourceUtils.getResId(activity,"content","id"));
		// 更新文字信息
		titleTextView.setText(title);
		msgTextView.setText(msg);
		final Button btnOk = (Button) layout.findViewById(ResourceUtils.getResId(activity,"btn","id"));
		// 使确定和取消的按钮能响应按下的动作
		UiUtils.applyTouchBackground(btnOk);
		int styleId = ResourceUtils.getResId(activity,"MyCustomDialog","style");
		final Dialog dialog = new Dialog(activity, styleId);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is checked for null at click time, so without one the button simply
				// closes the dialog.
				if (listener != null) {
					listener.onClick(btnOk);
				}
				dialog.cancel();
			}
		});
		dialog.show();

		return dialog;
	}
  
	/**
	 * 释放ImageView占用的资源
	 */
	public static void recycleImage(ImageView imagView) {
		if (imagView == null) {
			return;
		}
		Drawable drawable = imagView.getDrawable();
		if (drawable == null) {
			return;
		}
		// Only BitmapDrawable contents are recycled; other drawables and empty views are left
		// untouched.
		if ((drawable instanceof BitmapDrawable) == false) {
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// The isRecycled check makes repeat calls do nothing. The ImageView keeps its drawable, so
		// it needs a new image before it is drawn again.
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
		}
	}

	public static int defaultDelayMs = 3000;

	/**
	 * 延时执行操作
	 * 
	 * @param delayMs
	 *            延时时间
	 * @param callback
	 *            回调
	 */
	public static void runDelayed(final int delayMs, final Callback2 callback) {
		if (callback == null) {
			return;
		}
		// Each call starts a new plain thread, so the callback runs off the main thread and must
		// post to it before touching views. A null callback starts no thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, the trace is printed and the callback still
					// fires, only early.
					Thread.sleep(delayMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (null != callback) {
					callback.onCallback();
				}
			}
		}).start();
	}

	/**
	 * dp转化为像素
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/***
	 * 保存img到本地
	 * @param file          保存到的文件
	 * @param img           被保存的图片
	 * @param comperssType  压缩的类型
	 * @param howMuchPercentQuality  压缩的百分比
	 * @return 是否成功
	 */
	public static boolean saveBitmap(File file, Bitmap img, Bitmap.CompressFormat comperssType, int howMuchPercentQuality) {
		// A null or recycled bitmap returns false before the file is opened, so no file is created
		// or truncated.
		if (img == null || img.isRecycled()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			img.compress(comperssType, howMuchPercentQuality, out);
			out.flush();
			// True is returned once the stream flushes. An IOException, including a missing
			// directory that makes the FileOutputStream constructor fail, prints its trace and
			// returns false.
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// The finally block closes the stream on both paths, and closeQuietly tolerates the
			// null left when the constructor threw.
			closeQuietly(out);
		}
	}

	/***
	 * 将可关闭的对象关闭
	 * @param closeable
	 */
	public static void closeQuietly(Closeable closeable) {
		if(closeable == null){
			return;
		}
		// Close errors are printed rather than rethrown, so this can be called from finally
		// blocks.
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void showSnackbarShort(@NonNull Activity activity, @NonNull CharSequence text){
		// Anchors the bar to the decor view of the activity's window; showSnackbarLong does the
		// same with the long duration.
		Snackbar.make(activity.getWindow().getDecorView(),text,Snackbar.LENGTH_SHORT).show();
	}

	public static void showSnackbarLong(@NonNull Activity activity, @NonNull CharSequence text){
		Snackbar.make(activity.getWindow().getDecorView(),text,Snackbar.LENGTH_LONG).show();
	}


	public static void showFragmentSnackbar(@NonNull Fragment fragment, @NonNull CharSequence text){
		// Uses the fragment's root view, which exists only between onCreateView and onDestroyView,
		// so calls outside that span have no view to anchor to.
		Snackbar.make(fragment.getView(),text,Snackbar.LENGTH_SHORT).show();
	}

}
