package com.lorvinex.entity;

/**
 * Ad switches, one int per placement: 0 is off and 1 is on. The fields have no initializer, so an
 * unset flag is 0 and that ad stays off, matching the default-off notes.
 */
public class AdCfg {
	/**
	 * append_status int 0关闭 1开启 banner的广告设置，默认关闭
	 */
	int buffer;
	/**
	 * append_status int 0关闭 1开启 视频列表item广告设置，默认关闭
	 */
	int item_bottom;
	/**
	 * append_status int 0关闭 1开启 频道页banner广告设置,默认关闭
	 */
	int channel_bottom;
	/**
	 * append_status int 0关闭 1开启 猜你喜欢广告设置, 默认关闭
	 */
	int like_bottom;
	/**
	 * append_status int 0关闭 1开启 电影，电视剧，动漫，综艺分类对应页面广告设置
	 * , 默认关闭
	 */
	int discover_bottom;
	/**
	 * append_status int 0关闭 1开启 电影分类页广告设置, 默认关闭
	 */
	int movie_cate_bottom;
	/**
	 * append_status int 0关闭 1开启 详情播放页暂停时广告设置， 默认关闭
	 */
	int play_pause;
	/**
	 * append_status int 0关闭 1开启 个人中心banner广告设置, 默认关闭
	 */
	int personal_center;
	/**
	 * append_status int 0关闭 1开启 排行榜广告设置, 默认关闭
	 */
	int rank_list;
	/**
	 * append_status int 0关闭 1开启 首页广告设置, 默认关闭
	 */
	int home_page;
	/**
	 * append_status int 0关闭 1开启 首页--电影页面广告设置
	 */
	int home_page_dy;
	/**
	 * append_status int 0关闭 1开启 首页--电视页面广告设置
	 */
	int home_page_dsj;
	/**
	 * append_status int 0关闭 1开启 首页--动漫页面广告设置
	 */
	int home_page_dm;
	/**
	 * append_status int 0关闭 1开启 首页--综艺页面广告设置
	 */
	int home_page_zy;
	/**
	 * append_status int 0关闭 1开启 全屏设置
	 */
	int full_screen;
	/**
	 * append_status int 0关闭 1开启 全屏缓冲
	 */
	int full_screen_buffer;
	/**
	 * append_status int 0关闭 1开启 播放前的广告
	 */
	int start_app;
	/**
	 *  search_list int 0关闭 1开启 搜索列表
	 */
	int search_list;
	/**
	 *  cate_list int 0关闭 1开启 分类列表
	 */
	int cate_list;
	/**
	 *  hot_list int 0关闭 1开启 最热播放列表
	 */
	int hot_list;
	/**
	 *  home_page_hot int 0关闭 1开启 首页热点底部推荐
	 */
	int home_page_hot;

	/**
	 * Getters and setters pass values through unchanged. Nothing limits a flag to 0 or 1, so any
	 * other number is stored as given.
	 */
	public int getStart_app() {
		return start_app;
	}

	public void setStart_app(int start_app) {
		this.start_app = start_app;
	}

	/**
	 * full_screen and full_screen_buffer are separate switches and must be set independently.
	 */
	public int getFull_screen() {
		return full_screen;
	}

	public void setFull_screen(int full_screen) {
		this.full_screen = full_screen;
	}

	public int getSearch_list() {
		return search_list;
	}

	public void setSearch_list(int search_list) {
		this.search_list = search_list;
	}

	public int getCate_list() {
		return cate_list;
	}

	public void setCate_list(int cate_list) {
		this.cate_list = cate_list;
	}

	public int getHot_list() {
		return hot_list;
	}

	public void setHot_list(int hot_list) {
		this.hot_list = hot_list;
	}

	public int getFull_screen_buffer() {
		return full_screen_buffer;
	}

	public void setFull_screen_buffer(int full_screen_buffer) {
		this.full_screen_buffer = full_screen_buffer;
	}

	public int getHome_page_hot() {
		return home_page_hot;
	}

	public void setHome_page_hot(int home_page_hot) {
		this.home_page_hot = home_page_hot;
	}

	public int getBuffer() {
		return buffer;
	}

	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}

	public int getChannel_bottom() {
		return channel_bottom;
	}

	public void setChannel_bottom(int channel_bottom) {
		this.channel_bottom = channel_bottom;
	}

	public int getDiscover_bottom() {
		return discover_bottom;
	}

	public void setDiscover_bottom(int discover_bottom) {
		this.discover_bottom = discover_bottom;
	}

	public int getHome_page() {
		return home_page;
	}

	public void setHome_page(int home_page) {
		this.home_page = home_page;
	}

	public int getItem_bottom() {
		return item_bottom;
	}

	public void setItem_bottom(int item_bottom) {
		this.item_bottom = item_bottom;
	}

	public int getLike_bottom() {
		return like_bottom;
	}

	public void setLike_bottom(int like_bottom) {
		this.like_bottom = like_bottom;
	}

	public int getMovie_cate_bottom() {
		return movie_cate_bottom;
	}

	public void setMovie_cate_bottom(int movie_cate_bottom) {
		this.movie_cate_bottom = movie_cate_bottom;
	}

	public int getPersonal_center() {
		return personal_center;
	}

	public void setPersonal_center(int personal_center) {
		this.personal_center = personal_center;
	}

	public int getPlay_pause() {
		return play_pause;
	}

	public void setPlay_pause(int play_pause) {
		this.play_pause = play_pause;
	}

	public int getHome_page_dm() {
		return home_page_dm;
	}

	public void setHome_page_dm(int home_page_dm) {
		this.home_page_dm = home_page_dm;
	}

	public int getHome_page_dsj() {
		return home_page_dsj;
	}

	public void setHome_page_dsj(int home_page_dsj) {
		this.home_page_dsj = home_page_dsj;
	}

	public int getHome_page_dy() {
		return home_page_dy;
	}

	public void setHome_page_dy(int home_page_dy) {
		this.home_page_dy = home_page_dy;
	}

	public int getHome_page_zy() {
		return home_page_zy;
	}

	public void setHome_page_zy(int home_page_zy) {
		this.home_page_zy = home_page_zy;
	}

	public int getRank_list() {
		return rank_list;
	}

	public void setRank_list(int rank_list) {
		this.rank_list = rank_list;
	}

	/**
	 * Prints the flags declared from buffer to home_page_zy, in declaration order.
	 */
	@Override
	public String toString() {
		return "AdCfg{" +
				"buffer=" + buffer +
				", item_bottom=" + item_bottom +
				", channel_bottom=" + channel_bottom +
				", like_bottom=" + like_bottom +
				", discover_bottom=" + discover_bottom +
				", movie_cate_bottom=" + movie_cate_bottom +
				", play_pause=" + play_pause +
				", personal_center=" + personal_center +
				", rank_list=" + rank_list +
				", home_page=" + home_page +
				", home_page_dy=" + home_page_dy +
				", home_page_dsj=" + home_page_dsj +
				", home_page_dm=" + home_page_dm +
				", home_page_zy=" + home_page_zy +
				'}';
	}
}
