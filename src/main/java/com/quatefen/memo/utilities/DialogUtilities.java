/*
 * Shows SweetAlert dialogs and keeps at most one of them in a static field. Each show method first
 * dismisses any dialog already held, then builds, stores and shows a new one. Most confirm and
 * cancel handlers clear the field through dismissDialog. Several handlers cast the context to
 * Activity to finish it or set its result, so callers of those methods must pass an Activity.
 */
package com.quatefen.memo.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.quatefen.memo.activity.MyApplication;

public class DialogUtilities {
    /**
     * The one dialog currently held, or null when none is. Every show method replaces it, so
     * opening a new dialog closes the previous one.
     */
    private static SweetAlertDialog dialog = null;

    /**
     * Returns the dialog so the caller can change it later. It stays held until dismissDialog or
     * another show call replaces it.
     */
    public static SweetAlertDialog showProgressDialog(Context context,
            String text) {
        if (dialog != null)
            dismissDialog();
        dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(text);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing when no dialog is held. Clearing the field after the animated dismiss stops
     * later show calls from dismissing the same dialog again.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismissWithAnimation();
            dialog = null;
        }
    }

	/**
	 * Has only a confirm button, with no cancel. Confirming closes the dialog, sets result code 10
	 * on the Activity and finishes it, so the context must be an Activity.
	 */
	public static void showSucessDialog(final Context context, final String text) {
		if (dialog != null)
			dismissDialog();
		dialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(text)
				.setConfirmText("确定")
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								dismissDialog();
								((Activity) context).setResult(10);
								((Activity) context).finish();
							}
						});
		dialog.show();
	}

	/**
	 * When isNeedGoOut is true, confirm also finishes the Activity and a cancel button is added
	 * that only closes the dialog. When it is false there is one button, and it just closes the
	 * dialog.
	 */
	public static SweetAlertDialog showErrorDialog(final Context context, final String text,
			final boolean isNeedGoOut) {
		if (dialog != null)
			dismissDialog();
		dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(text)
				.setConfirmText("确定")
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								dismissDialog();
								if (isNeedGoOut)
									((Activity) context).finish();
							}
						});
		// The cancel button exists only in the leave-the-screen case, so the user can stay.
		if (isNeedGoOut)
			dialog.setCancelText("取消").setCancelClickListener(
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							dismissDialog();
						}
					});
		dialog.show();
		return dialog;
	}

	/**
	 * Confirming discards an unsaved record: it closes the dialog, finishes the Activity when
	 * isNeedGoOut is true, then deletes the files at path and littlepath.
	 */
	public static void showCancelRecordDialog(final Context context,
			final String path, final String littlepath, final boolean isNeedGoOut) {
		if (dialog != null)
			dismissDialog();
		dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("你确定放弃添加")
				.setConfirmText("确定")
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								dismissDialog();
								if (isNeedGoOut)
									((Activity) context).finish();
								// path goes through isEmpty directly, so it must be non-null;
								// littlepath goes through TextUtils.isEmpty, so it may be null or
								// empty.
								if (!path.isEmpty()) {
									FileUtil.deletePhoto(path);
								}
								if (!TextUtils.isEmpty(littlepath)) {
									FileUtil.deletePhoto(littlepath);
								}
							}
						});
		if (isNeedGoOut)
			dialog.setCancelText("取消").setCancelClickListener(
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							dismissDialog();
						}
					});
		dialog.show();
	}

	/**
	 * Confirm starts a new Activity of the same class as activity, using only its class and not
	 * the instance. It then finishes the calling Activity and the main activity held by
	 * MyApplication.
	 */
	public static void showIntentDialog(final Context context,
			final String text, final Activity activity) {
		if (dialog != null)
			dismissDialog();
		dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(text)
				.setConfirmText("确定")
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								dismissDialog();
								Intent intent = new Intent();
								intent.setClass(context, activity.getClass());
								context.startActivity(intent);
								((Activity) context).finish();
								MyApplication.getMainActivity().finish();
							}
						}).setCancelText("取消")
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								dismissDialog();
							}
						});

		dialog.show();
	}

	/**
	 * Confirm opens the wireless settings screen and leaves this dialog showing and held. Cancel
	 * finishes the Activity and then dismisses the dialog.
	 */
	public static void showIntentDialog(final Context context, final String text) {
		if (dialog != null)
			dismissDialog();
		dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(text)
				.setConfirmText("确定")
				.setConfirmClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								// 跳转到设置界面
								Intent callGPSSettingIntent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								context.startActivity(callGPSSettingIntent);
							}
						}).setCancelText("退出")
				.setCancelClickListener(
						new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								((Activity) context).finish();
								dismissDialog();
							}
						});
		dialog.show();
	}
}
