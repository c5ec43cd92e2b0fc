/*
 * Click handler for a home category or ad entry that routes by the HomeCate's open type string.
 * Section types open CateListNewActivity with a numeric extra, and fixed targets open the topic,
 * ranking, like or game screens. open_link either launches an installed app package or opens
 * WebActivity with a url that may carry user fields and the session key. Unknown types do nothing.
 */
package com.lorvinex.ttkvod.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.HomeCate;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.tools.ShareMenu;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.Cate.CateListNewActivity;
import com.lorvinex.ttkvod.hot.HotActivity;
import com.lorvinex.ttkvod.hot.LikeActivity;
import com.lorvinex.ttkvod.subject.TopicListActivity;
import com.lorvinex.ttkvod.web.WebActivity;
import com.lorvinex.ttkvod.web.WebGameActivity;

import java.net.URLEncoder;

public class AdClickListener implements View.OnClickListener {
    HomeCate homeCate;
    BaseActivity baseActivity;
    public AdClickListener(BaseActivity baseActivity, HomeCate homeCate)
    {
        this.baseActivity=baseActivity;
        this.homeCate=homeCate;
    }

    /**
     * Opens the category list with the 'type' extra; onClick passes 1 for dianying, 2 for
     * dianshiju, 3 for dongman and 4 for zongyi.
     */
    public  void  goCateActivity(int type)
    {
        Intent intent=new Intent(baseActivity,CateListNewActivity.class);
        intent.putExtra("type",type);
        baseActivity.startActivity(intent);
    }

    /**
     * Sends the code under the key 'extraTYpe', spelled exactly so, with 2 for trailer and 3 for
     * news. The receiving screen must read the same key.
     */
    public void goNewsCateActivity(int extraTYpe)
    {
        Intent intent=new Intent(baseActivity,CateListNewActivity.class);
        intent.putExtra("extraTYpe",extraTYpe);
        baseActivity.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (homeCate.getOpent_type())
        {
            case "trailer"://预告片
                goNewsCateActivity(2);
                break;
            case "news"://电影快讯
                goNewsCateActivity(3);
                break;
            case "sp":
                baseActivity.goTargetActivity(TopicListActivity.class);
                break;
            case "paihangbang"://排行榜
                baseActivity.goTargetActivity(HotActivity.class);
                break;
            case "like"://猜你想看
                baseActivity.goTargetActivity(LikeActivity.class);
                break;
            case "dianshiju"://电视剧
                goCateActivity(2);
                break;
            case "dianying"://电影
                goCateActivity(1);
                break;
            case "dongman"://动漫
                goCateActivity(3);
                break;
            case "zongyi"://综艺
                goCateActivity(4);
                break;
            case "open_link"://打开网页地址
                // Copies the configured tb key to the clipboard first. Any exception is swallowed,
                // so the link still opens.
                if (homeCate.getIs_clip()==1)//是否复制到剪贴板
                {
                    try{
                        String tbKey=TTKVodConfig.getDynamicConfig().getAd().getTb_key();
                        if (!TextUtils.isEmpty(tbKey))
                        {
                            ClipboardManager c = (ClipboardManager)baseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            c.setText(tbKey);
                        }
                    }catch (Exception ex){}

                }


                // An empty package name means a web link; otherwise an installed app with that
                // package is launched.
                if(TextUtils.isEmpty(homeCate.getPkg()))
                {
                    Intent intent=new Intent(baseActivity, WebActivity.class);
                    String url=homeCate.getUrl();

                    // The added fields begin with '&', so the stored url must already have a query
                    // string. Nickname and avatar are URL-encoded, and if encoding throws, url
                    // keeps its earlier value because the assignment never completes.
                    if (homeCate.getIsAddUid()==1)
                    {
                        if (UserHelper.isLogin(baseActivity, false)) {
                            TTKAccount user = TTKVodConfig.getLoginAccount();
                            try {
                                url=url+"&uid="+user.getId()
                                        +"&nickname="+URLEncoder.encode(user.getNickname(), "utf-8")
                                        +"&avatar="+URLEncoder.encode(user.getAvatar(), "utf-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else
                        {
                            // Logged-out users still get all three keys, with uid 0 and an empty
                            // nickname and avatar.
                            url=url+"&uid=0&nickname=&avatar=";
                        }
                    }

                    if (homeCate.getIs_login()==1)
                    {
                        intent.putExtra("isAddSessionKey",true);
                        try {
                            // The encoded session key is appended bare after the uid fields, so
                            // the url must already end with its parameter name, for example one
                            // ending in 'key='.
                            url=url+URLEncoder.encode(TTKVodConfig.getSessionKey(),"utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    intent.putExtra("url",url);
                    baseActivity.startActivity(intent);
                }else
                {
                    if (ShareMenu.isInstalled(baseActivity,homeCate.getPkg()))
                    {
                        // getLaunchIntentForPackage returns null when the package has no launcher
                        // activity. In that case, as when the package is not installed, the plain
                        // url opens in WebActivity without the user fields or session key.
                        Intent e = baseActivity.getPackageManager().getLaunchIntentForPackage(homeCate.getPkg());
                        if (e==null)
                        {
                            Intent intent=new Intent(baseActivity,WebActivity.class);
                            intent.putExtra("url",homeCate.getUrl());
                            baseActivity.startActivity(intent);
                        }else
                        {
                            baseActivity.startActivity(e);
                        }

                    }else
                    {
                        Intent intent=new Intent(baseActivity,WebActivity.class);
                        intent.putExtra("url",homeCate.getUrl());
                        baseActivity.startActivity(intent);
                    }

                }
                break;
            case "web_game"://H5游戏
                baseActivity.debugError("web_game = ");
                // The game screen opens only for a logged-in user; isLogin is called with true
                // here, unlike the false used when adding the link fields.
                if ( UserHelper.isLogin(baseActivity,true) ) {
                    baseActivity.goTargetActivity(WebGameActivity.class);
                }
                break;
            default:
                break;
        }
    }
}
