/*
 * Builder only stores what its setters get; create then builds a titleless AgreementDialog from
 * dialog_agreement, fills the title and HTML text, wires the agree and disagree buttons and shows
 * it, all in one call. Each button hands the dialog to its listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, and any dismissing is left to the listener, as the launcher's agree handler
 * does.
 */
package com.taltevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taltevel.helper1.R;

/**
 * Agreement dialog with a title, an HTML message and agree / decline buttons. Only the two buttons
 * close it; each hands the dialog to its listener.
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {
        super(context);
    }

    /**
     * Every setter returns the builder so calls chain; the fields are read only inside create, so
     * setters called after it change nothing.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The message is HTML, e.g. one {@code <p>} per paragraph. */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /** Builds the dialog and shows it. */
        public AgreementDialog create() {
            final AgreementDialog dialog = new AgreementDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_agreement);
            // setCancelable(false) is what keeps Back and touches outside from closing the dialog.
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.tv_content)).setText(Html.fromHtml(message));
            dialog.findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing in this class calls dismiss; the dialog stays up until the listener
                    // closes it.
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            dialog.findViewById(R.id.btnDisagree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            // Shown before it is returned, so the caller gets a dialog already on screen.
            dialog.show();
            return dialog;
        }
    }
}
