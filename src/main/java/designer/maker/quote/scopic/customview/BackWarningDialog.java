/*
 * Asks whether to save a draft or discard it, offering Cancel, Discard and Save Draft buttons that
 * all route to the one onClick in this class. Every tap closes the dialog first. Discard and Save
 * Draft then call the matching listener method; Cancel, back and a touch outside call neither.
 */
package designer.maker.quote.scopic.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import designer.maker.quote.scopic.R;

public class BackWarningDialog implements View.OnClickListener {
  private Context context;

  private Dialog dialog;

  /**
   * May be null; the buttons then only close the dialog.
   */
  private BackWarningListener listener;

  /**
   * Each tap calls at most one of these two methods, and neither is called when the user backs out
   * or touches outside.
   */
  public interface BackWarningListener {
    public void onSaveDraft();
    public void onDiscard();
  }

  public BackWarningDialog(Context context) {
    this.context = context;
    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_back_warning, null);
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    contentView.findViewById(R.id.tvCancel).setOnClickListener(this);
    contentView.findViewById(R.id.tvDiscard).setOnClickListener(this);
    contentView.findViewById(R.id.tvSaveDraft).setOnClickListener(this);
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setListener(BackWarningListener listener) {
    this.listener = listener;
  }

  public void show() {
    if (dialog != null) {
      dialog.show();
    }
  }

  @Override
  public void onClick(View v) {
    // Dismissing before the switch means the listener's callbacks run with the dialog already
    // closed.
    dismiss();
    switch (v.getId()) {
      case R.id.tvCancel:
        dismiss();
        break;
      case R.id.tvDiscard:
        if (listener != null) {
          listener.onDiscard();
        }
        break;
      case R.id.tvSaveDraft:
        if (listener != null) {
          listener.onSaveDraft();
        }
        break;
    }
  }
}
