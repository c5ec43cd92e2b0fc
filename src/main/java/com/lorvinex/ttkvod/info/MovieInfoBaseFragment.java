/*
 * Holds the state shared by the episode fragments: the movie, its play data, the display type and
 * the playing id, set by the host before the views are built. Clicks in subclasses go through
 * requestPlaySource, which hands the item to the activity type that matches the display type. On
 * every resume the cached download records are dropped and the subclass's invitalData is called,
 * which reloads them through selectDown.
 */
package com.lorvinex.ttkvod.info;

import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.play.PlayVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MovieInfoBaseFragment extends BaseFragment {
	public static final int MOVIE_INFO_TYPE = 0;// 电影详情
	public static final int VEDIO_PLAYER_TYPE = 1;// 播放器
	public static final int HIS_PLAYER_TYPE = 3;// 播放历史
	public static final int MESSAGE_PLAYER_TYPE = 4;// 消息
	public static final int NO_ACTION_TYPE = 5;// 没有按钮
	public static final int TRIBE_PLAYER_TYPE = 6;// 部落电影详情

	public MovieInfo movieInfo;
	public List<MoviePlayData.PlayData> playDatas = new ArrayList<MoviePlayData.PlayData>();
	int type = MOVIE_INFO_TYPE;
	/**
	 * Kept by setPlayId and reapplied on each resume.
	 */
	int playId;// 正在播放的集数

	public void setMovieInfo(MovieInfo movieInfo, List<MoviePlayData.PlayData> playDatas,
			int type) {
		this.movieInfo = movieInfo;
		this.playDatas = playDatas;
		this.type = type;
	}

	public MovieInfo getMovieInfo() {
		return movieInfo;
	}

	public List<MoviePlayData.PlayData> getPlayDatas() {
		return playDatas;
	}

	public abstract void invitalData(int id);

	public abstract void scrollTop();

	public void setActivity(BaseActivity that) {
		baseActivity = that;
	}

	public void setPlayId(int playId) {
		this.playId = playId;
	}

	public void requestPlaySource(MoviePlayData.PlayData item) {
		if (type == MOVIE_INFO_TYPE) {
			MovieBaseActivity movieBaseActivity = (MovieBaseActivity) baseActivity;
			movieBaseActivity.requstPlaySource(item);
		} else if (type == TRIBE_PLAYER_TYPE) {
			MovieTribeInfoActivity movieTribeInfoActivity = (MovieTribeInfoActivity) baseActivity;
			movieTribeInfoActivity.requstPlaySource(item);
		} else {
			PlayVideoActivity playVideoActivity = (PlayVideoActivity) baseActivity;
			playVideoActivity.requestSource(item, true);
		}
	}

	/**
	 * Null means stale: onResume clears it and invitalData rebuilds it from selectDown.
	 */
	Map<Integer, Integer> downMap;// 集数 -> 下载状态
	private List<Download> cacheDownloadList;

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reads the download marks again and reapplies them with the playing id.
		downMap = null;
		cacheDownloadList = null;
		invitalData(playId);
	}

	public Map<Integer, Integer> selectDown() {
		if (movieInfo == null) {
			return downMap;
		}
		// 勾选已经下载过的集数
		if (cacheDownloadList == null) {
			DownLoadModel model = new DownLoadModel(baseActivity);
			cacheDownloadList = model.findAllByMovieId(movieInfo.getId());
		}
		Map<Integer, Integer> downMap = new HashMap<Integer, Integer>();
		if (cacheDownloadList != null)

			for (Download download : cacheDownloadList) {
				// If two records share an episode number, the later one's state wins.
				downMap.put(download.getNum(), download.getState());
			}
		return downMap;
	}

}
