/*
 * Shows the dialog_help layout over the whole screen; it closes through its close button, back or
 * a touch outside. After layout it sets a margin on every side of the content area equal to half
 * the close button's height.
 */
package designer.maker.quote.scopic.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import designer.maker.quote.scopic.R;

public class HelpDialog implements View.OnClickListener {
  private Activity activity;
  private Dialog dialog;

  public HelpDialog(Activity activity) {
    this.activity = activity;
    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_help, null);
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Sizing the window to match the parent makes the dialog fill the screen instead of wrapping
    // its content.
    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    final View content = contentView.findViewById(R.id.layoutContent);
    ImageView btnClose = (ImageView) contentView.findViewById(R.id.btnClose);
    btnClose.setOnClickListener(this);
    // Posted because getHeight is 0 until the button has been laid out; a 96 px button gives 48 px
    // margins. The cast requires layoutContent's parent to be a RelativeLayout.
    btnClose.post(new Runnable() {
      @Override
      public void run() {
        int margins = btnClose.getHeight() / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
        layoutParams.setMargins(margins, margins, margins, margins);
        content.setLayoutParams(layoutParams);
      }
    });
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void show() {
    dialog.show();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnClose:
        dismiss();
        break;
    }
  }
}
