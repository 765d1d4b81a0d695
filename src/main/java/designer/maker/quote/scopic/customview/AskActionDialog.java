/*
 * Shows a cancelable yes/no prompt built from the dialog_ask_action layout, with the question text
 * set through setContent. The constructor inflates and wires everything at once, so setContent and
 * setListener may be called in any order before show. Only the OK button reaches the listener's
 * onConfirm; Cancel, back or a touch outside closes the dialog without any callback.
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

public class AskActionDialog {
  private Context context;
  private Dialog dialog;

  private TextView contentText;
  /**
   * Read when OK is clicked, not during setup, so a listener set after construction is still used;
   * when it is null, OK just closes the dialog.
   */
  private AskActionListener listener;

  public interface AskActionListener {
    public void onConfirm();
  }

  public AskActionDialog(Context context) {
    this.context = context;
    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_ask_action, null);
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    contentView.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onConfirm();
        }
        // Runs after onConfirm, so the callback fires while the dialog is still showing.
        dismiss();
      }
    });

    contentView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    contentText = (TextView) contentView.findViewById(R.id.tvContent);
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setListener(AskActionListener listener) {
    this.listener = listener;
  }

  public void setContent(String content) {
    contentText.setText(content);
  }

  public void show() {
    if (dialog != null) {
      dialog.show();
    }
  }
}
