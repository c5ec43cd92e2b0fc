/*
 * Callback for a delete button on a SlideView row, given the row's collection id.
 */
package com.lorvinex.ttkvod.download.interfaces;

import com.lorvinex.view.SlideView;

public interface OnDeleteBtnClickListener {
    void onDeleteBtnClick(SlideView slideView, int collection_id);
}
