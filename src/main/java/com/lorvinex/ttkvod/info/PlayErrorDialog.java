/*
 * Builds a themed dialog whose content is the text dialog layout, filling the width and wrapping
 * its height. Builder holds only a Context; create inflates the layout and attaches it, and the
 * caller shows the returned dialog.
 */
package com.lorvinex.ttkvod.info;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qpstv.app.R;

public class PlayErrorDialog extends Dialog {

    public PlayErrorDialog(Context context) {
        super(context);
    }

    public PlayErrorDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public PlayErrorDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PlayErrorDialog dialog = new PlayErrorDialog(context,
                    R.style.lorvinexDialogBg);
            // Inflated with no parent, so its size comes from the layout params given to
            // addContentView below.
            View layout = inflater.inflate(R.layout.text_dialog_layout, null);
           dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
