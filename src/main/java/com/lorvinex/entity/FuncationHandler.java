/*
 * Groups named string entries into nested holder classes, one per area: search, comment, user,
 * other, index, item, list, parser, tv, and a class named SP. The outer class holds one instance
 * of each group. Eight getters replace a missing group with a new empty instance, so chains like
 * getUser().getLogin() need no null check. getIndex and getSp do not do this and return null when
 * unset. The nested List class shadows java.util.List in this file, because no import brings in
 * the library type.
 */
package com.lorvinex.entity;

public class FuncationHandler {

    /**
     * index and sp are the only two group fields whose getters pass null through. The other eight
     * fall back to a new empty instance.
     */
    Index index;
    Tv tv;
    Comment comment;
    Item item;
    /**
     * This is the nested FuncationHandler.List, not java.util.List. Code that also imports
     * java.util.List must write FuncationHandler.List to reach this one.
     */
    List list;
    Other other;
    Parser parser;
    Search search;
    User user;
    SP sp;

    /**
     * Returns null when unset, unlike most getters here, so callers must check before chaining
     * into Index.
     */
    public Index getIndex() {
        return index;
    }

    public void setIndex(Index index) {
        this.index = index;
    }

    public Tv getTv() {
        // A missing group is replaced by a new Tv on every call. It is not saved in the field, so
        // values set on the returned object are discarded, and repeated calls return different
        // instances.
        return tv == null ? new Tv() : tv;
    }

    public void setTv(Tv tv) {
        this.tv = tv;
    }

