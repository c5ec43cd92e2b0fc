package com.lorvinex.http;

import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LorviNexUrl {
    /**
     * Joins parameters in both getParamActionUrl overloads. In the code-based one it also precedes
     * the first pair, because actions such as index.php?c=user&a=center already carry their own
     * question mark.
     */
    public static String DIVISION = "&";

    /**
     * Codes accepted by getRandomUrl; each selects one address list from the configured function
     * URLs.
     */
    public static final int LIST_URLS = 1;
    public static final int ITEM_URLS = 2;
    public static final int SEARCH_URLS = 3;
    public static final int PARSER_URLS = 4;
    public static final int TV_URLS = 5;
    public static final int USER_URLS = 6;
    public static final int COMMENT_URLS = 7;
    public static final int OTHER_URLS = 8;
    public static final int STATIC_URLS = 9;
    public static final int GOLD_URLS = 10;

    public static String getRandomUrl(int urlsCode) {
        List<String> urlsList = null;
        String result = "";
        try {
            // An unknown code matches no case, so urlsList stays null and an empty string is
            // returned. Any exception while reading the configuration is caught and also yields an
            // empty string.
            switch (urlsCode) {
                case LIST_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getList();
                    break;
                case ITEM_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getItem();
                    break;
                case SEARCH_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getSearch();
                    break;
                case PARSER_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getParser();
                    break;
                case TV_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getTv();
                    break;
                case USER_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getUser();
                    break;
                case COMMENT_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getComment();
                    break;
                case OTHER_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getOther();
                    break;
                case STATIC_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getStatic_cache();
                    break;
                case GOLD_URLS:
                    urlsList = TTKVodConfig.getDynamicConfig().getFunction_urls().getGold_2();
                    break;
            }

            if (urlsList == null || urlsList.size() == 0) {
                return "";
            }

            // Math.random() lies in [0, 1), so the index is always between 0 and size-1. For
            // example, with three addresses a draw of 0.7 gives 2.1, which is truncated to index
            // 2.
            result = urlsList.get((int) (Math.random() * urlsList.size()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /****
     * 请求使用
     *
     * @param urlCode
     * @param action
     * @return 随机选出的地址拼接action，地址为空时返回空串
     */
    public static String getActionUrl(int urlCode, String action) {
        String url = getRandomUrl(urlCode);
        // The action is appended only to a non-empty base, so a missing address gives an empty
        // string rather than a bare action path.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + action;
    }

    public static String getParamActionUrl(int urlCode, String action, Map<String, Object> map) {
        String params = "";
        String url = getActionUrl(urlCode, action);
        if (map != null) {
            // The TreeMap sorts the keys, so the query order is fixed. For example, the action
            // index.php?c=user&a=center with {fields=fav_num} gives base +
            // index.php?c=user&a=center&fields=fav_num.
            TreeMap<String, Object> treeMap = new TreeMap<String, Object>(map);
            Set<String> keySet = treeMap.keySet();
            for (String str : keySet) {
                params += DIVISION + str + "=" + URLEncoder.encode(String.valueOf(treeMap.get(str)));
            }
            // The result is empty whenever no base address was found. With a null map this holds
            // too, because url and params are then both empty.
            if (TextUtils.isEmpty(url)) {
                return "";
            }
        }
        System.out.println("http url = " + url + params);
        return url + params;
    }

    public static String getParamActionUrl(String baseUrl, Map<String, Object> params) {
        String param = "";
        if (params != null) {
            // Here the first pair gets no separator because the question mark is added below. For
            // example, {b=2, a=x y} gives baseUrl?a=x+y&b=2, and a null map gives baseUrl followed
            // by a lone question mark.
            TreeMap<String, Object> treeMap = new TreeMap<String, Object>(params);
            boolean isFirst = true;//第一次拼接Division
            Set<String> keySet = treeMap.keySet();
            for (String str : keySet) {
                param += ((isFirst ? "" : DIVISION) + str + "=" + URLEncoder.encode(String.valueOf(treeMap.get(str))));
                isFirst = false;
            }
        }
        String url = baseUrl + "?" + param;
        return url;
    }

    /***
     * 创建mapParams
     *
     * @return
     */
    public static Map<String, Object> getParamsMap() {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        return paramsMap;
    }

    /***
     * 判断是否为HTTP
     *
     * @param url
     * @return
     */
    public static boolean isHttp(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Pattern p = Pattern.compile("http:\\/\\/[^\\s]*");
        Matcher m = p.matcher(url);

        return m.find();
    }
}
