/*
 * Builds a dialog from time_help_dialog in one of two modes chosen through Builder. In help mode
 * it uses the gold_dialog_bg style and shows the help section. Otherwise it uses the no-background
 * style, shows the gold section with the amount as "+N", and closes itself after 3000 ms. The
 * close button dismisses it in either mode, and create reads the setter values at call time, so
 * the setters must come first.
 */
package com.lorvinex.ttkvod.gold;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

public class TimeHelpDialog extends Dialog {

public TimeHelpDialog(BaseActivity context, int theme) {
    super(context, theme);
}

public static class Builder {
    BaseActivity context;
    String title;
    int gold;
    boolean isHelp;

    public Builder setTitle(String title) {
        this.title = title;
        return this;
    }

    public Builder setGold(int gold) {
        this.gold = gold;
        return this;
    }

    public Builder setHelp(boolean isHelp) {
        this.isHelp = isHelp;
        return this;
    }

    public Builder(BaseActivity act) {
        context = act;
    }

    public TimeHelpDialog create() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // instantiate the dialog with the custom Theme
        final TimeHelpDialog dialog;
        if (!isHelp) {
            dialog = new TimeHelpDialog(context, R.style.lorvinexDialog_no_Bg);
        } else {
            dialog = new TimeHelpDialog(context, R.style.gold_dialog_bg);
        }
        View layout = inflater.inflate(R.layout.time_help_dialog, null);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View closeBtn = layout.findViewById(R.id.closeBtn);
        View goldLayout = layout.findViewById(R.id.goldLayout);
        View helpLayout = layout.findViewById(R.id.helpLayout);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textTitle = (TextView) layout.findViewById(R.id.textTitle);
        TextView textGold = (TextView) layout.findViewById(R.id.textGold);
        // A null or empty title leaves the layout's own text in textTitle.
        if (!TextUtils.isEmpty(title)) {
            textTitle.setText(title);
        }
        if (isHelp) {
            goldLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.VISIBLE);
        } else {
            goldLayout.setVisibility(View.VISIBLE);
            helpLayout.setVisibility(View.GONE);
            // For example, a gold of 5 shows +5.
            textGold.setText("+" + String.valueOf(gold));
            // The 3000 ms delay is scheduled through the activity when create runs, so it counts
            // from creation, not from when the dialog is shown.
            context.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 3000);
        }


        return dialog;
    }

}

}
