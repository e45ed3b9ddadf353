/*
 * Shows short toasts from either a text or a string resource id.
 */
package com.raldenex.ryfitthermometer.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 弹出消息提示
	 *
	 * @param context
	 * @param msg
	 *            提示内容
	 */
	public static void show(Context context, CharSequence msg) {
		// LENGTH_SHORT is used for every message.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出消息提示
	 *
	 * @param context
	 * @param MessageId
	 *            提示资源ID
	 */
	public static void show(Context context, int MessageId) {
		Toast.makeText(context, MessageId, Toast.LENGTH_SHORT).show();
	}
}
