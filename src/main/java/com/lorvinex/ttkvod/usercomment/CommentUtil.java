/*
 * Drives posting a comment or reply. It owns one MovieCommentView composer created in the
 * constructor, and on submit it uploads the chosen images, builds request parameters and posts
 * them through CommentManage. After the server accepts, it builds a local MovieCommentInfo from
 * the input and the logged-in account and hands it to the OnSendCommSuccListener, so the screen
 * can show it without reloading. The host must forward onActivityResult, and the host's
 * progressDialog stays up from upload start until the post ends.
 */
package com.lorvinex.ttkvod.usercomment;

import android.content.Intent;

import com.alibaba.sdk.android.media.upload.UploadTask;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.AddComment;
import com.lorvinex.http.CommentManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentUtil {
    /**
     * Host activity, whose progressDialog and showMsg report every step of a send.
     */
    BaseActivity baseActivity;
    MovieCommentView movieCommentView;
    /**
     * Optional. When it is null, a successful send only closes and clears the composer.
     */
    OnSendCommSuccListener onSendCommSuccListener;

    public void setOnSendCommSuccListener(
            OnSendCommSuccListener onSendCommSuccListener) {
        this.onSendCommSuccListener = onSendCommSuccListener;
    }

    /**
     * The composer is built once here, with isDetail and mid set before create(), and reused by
     * every send. It is cleared only after a successful post, so input survives a failed one.
     */
    public CommentUtil(BaseActivity baseActivity,int isDetail, int mid) {
        this.baseActivity = baseActivity;
        movieCommentView = new MovieCommentView(baseActivity);
        movieCommentView.setIsDetail(isDetail);
        movieCommentView.setMid(mid);
        movieCommentView.create();
    }

    public void show() {
        movieCommentView.show();
    }

    /**
     * The host activity must call this from its own onActivityResult for the composer to receive
     * results.
     */
    public void onActivityResult(int requestCode, int arg1, Intent arg2) {
        if (movieCommentView != null) {
            movieCommentView.onActivityResult(requestCode, arg1, arg2);
        }
    }

    /**
     * Opens the composer and registers an OnPreDataListener that captures these arguments for when
     * the user submits. A non-null parentInfo sets the input hint from its nickname and is later
     * attached to the local copy as reply_content.
     */
    public void sendComment(final int target_id, final int type, final int commid, final MovieCommentInfo parentInfo) {
        show();
        if (parentInfo != null) {
            movieCommentView.setContentInputHint(parentInfo.getNickname());
        }
        movieCommentView.setOnPreDataListener(new MovieCommentView.OnPreDataListener() {

            @Override
            public void onData(final String title, final String contnet, final List<ImagePath> lists) {
                baseActivity.progressDialog.DialogCreate();
                UploadFile uploadFile = new UploadFile(lists);
                uploadFile.setOnUploadFileListener(new UploadFile.OnUploadFileListener() {

                    @Override
                    public void onUploadLoading(UploadTask uploadTask) {
                    }

                    @Override
                    public void onUploadFailed() {
                        baseActivity.progressDialog.dismiss();
                        baseActivity.showMsg("图片上传失败");
                    }

                    @Override
                    public void onUploadComplete(String uploadJsonStr) {
                        // Only images whose id is not -1 go into pics. For example, three images
                        // with one id of -1 give a two-element array, and an image whose fields
                        // throw while being put is printed and left out.
                        JSONArray jsonArray = new JSONArray();
                        for (ImagePath imagePath : lists) {
                            if (imagePath.getId() != -1) {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("url", imagePath.getUrl());
                                    jsonObject.put("width", imagePath.getWidth());
                                    jsonObject.put("height", imagePath.getHeight());
                                    jsonObject.put("isgif", imagePath.getIsgif());
                                    jsonObject.put("type", imagePath.getType());
                                    jsonObject.put("duration", imagePath.getDuration());
                                    jsonObject.put("extr", imagePath.getExtr());
                                    jsonArray.put(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Map<String, Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("title", title);
                        paramMap.put("content", contnet);
                        // pics is sent only when at least one image qualified, while title,
                        // content, target_id, type and commid are always sent.
                        if (jsonArray.length() > 0) {
                            paramMap.put("pics", jsonArray.toString());
                        }
                        paramMap.put("target_id", target_id);
                        paramMap.put("type", type);
                        paramMap.put("commid", commid);
                        CommentManage.getInstance().addMovieComment(paramMap, new OnHttpResponseListener() {

                            @Override
                            public void onSucces(Object data, boolean isSuccess) {
                                baseActivity.progressDialog.dismiss();

                                AddComment addComment = (AddComment) data;
                                // Any s other than 1 shows err_str and leaves the composer open
                                // with its input.
                                if (addComment.getS() != 1) {
                                    baseActivity.showMsg(addComment.getErr_str());
                                } else {
                                    // Keeps the same images as pics, minus the id -1 entries, for
                                    // the local copy.
                                    List<ImagePath> tempList = new ArrayList<ImagePath>();
                                    for (ImagePath imagePath : lists) {
                                        if (imagePath.getId() != -1) {
                                            tempList.add(imagePath);
                                        }
                                    }

                                    baseActivity.showMsg("评论成功");
                                    // Local copy of the posted comment: its id comes from the
                                    // server reply and its author fields from the logged-in
                                    // account. Time is in whole seconds, for example 5,999 ms
                                    // becomes 5, and type is always 1 whatever type was sent.
                                    MovieCommentInfo movieCommentInfo = new MovieCommentInfo();
                                    movieCommentInfo.setId(addComment.getD().getCommid());
                                    movieCommentInfo.setTitle(title);
                                    movieCommentInfo.setContent(contnet);
                                    movieCommentInfo.setPics(tempList);
                                    movieCommentInfo.setNickname(TTKVodConfig.getLoginAccount().getNickname());
                                    movieCommentInfo.setAvatar(TTKVodConfig.getLoginAccount().getAvatar());
                                    movieCommentInfo.setUid(TTKVodConfig.getUserId());
                                    movieCommentInfo.setLevel(TTKVodConfig.getLoginAccount().getLevel());
                                    movieCommentInfo.setTime((int) (System.currentTimeMillis() / 1000));
                                    movieCommentInfo.setTarget_id(target_id);
                                    movieCommentInfo.setType(1);
                                    if (parentInfo != null) {
                                        movieCommentInfo.setReply_content(parentInfo);
                                    }
                                    if (onSendCommSuccListener != null) {
                                        onSendCommSuccListener.onSendSucc(movieCommentInfo);
                                    }
                                    // The composer closes and clears only after success and after
                                    // the listener has run.
                                    movieCommentView.dismiss();
                                    movieCommentView.clear();
                                }
                            }

                            // onError and onNetDisconnect only dismiss the dialog, with no message
                            // and with the composer input kept.
                            @Override
                            public void onError(String msg) {
                                baseActivity.progressDialog.dismiss();
                            }

                            @Override
                            public void onNetDisconnect() {
                                baseActivity.progressDialog.dismiss();
                            }
                        });

                    }

                });
                // The upload listener is attached before excute, so its callbacks are in place
                // once the upload runs.
                uploadFile.excute(4);
            }

        });
    }

    /**
     * Overload for a comment with no parent, so there is no nickname hint and no reply_content.
     */
    public void sendComment(final int target_id, final int type, final int commid) {
        sendComment(target_id, type, commid, null);
    }

    /**
     * Receives the locally built comment after the server accepts a post, just before the composer
     * closes.
     */
    public interface OnSendCommSuccListener {
        void onSendSucc(MovieCommentInfo movieCommentInfo);
    }
}
