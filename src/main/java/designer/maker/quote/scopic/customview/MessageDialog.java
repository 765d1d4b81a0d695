/*
 * Shows a single message with a Got it button that closes the dialog; back and outside touches
 * close it as well. The text is set with setMessage, which works any time after construction
 * because the views are inflated in the constructor. No result is reported back.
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
import android.widget.TextView;

import designer.maker.quote.scopic.R;

public class MessageDialog implements View.OnClickListener {
  private Activity activity;
  private Dialog dialog;

  /**
   * Found once at setup and reused, so calling setMessage while the dialog is showing changes the
   * visible text.
   */
  private TextView messageText;

  public MessageDialog(Activity activity) {
    this.activity = activity;
    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_message, null);
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    contentView.findViewById(R.id.tvGotIt).setOnClickListener(this);

    messageText = (TextView) contentView.findViewById(R.id.tvMessage);
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setMessage(String message) {
    messageText.setText(message);
  }

  public void show() {
    dialog.show();
  }

  @Override
  public void onClick(View v) {
    // Only tvGotIt is registered with this listener, so it is the one id handled.
    switch (v.getId()) {
      case R.id.tvGotIt:
        dismiss();
        break;
    }
  }
}
