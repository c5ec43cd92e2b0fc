/*
 * Turns a movie's mark and episode fields into the poster badge text, and hides the badge when no
 * text results.
 */
package com.lorvinex.comfig;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvinex.entity.MovieInfo;

/**
 * 影片展示的公共设置
 */
public class MovieConfig {

    /**
     * 海报角标：服务器给出的 mark（电视剧、动漫的 mark 是最新一集的集数，显示为“更新至N集”），没有时按剧集状态显示“全N集”或“更新至N集”，都没有则隐藏
     */
    public static void initMark(TextView mark, MovieInfo info) {
        String text = info.getMark();
        // Type 2 with mark "12" gives "更新至12集"; type 1 keeps "12" as it is.
        if ((info.getType() == 2 || info.getType() == 3) && !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {
            text = "更新至" + text + "集";
        }
        // An empty mark with episode 30 and is_end 1 gives "全30集".
        if (TextUtils.isEmpty(text) && info.getEpisode() > 0) {
            text = (info.getIs_end() == 1 ? "全" : "更新至") + info.getEpisode() + "集";
        }
        mark.setText(text);
        mark.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
