/*
 * Shows an update prompt, either at once or only after it has been requested a given number of
 * times, with the count kept in the app's private SharedPreferences. Showing is delayed 400 ms
 * through a Handler, and dismiss cancels a show that is still pending. Every button dismisses
 * first. Update then opens the store listing for this app's package, no stores a flag in
 * preferences, and later does nothing more.
 */
package designer.maker.quote.scopic.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import designer.maker.quote.scopic.R;

public class UpdateDialog implements OnClickListener {
	private Context context;
	private Dialog dialog;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs this dialog, and that thread must have one.
	 */
	private Handler handler;

	public UpdateDialog(Context context) {
		this.context = context;
		setupDialog();
	}

	private void markUpdateShown() {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean("update_new_version", true);
		editor.apply();
	}

	@SuppressWarnings("deprecation")
	private void setupDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View contentView = inflater.inflate(R.layout.dialog_update, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		handler = new Handler();

		contentView.findViewById(R.id.tvUpdate)
				.setOnClickListener(this);
		contentView.findViewById(R.id.tvNo)
				.setOnClickListener(this);
		contentView.findViewById(R.id.tvLater)
				.setOnClickListener(this);
	}

	/**
	 * Tries the store app's market link first and falls back to the web listing when no installed
	 * activity can handle it.
	 */
	private void openStore() {
		final String appPackageName = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}
	}

	public void dismiss() {
		// A show still waiting in its 400 ms delay is dropped too.
		handler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Each call stores count plus one, starting from 1. With time 3, the first call reads 1 and
	 * the second reads 2, and neither shows; the third reads 3 and shows. Every later call shows
	 * too, because nothing here resets the counter.
	 */
	public void showAfterCount(int time) {
		SharedPreferences prefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		int count = prefs.getInt("count_update_dialog", 1);
		editor.putInt("count_update_dialog", count + 1);
		editor.apply();
		if (count >= time) {
			showDialog();
		}
	}

	public void showDialog() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.show();
			}
		}, 400);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before acting on the button means the dialog is already gone when the store
		// opens.
		dismiss();
		switch (v.getId()) {
		case R.id.tvUpdate:
			openStore();
			break;
		case R.id.tvNo:
			markUpdateShown();
			break;
		}
	}
}
