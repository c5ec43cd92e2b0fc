/*
 * Builds a themed welcome dialog with a movie's name in its title and a fan count as a number,
 * closed by either of two buttons. Builder collects the movie and the count; create() inflates the
 * layout, fills the texts and wires the buttons. The caller shows the returned dialog.
 */
package com.lorvinex.ttkvod.info;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.entity.MovieInfo;

public class InfoFansDialog extends Dialog {

    public InfoFansDialog(Context context, int theme) {
        super(context, theme);
    }

    public InfoFansDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        Context context;
        MovieInfo movieInfo;
        /**
         * Stays 0 if setFansNum is never called.
         */
        int fansNum;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMovieInfo(MovieInfo movieInfo) {
            this.movieInfo = movieInfo;
            return this;
        }

        public Builder setFansNum(int fansNum) {
            this.fansNum = fansNum;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public InfoFansDialog create() {
            // movieInfo must be set before this, since its name goes into the title.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final InfoFansDialog dialog = new InfoFansDialog(context, R.style.lorvinexDialog_Bg);
            View layout = inflater.inflate(R.layout.info_fans_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // One listener shared by the confirm and close buttons; both only dismiss.
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };


            View doneBtn = layout.findViewById(R.id.dialogPositiveButton);
            View closeBtn = layout.findViewById(R.id.closeBtn);
            TextView dialogTitle = (TextView) layout.findViewById(R.id.dialogTitle);
            TextView numText = (TextView) layout.findViewById(R.id.numText);

            dialogTitle.setText("欢迎成为【" + movieInfo.getName() + "】");
            // String.valueOf makes the int display as text; TextView.setText(int) would take it as
            // a string resource id.
            numText.setText(String.valueOf(fansNum));


            doneBtn.setOnClickListener(ocl);
            closeBtn.setOnClickListener(ocl);


            return dialog;
        }

    }
}
