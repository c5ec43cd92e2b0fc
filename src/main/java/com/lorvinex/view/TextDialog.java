/*
 * The Builder collects texts, listeners and an optional negative-button colour; create inflates
 * the layout and wires them into a new dialog. Title and buttons whose text was not set are
 * hidden, and the divider between the buttons shows only when both are present. The dialog itself
 * lets a caller replace the back-key handling with a listener.
 */
package com.lorvinex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qpstv.app.R;

/**
 * 类描述：文字提示对话框（标题、内容、取消/确定按钮）
 */
public class TextDialog extends Dialog {

    /**
     * When set, the back key closes the dialog and calls this listener in place of Dialog's
     * default handling.
     */
    private OnBackPressedListener mOnBackPressedListener;

    public TextDialog(Context context) {
        super(context);
    }

    public TextDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        mOnBackPressedListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (mOnBackPressedListener != null) {
            // The dialog is dismissed before the listener runs, so the listener runs with the
            // dialog already closed.
            dismiss();
            mOnBackPressedListener.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private int negativeBtnColor;
        /**
         * This flag records whether setNegativeBtnColor was called, since any int, 0 included, is
         * a valid colour.
         */
        private boolean hasNegativeColor;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeBtnColor(int color) {
            this.negativeBtnColor = color;
            this.hasNegativeColor = true;
            return this;
        }

        /**
         * Builds the dialog. Only the buttons that were set are shown; a button press calls its
         * listener and then closes the dialog.
         */
        public TextDialog create() {
            // Each call creates a new dialog, so one Builder can produce several dialogs with the
            // same settings.
            final TextDialog dialog = new TextDialog(context, R.style.lorvinexDialogBg);
            View layout = LayoutInflater.from(context).inflate(R.layout.text_dialog_layout, null);
            TextView titleText = (TextView) layout.findViewById(R.id.textDialogTitle);
            TextView messageText = (TextView) layout.findViewById(R.id.textDialogMessage);
            TextView negativeBtn = (TextView) layout.findViewById(R.id.textDialogNegative);
            TextView positiveBtn = (TextView) layout.findViewById(R.id.textDialogPositive);
            View btnLine = layout.findViewById(R.id.textDialogBtnLine);

            // isEmpty treats null and "" alike, so an empty title hides the title view, while a
            // null message is shown as empty text.
            if (TextUtils.isEmpty(title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(title);
            }
            messageText.setText(message == null ? "" : message);

            // A button is hidden only when its text is null; an empty string still shows the
            // button, with no text.
            if (negativeText == null) {
                negativeBtn.setVisibility(View.GONE);
            } else {
                negativeBtn.setText(negativeText);
                if (hasNegativeColor)
                    negativeBtn.setTextColor(negativeBtnColor);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A button that has text but no listener still closes the dialog when
                        // pressed.
                        if (negativeListener != null)
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            }
            if (positiveText == null) {
                positiveBtn.setVisibility(View.GONE);
            } else {
                positiveBtn.setText(positiveText);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null)
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    }
                });
            }
            // The line between the buttons is hidden unless both buttons are shown.
            if (negativeText == null || positiveText == null)
                btnLine.setVisibility(View.GONE);

            // The MATCH_PARENT width lets the content fill the width of the dialog window, and its
            // height wraps the layout.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