    public Comment getComment() {
        // Same unsaved fallback. With comment unset, getComment().getComment_add() returns null
        // instead of throwing NullPointerException.
        return comment == null ? new Comment() : comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Item getItem() {
        return item == null ? new Item() : item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Other getOther() {
        return other == null ? new Other() : other;
    }

    public void setOther(Other other) {
        this.other = other;
    }

    public Parser getParser() {
        return parser == null ? new Parser() : parser;
    }

    public void setParser(Parser parser) {
        this.parser = parser;
    }

    public Search getSearch() {
        // Same fallback, so getSearch().getSearch_index() returns null rather than throwing when
        // the search group is absent.
        return search == null ? new Search() : search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public User getUser() {
        // Same fallback. Because a new User has all its entries null, a missing user group and a
        // group missing one entry look the same to callers.
        return user == null ? new User() : user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List getList() {
        // new List() builds the nested configuration class, not a java.util collection. Like the
        // other fallbacks, it is not stored in the field.
        return list == null ? new List() : list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public SP getSp() {
        // No fallback: a null sp passes straight to the caller.
        return sp;
    }

    public void setSp(SP sp) {
        this.sp = sp;
    }

    @Override
    public String toString() {
        // Prints seven groups and leaves out index, tv and sp. It reads the raw fields, not the
        // defaulting getters, so unset groups print as null here even though their getters would
        // return empty instances.
        return "FuncationHandler{" +
                "comment=" + comment +
                ", list=" + list +
                ", parser=" + parser +
                ", search=" + search +
                ", user=" + user +
                ", other=" + other +
                ", item=" + item +
                '}';
    }

    /**
     * All three search entries are settable and all are included in toString.
     */
    public static class Search {
        String get_getHot_search;//搜索相关
        String search_index;
        String search_association;

        /**
         * The getter name contains get twice because it follows the field name get_getHot_search.
         */
        public String getGet_getHot_search() {
            return get_getHot_search;
        }

        public void setGet_getHot_search(String get_getHot_search) {
            this.get_getHot_search = get_getHot_search;
        }

        public String getSearch_association() {
            return search_association;
        }

        public void setSearch_association(String search_association) {
            this.search_association = search_association;
        }

        public String getSearch_index() {
            return search_index;
        }

        public void setSearch_index(String search_index) {
            this.search_index = search_index;
        }

        @Override
        public String toString() {
            return "Search{" +
                    "get_getHot_search='" + get_getHot_search + '\'' +
                    ", search_index='" + search_index + '\'' +
                    ", search_association='" + search_association + '\'' +
                    '}';
        }
    }

    /**
     * uploadGif is camelCase, unlike its snake_case siblings, and it is the one comment entry left
     * out of toString.
     */
    public static class Comment {
        String comment_add;//评论相关
        String get_comment_by_movieid;
        String comment_praise;
        String get_send_comment;
        String get_reply_comment;
        String uploadGif;

        public String getUploadGif() {
            return uploadGif;
        }

        public void setUploadGif(String uploadGif) {
            this.uploadGif = uploadGif;
        }

        public String getComment_add() {
            return comment_add;
        }

        public void setComment_add(String comment_add) {
            this.comment_add = comment_add;
        }

        public String getComment_praise() {
            return comment_praise;
        }

        public void setComment_praise(String comment_praise) {
            this.comment_praise = comment_praise;
        }

        public String getGet_comment_by_movieid() {
            return get_comment_by_movieid;
        }

        public void setGet_comment_by_movieid(String get_comment_by_movieid) {
            this.get_comment_by_movieid = get_comment_by_movieid;
        }

        public String getGet_reply_comment() {
            return get_reply_comment;
        }

        public void setGet_reply_comment(String get_reply_comment) {
            this.get_reply_comment = get_reply_comment;
        }

        public String getGet_send_comment() {
            return get_send_comment;
        }

        public void setGet_send_comment(String get_send_comment) {
            this.get_send_comment = get_send_comment;
        }

        @Override
        public String toString() {
            return "Comment{" +
                    "comment_add='" + comment_add + '\'' +
                    ", get_comment_by_movieid='" + get_comment_by_movieid + '\'' +
                    ", comment_praise='" + comment_praise + '\'' +
                    ", get_send_comment='" + get_send_comment + '\'' +
                    ", get_reply_comment='" + get_reply_comment + '\'' +
                    '}';
        }
    }

    /**
     * 22 string entries, each with one getter and setter and no default, so any entry missing from
     * the configuration reads as null.
     */
    public static class User {
        String add_favorite;//用户相关
        String get_user_info;
        String batch_get_user_info;
        String login;
        String is_favorites;
        String logout;
        /**
         * reg and register below are separate fields. Nothing here ties one to the other, so each
         * must be set on its own.
         */
        String reg;
        String uploadAvatar;
        String update_password;
        String update_user_info;
        String update_user_deviceId;
        String fresh_sesskey;
        String cancel_favorite;
        String get_favorites;
        String saveHistory;
        String getHistory;
        String clearHistory;
        String register;
        String check_verify;
        String is_bind;
        String find_pwd;
        String bind_phone;

        public String getUploadAvatar() {
            return uploadAvatar;
        }

        public void setUploadAvatar(String uploadAvatar) {
            this.uploadAvatar = uploadAvatar;
        }

        public String getIs_favorites() {
            return is_favorites;
        }

        public void setIs_favorites(String is_favorites) {
            this.is_favorites = is_favorites;
        }

        public String getBind_phone() {
            return bind_phone;
        }

        public void setBind_phone(String bind_phone) {
            this.bind_phone = bind_phone;
        }

        public String getFind_pwd() {
            return find_pwd;
        }

        public void setFind_pwd(String find_pwd) {
            this.find_pwd = find_pwd;
        }

        public String getIs_bind() {
            return is_bind;
        }

        public void setIs_bind(String is_bind) {
            this.is_bind = is_bind;
        }

        public String getCheck_verify() {
            return check_verify;
        }

        public void setCheck_verify(String check_verify) {
            this.check_verify = check_verify;
        }

        public String getRegister() {
            return register;
        }

        public void setRegister(String register) {
            this.register = register;
        }

        public String getClearHistory() {
            return clearHistory;
        }

        public void setClearHistory(String clearHistory) {
            this.clearHistory = clearHistory;
        }

        /**
         * Because the field is named getHistory, its getter becomes getGetHistory. It is easy to
         * confuse with the field itself or with getHistory-style accessors.
         */
        public String getGetHistory() {
            return getHistory;
        }

        public void setGetHistory(String getHistory) {
            this.getHistory = getHistory;
        }

        public String getSaveHistory() {
            return saveHistory;
        }

        public void setSaveHistory(String saveHistory) {
            this.saveHistory = saveHistory;
        }

        public String getAdd_favorite() {
            return add_favorite;
        }

        public void setAdd_favorite(String add_favorite) {
            this.add_favorite = add_favorite;
        }

        public String getBatch_get_user_info() {
            return batch_get_user_info;
        }

        public void setBatch_get_user_info(String batch_get_user_info) {
            this.batch_get_user_info = batch_get_user_info;
        }

        public String getCancel_favorite() {
            return cancel_favorite;
        }

        public void setCancel_favorite(String cancel_favorite) {
            this.cancel_favorite = cancel_favorite;
        }

        public String getFresh_sesskey() {
            return fresh_sesskey;
        }

        public void setFresh_sesskey(String fresh_sesskey) {
            this.fresh_sesskey = fresh_sesskey;
        }

        public String getGet_favorites() {
            return get_favorites;
        }

        public void setGet_favorites(String get_favorites) {
            this.get_favorites = get_favorites;
        }

        public String getGet_user_info() {
            return get_user_info;
        }

        public void setGet_user_info(String get_user_info) {
            this.get_user_info = get_user_info;
        }

        public String getLogin() {
            return login;
        }

        public void setLogin(String login) {
            this.login = login;
        }

        public String getLogout() {
            return logout;
        }

        public void setLogout(String logout) {
            this.logout = logout;
        }

        public String getReg() {
            return reg;
        }

        public void setReg(String reg) {
            this.reg = reg;
        }

        public String getUpdate_password() {
            return update_password;
        }

        public void setUpdate_password(String update_password) {
            this.update_password = update_password;
        }

        public String getUpdate_user_deviceId() {
            return update_user_deviceId;
        }

        public void setUpdate_user_deviceId(String update_user_deviceId) {
            this.update_user_deviceId = update_user_deviceId;
        }

        public String getUpdate_user_info() {
            return update_user_info;
        }

        public void setUpdate_user_info(String update_user_info) {
            this.update_user_info = update_user_info;
        }

        @Override
        public String toString() {
            // Prints 12 of the 22 entries. is_favorites, uploadAvatar, saveHistory, getHistory,
            // clearHistory, register, check_verify, is_bind, find_pwd and bind_phone are not
            // shown, so a missing value there will not be visible in this output.
            return "User{" +
                    "add_favorite='" + add_favorite + '\'' +
                    ", get_user_info='" + get_user_info + '\'' +
                    ", batch_get_user_info='" + batch_get_user_info + '\'' +
                    ", login='" + login + '\'' +
                    ", logout='" + logout + '\'' +
                    ", reg='" + reg + '\'' +
                    ", update_password='" + update_password + '\'' +
                    ", update_user_info='" + update_user_info + '\'' +
                    ", update_user_deviceId='" + update_user_deviceId + '\'' +
                    ", fresh_sesskey='" + fresh_sesskey + '\'' +
                    ", cancel_favorite='" + cancel_favorite + '\'' +
                    ", get_favorites='" + get_favorites + '\'' +
                    '}';
        }
    }

    /**
     * Every entry here has both a getter and a setter and is included in toString.
     */
    public static class Other {
        String feedback_add;
        String movie_correct;
        String recommend_movie;
        String get_update_msg;
        String get_ann;

        public String getFeedback_add() {
            return feedback_add;
        }

        public void setFeedback_add(String feedback_add) {
            this.feedback_add = feedback_add;
        }

        public String getMovie_correct() {
            return movie_correct;
        }

        public void setMovie_correct(String movie_correct) {
            this.movie_correct = movie_correct;
        }

        public String getRecommend_movie() {
            return recommend_movie;
        }

        public void setRecommend_movie(String recommend_movie) {
            this.recommend_movie = recommend_movie;
        }

        public String getGet_update_msg() {
            return get_update_msg;
        }

        public void setGet_update_msg(String get_update_msg) {
            this.get_update_msg = get_update_msg;
        }

        public String getGet_ann() {
            return get_ann;
        }

        public void setGet_ann(String get_ann) {
            this.get_ann = get_ann;
        }

        @Override
        public String toString() {
            return "Other{" +
                    "feedback_add='" + feedback_add + '\'' +
                    ", movie_correct='" + movie_correct + '\'' +
                    ", recommend_movie='" + recommend_movie + '\'' +
                    ", get_update_msg='" + get_update_msg + '\'' +
                    ", get_ann='" + get_ann + '\'' +
                    '}';
        }
    }

    /**
     * Home page addresses: index the home page, list the movie ranking, listIndex the
     * per-category home lists.
     */
    public static class Index {
        /**
         * Index has getters only and no setters, so these three fields cannot be assigned through
         * its methods. Within com.lorvinex.entity they are package-private and can still be
         * assigned directly. It also has no toString override.
         */
        String index;
        String list;
        String listIndex;

        public String getIndex() {
            return index;
        }

        public String getList() {
            return list;
        }

        public String getListIndex() {
            return listIndex;
        }
    }

    /**
     * toString prints four of the five entries and leaves out index.
     */
    public static class Item {
        String index;//影视项跳转相关
        String get_play_count;
        String movie_info;
        String get_play_data;
        String get_point;

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getGet_play_count() {
            return get_play_count;
        }

        public void setGet_play_count(String get_play_count) {
            this.get_play_count = get_play_count;
        }

        public String getGet_play_data() {
            return get_play_data;
        }

        public void setGet_play_data(String get_play_data) {
            this.get_play_data = get_play_data;
        }

        public String getGet_point() {
            return get_point;
        }

        public void setGet_point(String get_point) {
            this.get_point = get_point;
        }

        public String getMovie_info() {
            return movie_info;
        }

        public void setMovie_info(String movie_info) {
            this.movie_info = movie_info;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "get_play_count='" + get_play_count + '\'' +
                    ", movie_info='" + movie_info + '\'' +
                    ", get_play_data='" + get_play_data + '\'' +
                    ", get_point='" + get_point + '\'' +
                    '}';
        }
    }

    /**
     * Shares its simple name with java.util.List but is an unrelated class holding nine string
     * entries, each with a getter and setter.
     */
    public static class List {
        String sp_list;
        String dy_list;
        String zy_list;
        String dsj_list;
        String dm_list;
        String home_page;
        String all_list;
        String sp_detail;
        String rank;

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getSp_detail() {
            return sp_detail;
        }

        public void setSp_detail(String sp_detail) {
            this.sp_detail = sp_detail;
        }

        public String getSp_list() {
            return sp_list;
        }

        public void setSp_list(String sp_list) {
            this.sp_list = sp_list;
        }

        public String getAll_list() {
            return all_list;
        }

        public void setAll_list(String all_list) {
            this.all_list = all_list;
        }

        public String getDm_list() {
            return dm_list;
        }

        public void setDm_list(String dm_list) {
            this.dm_list = dm_list;
        }

        public String getDsj_list() {
            return dsj_list;
        }

        public void setDsj_list(String dsj_list) {
            this.dsj_list = dsj_list;
        }

        public String getDy_list() {
            return dy_list;
        }

        public void setDy_list(String dy_list) {
            this.dy_list = dy_list;
        }

        public String getHome_page() {
            return home_page;
        }

        public void setHome_page(String home_page) {
            this.home_page = home_page;
        }

        public String getZy_list() {
            return zy_list;
        }

        public void setZy_list(String zy_list) {
            this.zy_list = zy_list;
        }

        @Override
        public String toString() {
            // Labels itself ConfigList rather than List and prints six entries. sp_list, sp_detail
            // and rank are omitted.
            return "ConfigList{" +
                    "all_list='" + all_list + '\'' +
                    ", home_page='" + home_page + '\'' +
                    ", dy_list='" + dy_list + '\'' +
                    ", dsj_list='" + dsj_list + '\'' +
                    ", dm_list='" + dm_list + '\'' +
                    ", zy_list='" + zy_list + '\'' +
                    '}';
        }
    }

    /**
     * Single-entry group. getParser() hands back an empty one when unset, so
     * getMovie_source_parse() then returns null rather than throwing.
     */
    public static class Parser {
        String movie_source_parse;

        public String getMovie_source_parse() {
            return movie_source_parse;
        }

        public void setMovie_source_parse(String movie_source_parse) {
            this.movie_source_parse = movie_source_parse;
        }
    }

    /**
     * Two string entries. getTv() supplies an empty Tv when unset, so both getters then return
     * null.
     */
    public static class Tv {
        String tv_live;
        String tv_live_url;

        public String getTv_live() {
            return tv_live;
        }

        public void setTv_live(String tv_live) {
            this.tv_live = tv_live;
        }

        public String getTv_live_url() {
            return tv_live_url;
        }

        public void setTv_live_url(String tv_live_url) {
            this.tv_live_url = tv_live_url;
        }

        @Override
        public String toString() {
            return "Tv{" +
                    "tv_live='" + tv_live + '\'' +
                    ", tv_live_url='" + tv_live_url + '\'' +
                    '}';
        }
    }

    /**
     * Fields are private, unlike the package-private fields of the other groups, so access goes
     * only through these getters and setters. getSp() has no fallback, and the outer toString
     * omits this group. Callers must check for null before reaching these values, and logs will
     * not show them.
     */
    public static class SP{
        private String detail;
        private String hot;
        private String list;

        /**
         * list here is a String, unrelated to the nested List type or to java.util.List.
         */
        public String getList() {
            return list;
        }

        public void setList(String list) {
            this.list = list;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getHot() {
            return hot;
        }

        public void setHot(String hot) {
            this.hot = hot;
        }
    }
}
