/*
 * Bottom dialog for writing a comment or a reply on a movie. Unsent text is kept per movie and
 * comment id in a static map shared by all instances. create() must come before setComentInfo,
 * show or dismiss, because it builds the dialog and the edit text they use. Dismissing or
 * cancelling saves the current text, and setComentInfo restores it. A send posts through
 * CommentManage; on success the callback gets a locally built CommentInfo, the text is emptied and
 * the dialog closes.
 */
package com.lorvinex.ttkvod.info;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.AddComment;
import com.lorvinex.entity.CommentInfo;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.home.UserFragment;

import java.util.HashMap;

public class CommentWindow {
    Dialog dialog;
    View mView;
    Button commentSendBtn;
    EditText commentEditText;
    BaseActivity activity;
    OnCommentCallBack mOnCommentCallBack;
    /**
     * Drafts are keyed by movieId and commId joined as decimal text, so movie 12 and comment 0
     * give "120". The map is static, so drafts outlive each window until clear() or remove() runs.
     */
    public static HashMap<String, String> textMap = new HashMap<String, String>();
    /**
     * commId goes to addComment with the post and is also part of the draft key.
     */
    int movieId, commId;
    String commentMsg;

    /**
     * False while an addComment request is pending, which makes further send taps do nothing;
     * every response callback sets it back to true.
     */
    boolean isReturn = true;
    String movieName;

    public CommentWindow(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs create() first, since it writes to commentEditText. An empty name keeps the layout's
     * hint, and a saved draft is restored with the cursor at its end.
     */
    public void setComentInfo(int movieId, int commId, String name, String movieName) {
        this.movieId = movieId;
        this.commId = commId;
        this.movieName = movieName;
        if (!TextUtils.isEmpty(name))
            commentEditText.setHint("回复" + name + "(100字以内)");
        if (textMap.get("" + movieId + commId) != null) {
            commentEditText.setText(textMap.get("" + movieId + commId));
            commentEditText.setSelection(textMap.get("" + movieId + commId).length());
        }
    }


    public static void clear() {
        textMap.clear();
    }

    public static void remove(int movieId, int commId) {
        textMap.remove("" + movieId + commId);
    }

    public static String getText(int movieId, int commId) {
        return textMap.get("" + movieId + commId);
    }

    public static void putText(int movieId, int commId, String s) {
        textMap.put("" + movieId + commId, s);
    }


    public void setOnCommentCallBack(OnCommentCallBack onCommentCallBack) {
        this.mOnCommentCallBack = onCommentCallBack;
    }

    public void create() {
        mView = LayoutInflater.from(activity).inflate(R.layout.comment_window_layout, null);
        commentEditText = (EditText) mView.findViewById(R.id.commentEditText);
        commentSendBtn = (Button) mView.findViewById(R.id.commentSendBtn);
        dialog = new Dialog(activity, R.style.commentDialog);
        dialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window win = dialog.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        win.setAttributes(lp);

        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal stores the current text, including the one after a successful
                // send; that box was just emptied, so an empty draft is kept.
                String content = "" + commentEditText.getText().toString();
                textMap.put("" + movieId + commId, content);
            }
        });

        // Dialog.cancel also dismisses, so onDismiss then writes the same text again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                String content = "" + commentEditText.getText().toString();
                textMap.put("" + movieId + commId, content);
            }
        });

        // A tap on the root view closes the dialog, which also saves the draft.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        commentSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发表
                commentMsg = commentEditText.getText().toString().trim();
                // Text that is empty after trimming is never sent.
                if (!TextUtils.isEmpty(commentMsg)) {
                    if (isReturn) {
                        isReturn = false;
                        CommentManage.getInstance().addComment(movieId, commId, commentMsg, mOnHttpResponseListener);
                    }
                }
            }
        });
    }

    OnHttpResponseListener mOnHttpResponseListener = new OnHttpResponseListener() {
        @Override
        public void onSucces(Object obj, boolean isCache) {
            isReturn = true;
            AddComment info = (AddComment) obj;
            // An s other than 1 shows err_str and leaves the dialog open with its text in place.
            if (info.getS() != 1) {
                activity.showMsg(info.getErr_str());
            } else {

                UserFragment.saveIsFavChange();
                // The new comment is built from the logged-in account, the sent text and the
                // commid the server returned, so the callback receives it at once.
                CommentInfo comment = new CommentInfo();
                comment.setCommid(info.getD().getCommid());
                comment.setMovieid(movieId);
                comment.setUsername(TTKVodConfig.getLoginAccount().getNickname());
                comment.setAvatar(TTKVodConfig.getLoginAccount().getAvatar());
                comment.setUid(TTKVodConfig.getUserId());
                comment.setLevel(TTKVodConfig.getLoginAccount().getLevel());

                CommentInfo.FloorMsg floorMsg = new CommentInfo.FloorMsg();
                comment.setIsTitle(1);
                comment.setName(movieName);

                floorMsg.setUid(TTKVodConfig.getUserId());
                // Seconds since the epoch, cast to int.
                floorMsg.setTime((int) (System.currentTimeMillis() / 1000));
                floorMsg.setMsg(commentMsg);
                floorMsg.setMovieid(movieId);
                floorMsg.setUsername(TTKVodConfig.getLoginAccount().getNickname());
                floorMsg.setLevel(TTKVodConfig.getLoginAccount().getLevel());
                floorMsg.setCommid(info.getD().getCommid());

                comment.setOutMsg(floorMsg);

                if (mOnCommentCallBack != null) {
                    mOnCommentCallBack.onComment(comment);
                }

                commentEditText.setText("");

                textMap.remove("" + movieId + commId);
                dismiss();

            }
        }

        @Override
        public void onError(String msg) {
            isReturn = true;
        }

        @Override
        public void onNetDisconnect() {
            isReturn = true;
        }
    };


    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and the edit text exists, that
        // is, after create().
        if (imm.isActive() && commentEditText != null) {
            imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
        }
    }

    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Toggles the soft keyboard; HIDE_NOT_ALWAYS is the hide flag, so a keyboard the user
        // forced open is not hidden by this call.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnCommentCallBack {

        void onComment(CommentInfo comment);

    }
}
