/*
 * Offers two save choices, export to gallery or save as draft, in a title-less dialog and forwards
 * the chosen one to a listener. The constructor inflates dialog_save_action and routes both option
 * views to onClick, so show can be called at once. Every click dismisses the dialog before the
 * listener is called, and a missing listener turns a click into a plain close. Tapping outside the
 * dialog or pressing back also closes it, with no callback.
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

public class SaveActionDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private SaveActionListener listener;

    /**
     * Exactly one of these methods runs per click on an option view, after the dialog is
     * dismissed.
     */
    public interface SaveActionListener {
        void onExportToGallery();

        void onSaveDraft();
    }

    public SaveActionDialog(Context context) {
        this.context = context;
        this.setupDialog();
    }

    private void setupDialog() {
        // The layout is inflated without a parent and attached to the dialog by setContentView.
        View contentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_save_action, null);
        this.dialog = new Dialog(this.context);
        // No title, so only the inflated layout shows. It must be requested before
        // setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(contentView);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        // A transparent window background removes the default dialog frame around the layout.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        contentView.findViewById(R.id.tvExportToGallery).setOnClickListener(this);
        contentView.findViewById(R.id.tvSaveDraft).setOnClickListener(this);
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    public void setListener(SaveActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    /**
     * Dismissal comes first for both options, so the listener may open other UI without this
     * dialog still showing. Any other view id only closes the dialog.
     */
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tvExportToGallery:
                if (this.listener != null) {
                    this.listener.onExportToGallery();
                    return;
                }
                return;
            case R.id.tvSaveDraft:
                if (this.listener != null) {
                    this.listener.onSaveDraft();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
