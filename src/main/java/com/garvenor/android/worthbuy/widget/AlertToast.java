/*
 * Shows centered toasts with a custom layout whose text background marks success or failure. A
 * single static Toast is created on first use and reused for every later message, with its view,
 * gravity and duration reset on each show. The int-resource overloads hand the work to App.handler
 * when called from a thread other than the main one, while the String overloads and show(Context,
 * View) use the toast on the calling thread.
 */
package com.garvenor.android.worthbuy.widget;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenor.android.worthbuy.App;
import com.garvenor.android.worthbuy.R;

public class AlertToast {
	/**
	 * Built with whichever context is passed first and kept afterwards; later calls reuse it
	 * whatever context they pass.
	 */
	private static Toast toast = null;

	public static void show(final Context context, final int drawableId,
			final int textResId) {
		// On the main thread the toast is shown at once; from any other thread the same call is
		// posted to App.handler and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showToast(context, drawableId, textResId);
		} else {
			App.handler.post(new Runnable() {
				@Override
				public void run() {
					showToast(context, drawableId, textResId);
				}
			});
		}
	}

    public static void showSuccessToast(final Context context,
                                       final int textResId) {
        show(context, R.drawable.toast_success_background, textResId);
    }

    public static void showFailedToast(final Context context,
                                        final int textResId) {
        show(context, R.drawable.toast_failed_background, textResId);
    }

    public static void showSuccessToast(final Context context,
                                        final String msgText) {
        showToast(context, R.drawable.toast_success_background, msgText);
    }

    public static void showFailedToast(final Context context,
                                       final String msgText) {
        showToast(context, R.drawable.toast_failed_background, msgText);
    }
	private static void showToast(Context context, int drawableId, int textResId) {
		if (context != null) {
			View layout = LayoutInflater.from(context).inflate(
					R.layout.toast_alert, null);
			TextView title = (TextView) layout.findViewById(R.id.toast_text);
			// Ids of zero or less give empty text, so no lookup is made with an invalid resource
			// id.
			if (textResId > 0) {
				title.setText(textResId);
			} else {
				title.setText("");
			}
			title.setBackgroundResource(drawableId);
			if (toast == null) {
				toast = new Toast(context);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(1000);
			toast.setView(layout);
			toast.show();
		}
	}
    private static void showToast(Context context, int drawableId, String msgText) {
        if (context != null) {
            View layout = LayoutInflater.from(context).inflate(
                    R.layout.toast_alert, null);
            TextView title = (TextView) layout.findViewById(R.id.toast_text);
            title.setText(msgText);
            title.setBackgroundResource(drawableId);
            if (toast == null) {
                toast = new Toast(context);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(1000);
            toast.setView(layout);
            toast.show();
        }
    }

	/**
	 * Unlike showToast there is no null check on context here, and the caller supplies the whole
	 * view.
	 */
	public static void show(Context context, View contentView) {
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(1000);
		toast.setView(contentView);
		toast.show();
	}

}
