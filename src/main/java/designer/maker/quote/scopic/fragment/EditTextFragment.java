/*
 * Shows a one-field editor for a text element and reports the result through EditTextListener. The
 * caller hands in the element and the listener with setTextElement and setListener. onResume then
 * copies the element's current text into the field, opens the soft keyboard and puts the cursor at
 * the end. Apply passes the typed text to onApply and Cancel calls onCancel; either way the
 * fragment removes itself with a bottom slide animation, and onPause hides the keyboard.
 */
package designer.maker.quote.scopic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.activity.MainActivity;
import designer.maker.quote.scopic.other.SubViewController;
import designer.maker.quote.scopic.h.ImageFileUtils;

public class EditTextFragment extends Fragment implements View.OnClickListener {
    private EditText inputField;
    private MainActivity activity;
    private EditTextListener listener;
    private SubViewController textElement;

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard through ImageFileUtils whenever the fragment leaves the foreground,
        // which includes the removal after Apply or Cancel.
        ImageFileUtils.hideKeyboard(this.activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is set in onCreate() and inputField in onCreateView. Until both are set, there is
        // nothing to fill or focus.
        if (!(this.activity == null || this.inputField == null)) {
            if (this.textElement != null) {
                // The placeholder text is not offered for editing
                if (this.textElement.getTextView().getText().equals("DOUBLE TAP TO EDIT TEXT")) {
                    this.inputField.setText("");
                } else {
                    this.inputField.setText(this.textElement.getTextView().getText());
                }
            }
            ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.inputField, InputMethodManager.SHOW_IMPLICIT);
            // Moving the selection to the text length puts the cursor after the last character, so
            // typing appends to the existing text.
            this.inputField.setSelection(this.inputField.getText().length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.fragment_edit_text, container, false);
        thisView.findViewById(R.id.tvCancel).setOnClickListener(this);
        thisView.findViewById(R.id.tvApply).setOnClickListener(this);
        this.inputField = (EditText) thisView.findViewById(R.id.edtInput);
        // Focus is requested here so the field already holds it when onResume asks the input
        // method to show the keyboard for it.
        this.inputField.requestFocus();
        return thisView;
    }

    public void setListener(EditTextListener listener) {
        this.listener = listener;
    }

    public void setTextElement(SubViewController element) {
        this.textElement = element;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvApply:
                applyEdit();
                return;
            case R.id.tvCancel:
                cancelEdit();
                return;
            default:
                return;
        }
    }

    private void applyEdit() {
        // A missing listener is allowed: the edit is discarded but the panel still closes. The
        // text is sent exactly as typed, so an empty string also reaches onApply.
        if (this.listener != null) {
            this.listener.onApply(this.inputField.getText().toString());
        }
        // The panel closes only after the listener has run, with the same enter and exit
        // animations as cancelEdit.
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
        ft.remove(this);
        ft.commit();
    }

    private void cancelEdit() {
        if (this.listener != null) {
            // Cancel sends no text back, and the field's contents go away with the fragment.
            this.listener.onCancel();
        }
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom);
        ft.remove(this);
        ft.commit();
    }

    /**
     * Receives the outcome of the editor: onApply gets the field's text as a String, and onCancel
     * gets nothing.
     */
    public interface EditTextListener {
        void onApply(String text);

        void onCancel();
    }
}
