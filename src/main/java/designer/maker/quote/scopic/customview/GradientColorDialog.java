/*
 * Lets the user pick a single color with a ColorPicker and previews it in a box shaped to the
 * design's aspect ratio. The working color lives in the color field. It starts from the
 * constructor value, changes on each touch of the picker or on the None button, and is sent to the
 * listener only when Apply is tapped. A color of 0 is treated as no color and shown with the
 * ic_none_color image over a transparent background. Closing by the close button, back or an
 * outside touch drops the choice.
 */
package designer.maker.quote.scopic.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import designer.maker.quote.scopic.R;

public class GradientColorDialog implements View.OnClickListener {
  private Activity activity;
  private Dialog dialog;

  /**
   * Picks the preview aspect: 1 is 1:1, 2 is 9:16, 3 is 16:9, 4 is 4:3 and 5 is 3:4; any other
   * value collapses the preview to zero size.
   */
  private int ratioType;
  private ImageView previewImage;
  private int color;
  private String title;
  private boolean showNoneOption;

  private GradientColorListener listener;

  public interface GradientColorListener {
    public void onColorApplied(int color);
  }

  public GradientColorDialog(Activity activity, int ratioType, int color, String title, boolean showNoneOption) {
    this.activity = activity;
    this.ratioType = ratioType;
    this.color = color;
    this.title = title;
    this.showNoneOption = showNoneOption;

    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_choose_gradient_color, null);
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    int height;
    // Tall, low-density screens get half the screen height, others two thirds. For example, 1920
    // px at density 2 gives 960, while 2400 px at density 3 gives 1600.
    if (activity.getResources().getDisplayMetrics().heightPixels >= 1920 && activity.getResources().getDisplayMetrics().density <= 2) {
      height = activity.getResources().getDisplayMetrics().heightPixels / 2;
    } else {
      height = activity.getResources().getDisplayMetrics().heightPixels * 2 / 3;
    }
    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, height);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    contentView.findViewById(R.id.imgvCloseDialog).setOnClickListener(this);
    ((TextView) contentView.findViewById(R.id.tvTitle)).setText(title);
    contentView.findViewById(R.id.tvApply).setOnClickListener(this);
    TextView btn = (TextView) contentView.findViewById(R.id.btnNoneColor);
    btn.setOnClickListener(this);
    if (!showNoneOption) {
      btn.setVisibility(View.GONE);
    }

    previewImage = (ImageView) contentView.findViewById(R.id.imgvBGPreview);
    previewImage.setImageBitmap(null);
    // 0 is the same int as Color.TRANSPARENT, so a transparent start color also shows the none
    // image.
    if (color == 0) {
      previewImage.setImageResource(R.drawable.ic_none_color);
      previewImage.setBackgroundColor(Color.TRANSPARENT);
    } else {
      previewImage.setImageResource(0);
      previewImage.setBackgroundColor(color);
    }

    final FrameLayout previewContainer = (FrameLayout) contentView.findViewById(R.id.previewContainer);
    // Posted so it runs after layout, when the container has a real width and height; read
    // earlier, they would be 0.
    previewContainer.post(new Runnable() {
      @Override
      public void run() {
        int previewWidth = previewContainer.getWidth();
        int previewHeight = previewContainer.getHeight();
        switch (ratioType) {
          case 1: // 1:1
            previewHeight = previewWidth;
            break;
          case 2: // 9:16
            // Keeps the full height and narrows the width: a 1080x1600 container gives 900x1600.
            previewWidth = previewHeight * 9 / 16;
            break;
          case 3: // 16:9
            // Keeps the full width: 1080 wide gives 1080*9/16 = 607 after integer division.
            previewHeight = previewWidth * 9 / 16;
            break;
          case 4: // 4:3
            previewHeight = previewWidth * 3 / 4;
            break;
          case 5: // 3:4
            previewWidth = previewHeight * 3 / 4;
            break;
          default:
            previewWidth = previewHeight = 0;
            break;
        }
        ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
        layoutParams.width = previewWidth;
        layoutParams.height = previewHeight;
        previewImage.setLayoutParams(layoutParams);
      }
    });

    ColorPicker colorPicker = (ColorPicker) contentView.findViewById(R.id.bgColorPicker);
    colorPicker.setColor(color);
    // Returning false lets the picker still handle the touch itself; this listener only copies the
    // picker's current color into the field and the preview on each touch event.
    colorPicker.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        color = colorPicker.getColor();
        previewImage.setImageBitmap(null);
        previewImage.setBackgroundColor(color);
        return false;
      }
    });
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setListener(GradientColorListener listener) {
    this.listener = listener;
  }

  public void show() {
    dialog.show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgvCloseDialog:
        dismiss();
        break;
      case R.id.tvApply:
        if (listener != null) {
          listener.onColorApplied(color);
        }
        dismiss();
        break;
      case R.id.btnNoneColor:
        color = 0;
        previewImage.setImageResource(R.drawable.ic_none_color);
        previewImage.setBackgroundColor(Color.TRANSPARENT);
        break;
    }
  }
}
