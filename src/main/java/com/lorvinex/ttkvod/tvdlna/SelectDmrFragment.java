/*
 * Lists the playback devices known to TvDlnaManager and plays the current movie on the one the
 * user taps. Discovery starts in initialize, initView fills the adapter from the devices already
 * found, and a change listener then adds and removes entries until onDestroyView detaches it. A
 * tap marks the device selected in ClingManager and asks RequestPlayUtil, in DLNA mode, for the
 * source of the play entry matching playId. Its onSend callback then starts remote playback at the
 * resume position and notifies onSelectSucc. movieInfo must be set before a tap, since onSend
 * reads its name.
 */
package com.lorvinex.ttkvod.tvdlna;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qpstv.app.R;
import com.selmeno.dlna.entity.ClingDevice;
import com.selmeno.dlna.entity.IDevice;
import com.selmeno.dlna.service.manager.ClingManager;
import com.selmeno.dlna.util.Utils;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.ttkvod.info.RequestPlayUtil;
import com.lorvinex.ttkvod.play.PlayVideoActivity;

import java.util.Collection;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

public class SelectDmrFragment extends BaseFragment {
	DevicesAdapter adapter;
	ListView listView;
	List<MoviePlayData.PlayData> playDatas;
	MovieInfo movieInfo;
	int playId;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_select_dmr;
	}
	@Override
	protected void initialize() {
		adapter=new DevicesAdapter(baseActivity);
		TvDlnaManager.getInstance().search();
	}
	public void setPlayId(int playId) {
		this.playId = playId;
	}
	public void setMovieInfo(MovieInfo movieInfo) {
		this.movieInfo = movieInfo;
	}
	public void setPlayDatas(List<MoviePlayData.PlayData> playDatas) {
		this.playDatas = playDatas;
	}
	@Override
	protected void initView() {
		listView= (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		search();
		TvDlnaManager.getInstance().setOnDevieChangeListener(new OnDevieChangeListener() {
			@Override
			public void onAdd(IDevice device) {
				// The casts assume the manager reports ClingDevice instances.
				adapter.add((ClingDevice)device);
			}
			@Override
			public void onRemove(IDevice device) {
				adapter.remove((ClingDevice)device);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ClingDevice device=adapter.getItem(i);
				if(!Utils.isNull(device)){
					device.setSelected(true);
					ClingManager.getInstance().setSelectedDevice(device);
					Device _device=device.getDevice();
					// Playback is only requested when the entry wraps an underlying Cling device.
					if(!Utils.isNull(_device)){
						RequestPlayUtil requestPlayUtil=new RequestPlayUtil(baseActivity, movieInfo, new RequestPlayUtil.OnSendSource() {
							@Override
							public void onCache(boolean cache) {
							}
							@Override
							public void onError() {
							}
							@Override
							public void onSend(Intent intent) {
								String[] paths=intent.getStringArrayExtra("extra_video_paths");
								// Nothing is sent to the device when the source has no paths.
								if(paths!=null&&paths.length!=0){
									long position= intent.getLongExtra("extra_play_pos",0);
									// prefer the running local player's position when one exists
									if(PlayVideoActivity.cPlayer!=null){
										position=PlayVideoActivity.cPlayer.getCurrentPosition();
									}
									TvDlnaManager.getInstance().play(TvDlnaManager.getPlayUrl(paths),(int)position,movieInfo.getName());
									if(onSelectSucc!=null){
										onSelectSucc.onSelectSucc();
									}
								}
							}
						});
						// A null play entry is passed on when playId is 0 or no entry matches.
						requestPlayUtil.requestPlaySource(findPlayData(playId),new RequestPlayUtil.OnChangeSource() {
							@Override
							public void onChange() {
							}
						},0,RequestPlayUtil.TYPE_DLNA);
					}
				}
			}
		});
	}
	OnSelectSucc onSelectSucc;
	public void setOnSelectSucc(OnSelectSucc onSelectSucc) {
		this.onSelectSucc = onSelectSucc;
	}
	@Override
	public void onDestroyView() {
		// Detached here so the manager stops calling into this fragment's adapter after its view
		// is gone.
		TvDlnaManager.getInstance().setOnDevieChangeListener(null);
		super.onDestroyView();
	}
	/**
	 * Returns the first entry whose id equals id, or null when the list is unset, id is 0 or
	 * nothing matches.
	 */
	public MoviePlayData.PlayData findPlayData(int id){
		if(playDatas!=null&&id!=0){
			for (MoviePlayData.PlayData playData:playDatas){
				if(id==playData.getId()){
					return playData;
				}
			}
		}
		return null;
	}
	private void search(){
		Collection<ClingDevice> devices=TvDlnaManager.getInstance().getDevices();
		if(devices!=null){
			// Cleared first so repeated calls don't duplicate rows; a null collection leaves the
			// list as it is.
			adapter.clear();
			adapter.addAll(devices);
		}
	}
	public interface OnSelectSucc{
		void onSelectSucc();
	}
}
