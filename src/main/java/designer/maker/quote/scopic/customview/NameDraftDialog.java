/*
 * Asks for a draft name in a dialog that back presses and outside touches cannot close, so OK is
 * the only way out. setDefaultName both stores a fallback and prefills the text box. On OK the
 * listener gets the typed text, or the fallback if the box is empty, and then the dialog closes.
 */
package designer.maker.quote.scopic.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import designer.maker.quote.scopic.R;

public class NameDraftDialog {
  private Context context;
  private Dialog dialog;
  private NameDraftListener listener;

  private EditText nameInput;
  /**
   * Null until setDefaultName is called; in that case an empty box sends null to the listener.
   */
  private String defaultName;

  public interface NameDraftListener {
    void onNameEntered(String name);
  }

  public NameDraftDialog(Context context) {
    this.context = context;
    setupViews();
  }

  private void setupViews() {
    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = layoutInflater.inflate(R.layout.dialog_name_draft, null);
    dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    contentView.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Only an exactly empty string falls back; a name made of spaces is passed through as
          // typed.
          if (nameInput.getText().toString().isEmpty()) {
            listener.onNameEntered(defaultName);
          } else {
            listener.onNameEntered(nameInput.getText().toString());
          }
        }
        dismiss();
      }
    });

    nameInput = (EditText) contentView.findViewById(R.id.edtNameDraft);
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public void setListener(NameDraftListener listener) {
    this.listener = listener;
  }

  public void setDefaultName(String defaultName) {
    this.defaultName = defaultName;
    // Requires setupViews to have run, which the constructor guarantees.
    nameInput.setText(defaultName);
  }

  public void show() {
    if (dialog != null) {
      dialog.show();
    }
  }
}
