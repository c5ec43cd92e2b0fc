/*
 * Shows the growth ranking. One request fetches the ranked accounts; the first three fill a fixed
 * header and the rest fill the list below it. initView inflates and binds the header through
 * initHeadView before the request, so initHeadData can write to its views when the response
 * arrives. lists is shared by reference with LvRankAdapter, which numbers its rows from 4 to
 * follow the header. A response whose status is not 1 only shows its error text.
 */
package com.lorvinex.ttkvod.lv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qpstv.app.R;
import com.lorvinex.entity.RankData;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LvRankActivity extends BaseActivity {

    ListView listView;
    View headView;
    LvRankAdapter adapter;
    List<TTKAccount> lists;
    List<TTKAccount> headLists;

    ImageView rankHead1, rankHead2, rankHead3;
    TextView rankName1, rankName2, rankName3;
    TextView userLvText1, userLvText2, userLvText3;
    TextView userLvNum1, userLvNum2, userLvNum3;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lv_rank;
    }

    @Override
    protected void initialize() {
        lists = new ArrayList<>();
        adapter = new LvRankAdapter(that, lists);
        headLists = new ArrayList<>();
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        initHeadView();
        // The header is attached before setAdapter, the order ListView required for header views
        // on older Android releases.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        requestEmit();
    }


    private void requestEmit() {
        UserHttpManager.getInstance().getRankList(new OnHttpResponseListener() {
            @Override
            public void onSucces(Object jsonObject, boolean fromCache) {
                RankData json = (RankData) jsonObject;
                if (json.getS() != 1) {
                    showMsg(json.getErr_str());
                } else {
                    // A missing data list returns before anything is cleared, so the earlier
                    // ranking stays on screen.
                    if (json.getD() == null || json.getD().getData() == null) {
                        return;
                    }
                    lists.clear();
                    headLists.clear();
                    // the top three are shown in the header, the rest in the list
                    List<TTKAccount> data = json.getD().getData();
                    // headCount is capped at the list size. Ten accounts put 3 in the header and 7
                    // in the list, ranked 4 to 10, while 2 accounts put 2 in the header and none
                    // in the list.
                    int headCount = Math.min(3, data.size());
                    // subList returns views of the response list; addAll copies their elements
                    // into this activity's own lists.
                    headLists.addAll(data.subList(0, headCount));
                    initHeadData();
                    lists.addAll(data.subList(headCount, data.size()));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {

            }

            @Override
            public void onNetDisconnect() {

            }
        });
    }


    private void initHeadView() {
        headView = getLayoutView(R.layout.lv_rank_head);
        rankHead1 = (ImageView) headView.findViewById(R.id.rankHead1);
        rankHead2 = (ImageView) headView.findViewById(R.id.rankHead2);
        rankHead3 = (ImageView) headView.findViewById(R.id.rankHead3);
        rankName1 = (TextView) headView.findViewById(R.id.rankName1);
        rankName2 = (TextView) headView.findViewById(R.id.rankName2);
        rankName3 = (TextView) headView.findViewById(R.id.rankName3);
        userLvText1 = (TextView) headView.findViewById(R.id.userLvText1);
        userLvText2 = (TextView) headView.findViewById(R.id.userLvText2);
        userLvText3 = (TextView) headView.findViewById(R.id.userLvText3);
        userLvNum1 = (TextView) headView.findViewById(R.id.userLvNum1);
        userLvNum2 = (TextView) headView.findViewById(R.id.userLvNum2);
        userLvNum3 = (TextView) headView.findViewById(R.id.userLvNum3);
    }

    private void initHeadData() {
        ImageView[] heads = new ImageView[]{
                rankHead1, rankHead2, rankHead3
        };
        TextView[] rankNames = new TextView[]{
                rankName1, rankName2, rankName3
        };
        TextView[] userLvTexts = new TextView[]{
                userLvText1, userLvText2, userLvText3
        };
        TextView[] userLvNums = new TextView[]{
                userLvNum1, userLvNum2, userLvNum3
        };

        // Any exception inside the loop ends it, leaving the later slots unfilled, and only its
        // stack trace is printed.
        try {
            // The loop stops at headLists.size(), which is at most 3, so the arrays are never
            // overrun. With fewer accounts, the unused slots keep whatever they showed before.
            for (int i = 0; i < headLists.size(); i++) {
                TTKAccount ttkAccount = headLists.get(i);
                ImageLoader.getInstance().displayImage(ttkAccount.getAvatar(), heads[i], application.imageOption());
                rankNames[i].setText(ttkAccount.getNickname());
                userLvTexts[i].setText("Lv." + ttkAccount.getLevel());
                userLvNums[i].setText(ttkAccount.getGrowth_value() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
