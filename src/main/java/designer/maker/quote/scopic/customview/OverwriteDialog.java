/*
 * Shows a confirmation dialog for overwriting and reports only the OK choice to a listener. The
 * constructor builds the dialog from the dialog_overwritten layout and wires its Cancel and OK
 * views to onClick, so show and dismiss work right after construction. A click on either view
 * first closes the dialog. Only OK reaches onConfirm, and only if a listener was set. Tapping
 * outside or pressing back closes the dialog with no callback.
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

public class OverwriteDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private OverwriteListener listener;

    public OverwriteDialog(Context context) {
        this.context = context;
        this.setupDialog();
    }

    private void setupDialog() {
        // The layout is inflated with no parent; setContentView below attaches it to the dialog
        // window.
        View contentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_overwritten, null);
        this.dialog = new Dialog(this.context);
        // No title, so the inflated layout fills the dialog by itself. It must be
        // requested before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(contentView);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        // A transparent window background replaces the default dialog frame, so only what the
        // layout draws is visible.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.findViewById(R.id.tvCancel).setOnClickListener(this);
        contentView.findViewById(R.id.tvOK).setOnClickListener(this);
    }

    /**
     * The dialog is created in the constructor, so this guard only matters if construction failed
     * partway.
     */
    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public void setListener(OverwriteListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    /**
     * Dismissing before the switch means the dialog is already closing when onConfirm runs. If no
     * listener is set, OK simply closes the dialog.
     */
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tvCancel:
                dismiss();
                return;
            case R.id.tvOK:
                if (this.listener != null) {
                    this.listener.onConfirm();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * The OK view calls this, after the dialog has been dismissed.
     */
    public interface OverwriteListener {
        void onConfirm();
    }
}
