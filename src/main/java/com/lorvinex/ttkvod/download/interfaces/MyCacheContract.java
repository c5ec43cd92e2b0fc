/*
 * Groups the model, presenter and view interfaces of the download cache feature into one contract,
 * so the three layers refer to each other only through these types. The model answers either
 * through ModelResponseListener callbacks or with CacheBean return values from its update methods.
 * The view receives the MyCacheAdapter and visibility, count and label updates.
 */
package com.lorvinex.ttkvod.download.interfaces;

import com.lorvinex.entity.Download;
import com.lorvinex.ttkvod.download.CacheBean;
import com.lorvinex.ttkvod.download.MyCacheAdapter;
import com.lorvinex.ttkvod.user.model.BaseModel;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.presenter.BasePresenter;
import com.lorvinex.ttkvod.user.view.BaseView;

import java.util.List;

public interface MyCacheContract {

    /**
     * The update methods return the CacheBean to show for the in-progress section, or null when
     * there is nothing to show.
     */
    interface Model extends BaseModel {
        /**
         * Results arrive through the listener rather than a return value, because MyCacheModel
         * loads on a worker thread.
         */
        void loadData(ModelResponseListener listenerModel);

        void deleteDownloadComplete(List<Integer> mids, ModelResponseListener modelResponseListener);

        CacheBean removeError(Download error);

        CacheBean updateLoading(Download download, boolean isNewLoad);

        /**
         * Moves the loading entry keyed by videoId to newId and returns the rebuilt in-progress
         * summary.
         */
        CacheBean invalidLoading(int videoId, int newId);

        CacheBean updateComplete(Download download);

        boolean hasComplete();

        void removeCompleteBean(int mid);

        void stop();
    }

    interface Presenter extends BasePresenter {
        void registerDownloadEvent();

        void unRegisterDownloadEvent();

        void resetData();

        void start();

        void stop();

        void selectAll();

        void deleteSelectMovie();

        void clickEditer();

    }

    interface View extends BaseView {
        void listSetAdapter(MyCacheAdapter adapter);

        void hideProgress();

        void showProgress();

        void setStorageViewVisibility(boolean visibility);

        void setDeleteViewVisibility(boolean visibility);

        void setSelectedNum(int num);

        void setEditBtnContent(String content);

        void setEditEnable(boolean enable);

        void setListEmpty(boolean empty);

        boolean isViewValid();
    }
}
