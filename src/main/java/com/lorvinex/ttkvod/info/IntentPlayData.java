/*
 * Holds a play-data list as one Serializable object, so the list can be passed as a single Intent
 * extra to the download screen.
 */
package com.lorvinex.ttkvod.info;

import com.lorvinex.entity.MoviePlayData;

import java.io.Serializable;
import java.util.List;

public class IntentPlayData implements Serializable{
	
	List<MoviePlayData.PlayData> playDatas ;

	public List<MoviePlayData.PlayData> getPlayDatas() {
		return playDatas;
	}

	public void setPlayDatas(List<MoviePlayData.PlayData> playDatas) {
		this.playDatas = playDatas;
	}

}
