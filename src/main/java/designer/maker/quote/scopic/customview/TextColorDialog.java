/*
 * Builds a dialog for editing a text sticker's color, opacity and shadow radius, starting from the
 * sticker's current values, with a live preview of the result. Touches on the color picker and
 * drags on the two seek bars update the working fields and the preview text. Nothing is written
 * back to the sticker here. Pressing done hands the three working values to the registered
 * OnColorSelectedListener and dismisses, while the close icon dismisses without reporting. The
 * dialog is fully built in the constructor, so setPreviewText, setPreviewTypeface and show can be
 * called right after construction.
 */
package designer.maker.quote.scopic.customview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.MainActivity;

public class TextColorDialog implements OnClickListener {

	private MainActivity activity;
	private Dialog dialog;
	private TextViewAgency previewText;
	/**
	 * Working values reported on done: color is an ARGB int, opacity runs 0 to 255 and
	 * shadowRadius 0 to 20, matching the seek bar maxima set in setupDialog.
	 */
	private int color;
	private int opacity;
	private OnColorSelectedListener listener;
	private TextStickerView sticker;
	private SeekBar opacitySeekBar, shadowSeekBar;
	private int shadowRadius;
	private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress set from code, such as the initial setProgress calls, is ignored, so only
			// user drags change the working values.
			if (!fromUser || previewText == null)
				return;
			if (seekBar == opacitySeekBar) {
				opacity = progress;
				// Scales 0 to 255 down to 0 to 1 for the preview, e.g. progress 128 gives about
				// 0.50.
				previewText.setOpacity((float) progress / 255);
			} else if (seekBar == shadowSeekBar) {
				shadowRadius = progress;
				// The shadow is drawn in the current text color, so a later color change must
				// reapply it, as the picker's touch listener does.
				previewText.setShadow(shadowRadius, 0, 0, color);
			}
		}
	};

	public TextColorDialog(MainActivity activity, TextStickerView sticker) {
		this.activity = activity;
		this.sticker = sticker;
		setupDialog();
	}

	@SuppressWarnings("deprecation")
	private void setupDialog() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_text_color, null);
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		// Dialog height is half the screen on screens at least 1920 px tall with density up to
		// 2.0, otherwise two thirds; e.g. 1920 px at density 2.0 gives 960, and 1280 px gives 853
		// after integer division.
		int h = activity.getResources().getDisplayMetrics().heightPixels >= 1920
				&& activity.getResources().getDisplayMetrics().density <= 2.0f ? activity
				.getResources().getDisplayMetrics().heightPixels / 2
				: activity.getResources().getDisplayMetrics().heightPixels * 2 / 3;

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, h);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.findViewById(R.id.imgvCloseDialog)
				.setOnClickListener(this);
		view.findViewById(R.id.tvDone).setOnClickListener(this);
		previewText = (TextViewAgency) view.findViewById(R.id.tvColorPreview);

		final ColorPicker picker = (ColorPicker) view
				.findViewById(R.id.textColorPicker);
		color = sticker.getTextColor();
		picker.setColor(color);
		previewText.setTextColor(color);
		shadowRadius = sticker.getShadowRadius();
		previewText.setShadow(shadowRadius, 0, 0, color);
		opacity = sticker.getOpacity();
		previewText.setAlpha((float) sticker.getOpacity() / 255);
		// Reads the picker's color on every touch event and returns false, so the event is not
		// consumed and the picker still handles the touch itself.
		picker.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				color = picker.getColor();
				previewText.setTextColor(color);
				previewText.setShadow(shadowRadius, 0, 0, color);
				return false;
			}
		});

		opacitySeekBar = (SeekBar) view.findViewById(R.id.sbOpacity);
		opacitySeekBar.setMax(255);
		shadowSeekBar = (SeekBar) view.findViewById(R.id.sbShadowRadius);
		shadowSeekBar.setMax(20);
		// These run before the listener is attached, so the initial positions trigger no callback.
		opacitySeekBar.setProgress(opacity);
		shadowSeekBar.setProgress(sticker.getShadowRadius());
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
		shadowSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void setPreviewTypeface(Typeface typeface) {
		previewText.setTypeface(typeface);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	public void setPreviewText(String text) {
		previewText.setText(text);
	}

	public void show() {
		dialog.show();
	}

	public interface OnColorSelectedListener {
		void onColorSelected(int color, int opacity, int shadowRadius);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgvCloseDialog:
			dismiss();
			break;
		// Reports the working values even if nothing was changed, in which case they equal the
		// sticker's own values.
		case R.id.tvDone:
			if (listener != null) {
				listener.onColorSelected(color, opacity, shadowRadius);
			}
			dismiss();
			break;
		}
	}
}
