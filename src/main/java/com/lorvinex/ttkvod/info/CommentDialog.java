/*
 * Builds a dialog holding a plain list of three actions. The caller's item listener receives the
 * tapped position after the dialog has been dismissed.
 */
package com.lorvinex.ttkvod.info;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvinex.ttkvod.BaseActivity;
import com.qpstv.app.R;

/**
 * Menu for a long-pressed comment floor: 0 复制, 1 点赞, 2 回复.
 */
public class CommentDialog extends Dialog {

    public CommentDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * The order here fixes the positions the listener receives.
         */
        private static final String[] ITEMS = {"复制", "点赞", "回复"};

        private BaseActivity activity;
        private AdapterView.OnItemClickListener listener;

        public Builder(BaseActivity activity) {
            this.activity = activity;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds the dialog; picking an item closes it and reports the position.
         */
        public CommentDialog create() {
            final CommentDialog dialog = new CommentDialog(activity, R.style.lorvinexDialogBg);
            ListView listView = new ListView(activity);
            listView.setBackgroundColor(0xFFFFFFFF);
            listView.setAdapter(new ArrayAdapter<String>(activity,
                    android.R.layout.simple_list_item_1, ITEMS));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The menu closes before the listener runs; with no listener set, a tap only
                    // closes it.
                    dialog.dismiss();
                    if (listener != null)
                        listener.onItemClick(parent, view, position, id);
                }
            });
            // The list is four fifths of the screen wide, for example 864 px on a 1080 px screen,
            // and as tall as its rows.
            int width = activity.getScreenWidth() * 4 / 5;
            dialog.setContentView(listView, new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
