/*
 * Sends a name-suggestion search to MovieManage with the field list 'name,id' and the
 * search-association setting from the dynamic config, reporting to the given listener.
 */
package com.lorvinex.ttkvod.search;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.ttkvod.BaseActivity;

public class SearchRequest {

    BaseActivity baseActivity;

    public SearchRequest(BaseActivity baseActivity){
        this.baseActivity = baseActivity;
    }


    public void searchName(String wd,OnHttpResponseListener l){
        MovieManage.getInstance().search(wd,"name,id",0, TTKVodConfig.getDynamicConfig().getFunction_handler().getSearch().getSearch_association(),l);
    }

}
