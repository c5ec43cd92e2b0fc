/*
 * Holds one mutable configuration bean for the app: share texts, ad switches and slots, category
 * and channel lists, level data, and the nested FuncationHandler and FunctionUrls groups. Each
 * field has a plain getter and setter, and no field is computed from another. Most getters return
 * the stored value as is, including null. Three substitute a default instead: getFunction_handler,
 * getShare and getComm_max_num. Callers can therefore chain into the function handler or use the
 * share text without a null check, but the other references still need one.
 */
package com.lorvinex.entity;

import java.util.List;

//动态渲染的配置文件
public class DynamicConfig {

    /**
     * Read through getComm_max_num, where the unset value 0 becomes 50. A negative value is
     * returned unchanged, since only zero is replaced.
     */
    int comm_max_num;//评论区吐槽字数限制
    String share;//分享文案
    String sp_share;//特惠广告位分享文案
    AvatarSize avatar_size;//自定义大小，单位kb
    List<MovieCateItem> movie_cate;//电影分类标签
    /**
     * Stored and returned raw. The getter does not limit the value to 0 or 1, so any other number
     * reaches callers unchanged.
     */
    int yyb_inster_ad;//应用宝广告开关,1为广告，开，0为广告，关

    /**
     * These accessors sit above the tgg_active declaration. Member order inside a Java class has
     * no effect, so moving them changes nothing.
     */
    public HomeCate getTgg_active() {
        return tgg_active;
    }

    public void setTgg_active(HomeCate tgg_active) {
        this.tgg_active = tgg_active;
    }

    HomeCate tgg_active;//taoguagua活动
    String juanquan_share;//优惠券分享文案
    String invite;//邀请有礼分享文案
    String wake_up;//聚合唤醒

    public String getJuanquan_share() {
        return juanquan_share;
    }

    public void setJuanquan_share(String juanquan_share) {
        this.juanquan_share = juanquan_share;
    }

