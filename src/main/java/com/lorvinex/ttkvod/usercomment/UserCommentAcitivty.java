package com.lorvinex.ttkvod.usercomment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.push.PushMessage;
import com.lorvinex.sql.model.PushModel;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserCommentAcitivty extends BaseActivity {

    RadioGroup commTitleRadioGroup;
    private FragmentPagerAdapter fmAdapter;
    /**
     * Keyed by radio button id, not by pager position.
     */
    private HashMap<Integer, BaseFragment> mFragmentMap;

    MyCommentFragment myCommentFragment;
    /**
     * The reply tab is a MyCommentFragment in type 2 mode.
     */
    MyCommentFragment replyFragment;

    private RelativeLayout mFragmentContent;
    TextView commCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_comment;
    }

    @Override
    protected void initialize() {
        // This registration is paired with unregister in onDestroy, so the bus does not keep
        // holding the activity.
        EventBus.getDefault().register(this);
        mFragmentMap = new HashMap<>();
        myCommentFragment = new MyCommentFragment();
        replyFragment = new MyCommentFragment();

        myCommentFragment.setType(1);
        replyFragment.setType(2);

        mFragmentMap.put(R.id.commTitleMy, myCommentFragment);
        mFragmentMap.put(R.id.commTitleReply, replyFragment);

        mFragmentContent = (RelativeLayout) findViewById(R.id.fragmentcContent);


        fmAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragmentMap.size();
            }

            @Override
            public Fragment getItem(int position) {
                // addFragment passes the radio id as the position, so this lookup matches the map
                // keys. Each tab's fragment is tagged by that id and reused after its first
                // creation.
                return mFragmentMap.get(position);
            }
        };

        commCount = (TextView) findViewById(R.id.commCount);
    }

    /**
     * This is the checked radio id. onEvent reads it to decide whether replies are currently on
     * screen.
     */
    int currentId;


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEvent(PushMessage pushMessage) {
        try {
            // While the reply tab is shown, incoming pushes are marked read instead of raising the
            // badge.
            if (currentId == R.id.commTitleReply) {
                PushModel pushModel = new PushModel(this, TTKVodConfig.getUserId());
                pushModel.clearUnread(PushMessage.PUSH_TYPE_MOVIE_COMMENT);
            } else if (pushMessage.getType() == PushMessage.PUSH_TYPE_MOVIE_COMMENT && commCount != null) {
                commCount.setText("" + pushMessage.getUnreadNum());
                commCount.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 显示fragment
     */
    public void addFragment(int id) {
        currentId = id;

        Fragment fm = (Fragment) fmAdapter.instantiateItem(mFragmentContent, id);
        // Marks fm as the primary item. finishUpdate commits the pending transaction, and without
        // it the fragment is not attached.
        fmAdapter.setPrimaryItem(mFragmentContent, 0, fm);
        fmAdapter.finishUpdate(mFragmentContent);

        // Opening the reply tab clears type-1 unread entries and hides the badge.
        if (id == R.id.commTitleReply) {
            try {
                PushModel pushModel = new PushModel(this, TTKVodConfig.getUserId());
                pushModel.clearUnread(PushMessage.PUSH_TYPE_MOVIE_COMMENT);

                commCount.setVisibility(View.GONE);
            } catch (Exception e) {
                if (commCount != null) {
                    commCount.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initView() {
        commTitleRadioGroup = (RadioGroup) findViewById(R.id.commTitleRadioGroup);
        commTitleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                addFragment(checkedId);
            }
        });

        // This runs after the listener is set, so setChecked on the reply button goes through
        // addFragment. Without unread replies, or on any failure, the user's own comments are
        // shown.
        try {
            PushModel pushModel = new PushModel(this, TTKVodConfig.getUserId());
            PushMessage pushMessage = pushModel.get(PushMessage.PUSH_TYPE_MOVIE_COMMENT);
            if (pushMessage.getUnreadNum() > 0) {
                RadioButton radioButton = (RadioButton) findViewById(R.id.commTitleReply);
                radioButton.setChecked(true);
            } else {
                addFragment(R.id.commTitleMy);
            }
        } catch (Exception e) {
            e.printStackTrace();
            addFragment(R.id.commTitleMy);
        }

        // The badge is read after addFragment, which may have just cleared the unread count.
        initUserNum();
    }

    public void initUserNum() {
        try {
            PushModel pushModel = new PushModel(this, TTKVodConfig.getUserId());
            PushMessage pushMessage = pushModel.get(PushMessage.PUSH_TYPE_MOVIE_COMMENT);

            if (pushMessage != null && pushMessage.getUnreadNum() > 0) {
                commCount.setVisibility(View.VISIBLE);
                commCount.setText("" + pushMessage.getUnreadNum());
            } else {
                commCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (commCount != null) {
                commCount.setVisibility(View.GONE);
            }
        }
    }
}
