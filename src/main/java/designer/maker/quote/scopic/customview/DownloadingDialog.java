/*
 * Shows a download progress percentage in a dialog that back presses and outside touches cannot
 * close. Its one button calls the listener's onCancel but does not dismiss. Whoever owns the
 * dialog must therefore call dismiss, both on cancel and when the download ends, or it stays on
 * screen.
 */
package designer.maker.quote.scopic.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import designer.maker.quote.scopic.R;

public class DownloadingDialog {
  private Context context;
  private Dialog dialog;

  private DownloadingListener listener;

  public interface DownloadingListener {
    void onCancel();
  }

  private TextView progressText;

  public DownloadingDialog(Context context) {
    this.context = context;

    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_dowloading, null);
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    // With both cancel flags off, dismiss is the only way this dialog closes.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    contentView.findViewById(R.id.tvCancelDownloading).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onCancel();
        }
      }
    });

    progressText = (TextView) contentView.findViewById(R.id.tvProgress);
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  /**
   * Writes the number with a percent sign and no range check, so 42 shows as 42% and 150 as 150%.
   */
  public void setProgress(int progress) {
    progressText.setText(progress + "%");
  }

  public void setListener(DownloadingListener listener) {
    this.listener = listener;
  }

  public void show() {
    if (dialog != null) {
      dialog.show();
    }
  }
}