    public String getInvite() {
        return invite;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public String getWake_up() {
        return wake_up;
    }

    public void setWake_up(String wake_up) {
        this.wake_up = wake_up;
    }

    Advertisement advertisement;
    WebAd ad;
    HomeCate movie_index_ad;//影视馆轮播
    HomeCate movie_item_ad;//影视馆详情页对接七彩
    HomeCate movie_list_ad;//影视馆列表页对接七彩
    /**
     * A plain int with no default applied, so an unset level reads as 0.
     */
    int prerogative_level;
    List<GrowthLevel> growth_level;
    /**
     * channel_cates holds bare names while channel_cate below holds HomeCate entries. The two
     * lists are independent, and nothing in this class keeps their sizes or order in step.
     */
    List<String> channel_cates;//频道名称
    List<MovieCateItem> discover;//发现中的子分类
    LinkAd home_tip;
    List<HomeCate> channel_cate;//发现页频道入口
    List<HomeCate> home_center;
    PageMy page_my;
    /**
     * May stay null. Its getter hides that from callers by returning a new empty FuncationHandler.
     */
    FuncationHandler function_handler;
    FunctionUrls function_urls;
    List<FeedbackType> advice_val;

    public Advertisement getAdvertisement() {
        return advertisement;
    }

    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public WebAd getAd() {
        return ad;
    }

    public void setAd(WebAd ad) {
        this.ad = ad;
    }

    public HomeCate getMovie_index_ad() {
        return movie_index_ad;
    }

    public void setMovie_index_ad(HomeCate movie_index_ad) {
        this.movie_index_ad = movie_index_ad;
    }

    public HomeCate getMovie_item_ad() {
        return movie_item_ad;
    }

    public void setMovie_item_ad(HomeCate movie_item_ad) {
        this.movie_item_ad = movie_item_ad;
    }

    public HomeCate getMovie_list_ad() {
        return movie_list_ad;
    }

    public void setMovie_list_ad(HomeCate movie_list_ad) {
        this.movie_list_ad = movie_list_ad;
    }

    public int getPrerogative_level() {
        return prerogative_level;
    }

    public void setPrerogative_level(int prerogative_level) {
        this.prerogative_level = prerogative_level;
    }

    public List<GrowthLevel> getGrowth_level() {
        return growth_level;
    }

    public void setGrowth_level(List<GrowthLevel> growth_level) {
        this.growth_level = growth_level;
    }

    public List<String> getChannel_cates() {
        return channel_cates;
    }

    public void setChannel_cates(List<String> channel_cates) {
        this.channel_cates = channel_cates;
    }

    public List<MovieCateItem> getDiscover() {
        return discover;
    }

    public void setDiscover(List<MovieCateItem> discover) {
        this.discover = discover;
    }

    public LinkAd getHome_tip() {
        return home_tip;
    }

    public void setHome_tip(LinkAd home_tip) {
        this.home_tip = home_tip;
    }

    public List<HomeCate> getChannel_cate() {
        return channel_cate;
    }

    public void setChannel_cate(List<HomeCate> channel_cate) {
        this.channel_cate = channel_cate;
    }

    public List<HomeCate> getHome_center() {
        return home_center;
    }

    public void setHome_center(List<HomeCate> home_center) {
        this.home_center = home_center;
    }

    public PageMy getPage_my() {
        return page_my;
    }

    public void setPage_my(PageMy page_my) {
        this.page_my = page_my;
    }

    public String getSp_share() {
        return sp_share;
    }

    public void setSp_share(String sp_share) {
        this.sp_share = sp_share;
    }

    public FuncationHandler getFunction_handler() {
        // When the field is null, each call builds a fresh FuncationHandler that is not stored.
        // Values set on it are lost, and two calls return different objects. Its own getters such
        // as getTv() then supply further empty defaults, so a chain like
        // getFunction_handler().getTv().getTv_live() yields null rather than throwing.
        return function_handler == null ? new FuncationHandler() : function_handler;
    }

    public void setFunction_handler(FuncationHandler function_handler) {
        this.function_handler = function_handler;
    }

    public List<FeedbackType> getAdvice_val() {
        return advice_val;
    }

    public void setAdvice_val(List<FeedbackType> advice_val) {
        this.advice_val = advice_val;
    }

    public int getYyb_inster_ad() {
        return yyb_inster_ad;
    }

    public void setYyb_inster_ad(int yyb_inster_ad) {
        this.yyb_inster_ad = yyb_inster_ad;
    }

    public String getShare() {
        // Null becomes the empty string, so callers can concatenate or measure it directly.
        // sp_share, juanquan_share and invite get no such default and can return null.
        return share == null ? "" : share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public int getComm_max_num() {
        // Zero doubles as "not set": an unset or 0 value reads as 50, while 120 reads as 120. A
        // configured limit of exactly 0 therefore cannot be expressed through this getter.
        return comm_max_num == 0 ? 50 : comm_max_num;
    }

    public void setComm_max_num(int comm_max_num) {
        this.comm_max_num = comm_max_num;
    }

    public AvatarSize getAvatar_size() {
        return avatar_size;
    }

    public void setAvatar_size(AvatarSize avatar_size) {
        this.avatar_size = avatar_size;
    }

    public List<MovieCateItem> getMovie_cate() {
        return movie_cate;
    }

    public void setMovie_cate(List<MovieCateItem> movie_cate) {
        this.movie_cate = movie_cate;
    }

    public FunctionUrls getFunction_urls() {
        return function_urls;
    }

    public void setFunction_urls(FunctionUrls function_urls) {
        this.function_urls = function_urls;
    }

    @Override
    public String toString() {
        // Prints only function_urls, movie_cate and avatar_size, so the other fields never appear
        // in output from this method.
        return "DynamicConfig{" +
                "function_urls=" + function_urls +
                ", movie_cate=" + movie_cate +
                ", avatar_size=" + avatar_size +
                '}';
    }
}
