/*
 * Static helpers that read and rewrite HLS playlists on disk line by line. getVideoUrls,
 * getMaxVideoUrl and replaceVideoPath share one rule: the line right after an #EXTINF line is a
 * segment URI, tracked by a flag set while reading the tag line and consumed on the following
 * line. getNestingPath returns the first variant playlist URI after #EXT-X-STREAM-INF, and findKey
 * pulls the first quoted value from the first key line. replaceVideoPath writes a copy with new
 * segment paths and key, then swaps it in under a new name. createM3u8 assembles playlist text
 * from a list of segment records in a StringBuilder.
 */
package com.lorvinex.download;

import com.lorvinex.entity.MovieItemSource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class m3u8 {

    public static final String DURATION_TAG = "#EXTINF";
    public static final String KEY_TAG = "#EXT-X-KEY";
    public static final String NESTING_TAG = "#EXT-X-STREAM-INF";
    private static final String TAG = "m3u8";
    /**
     * Returns the segment URIs in file order, or null when the file has no segment lines or cannot
     * be read; it never returns an empty array. For "#EXTINF:4.0,", "a.ts", "#EXTINF:3.5,", "b.ts"
     * the result is {"a.ts", "b.ts"}.
     */
    public static String[] getVideoUrls(String m3u8Path) {
        BufferedReader br = null;
        FileReader fr = null;
        ArrayList<String> list = new ArrayList<String>();
        try {
            fr = new FileReader(m3u8Path);
            br = new BufferedReader(fr);
            String line = "";
            boolean flag = false;
            while ((line = br.readLine()) != null) {
                // The flag is tested before the tag check, so the tag line itself is never added.
                // Because any non-tag line clears the flag, only the line immediately after the
                // tag is taken, whatever it contains.
                if (flag) {
                    list.add(line);
                }
                if (isDurationTag(line)) {
                    flag = true;
                } else {
                    flag = false;
                }
            }

            if (list.size() > 0) {
                String[] urls = new String[list.size()];
                list.toArray(urls);
                return urls;
            }
            return null;

        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * startsWith is case-sensitive and requires the tag at the very start of the line.
     */
    private static boolean isDurationTag(String line) {
        return line.startsWith(DURATION_TAG);
    }

    /**
     * newPaths[k] replaces the k-th segment URI in file order, so the array needs at least as many
     * entries as there are segments. With fewer, the index exception is caught and printed before
     * the delete, and the original file stays in place.
     */
    public static void replaceVideoPath(String[] newPaths, String m3u8Path, String newFileName, String key) {
        System.out.println("key new = " + key);
        File f = new File(m3u8Path);
        File newF = new File(f.getParent(), f.getName() + ".temp");
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            br = new BufferedReader(new FileReader(f));
            bw = new BufferedWriter(new FileWriter(newF));
            boolean newLine = true;
            String line = "";
            boolean flag = false;
            int i = 0;
            while ((line = br.readLine()) != null) {

                // A separator is written before every line except the first, so the output has no
                // trailing line break, and line breaks follow the platform separator.
                if (newLine) {
                    newLine = false;
                } else {
                    bw.newLine();
                }

                // 替换密钥地址
                if (line.startsWith(KEY_TAG)) {
                    // The pattern is lazy, so the group runs from the first quote to the next
                    // quote on the line. replace() then swaps every occurrence of that text for
                    // key.
                    String regex = "\\\"(.*?)\\\"";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher m = pattern.matcher(line);
                    // A key line with no quoted value is copied unchanged.
                    if (m.find()) {
                        String group = m.group(1);
                        System.out.println("key old = " + group);
                        System.out.println("key old line = " + line);
                        line = line.replace(group, key);
                        System.out.println("key 替换成功 = " + line);
                    }
                }

                // The flag was set by the previous line, so this line is the segment URI and is
                // replaced by the next entry of newPaths.
                if (flag) {
                    bw.write(newPaths[i++]);
                } else {
                    bw.write(line);
                }
                if (isDurationTag(line)) {
                    flag = true;
                } else {
                    flag = false;
                }
            }

            // Closing here flushes the buffered copy to disk before the original is deleted and
            // the copy is renamed; the later closes in finally are then no-ops.
            bw.close();
            br.close();
            // The original is deleted before the rename, and the result takes newFileName in the
            // same directory, so when that name differs, the original name no longer exists
            // afterwards.
            if (!f.delete()) {
                throw new IOException("Could not delete " + f);
            }
            if (!newF.renameTo(new File(f.getParent(), newFileName))) {
                throw new IOException("Could not rename " + newF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }

        }
    }

    /**
     * ------------------嵌套判断----------------------
     */
    public static String getNestingPath(String m3u8Path) {

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(m3u8Path));
            String line = "";
            boolean flag = false;
            // Returns the line right after the first #EXT-X-STREAM-INF, which is the first variant
            // listed, not one chosen by bandwidth; returns null when there is none or the file
            // cannot be read.
            while ((line = br.readLine()) != null) {
                if (flag) {
                    return line;
                }
                if (line.startsWith(NESTING_TAG)) {
                    flag = true;
                } else {
                    flag = false;
                }
            }

            return null;

        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * 取出第一个密钥行中引号内的内容
     */
    public static String findKey(String m3u8Path) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(m3u8Path));
            String line = "";
            while ((line = br.readLine()) != null) {
                // Only the first key line is examined; for `#EXT-X-KEY:METHOD=AES-128,URI="k.key"`
                // this returns k.key. The loop returns on its first match, and the whole line is
                // returned when the line has no quoted text.
                if (line.startsWith(KEY_TAG)) {
                    String regex = "\\\"(.*?)\\\"";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher m = pattern.matcher(line);
                    while (m.find()) {
                        String group = m.group(1);
                        return group;
                    }
                    return line;
                }
            }
            return null;

        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
            }
        }

    }

    public static String getMaxVideoUrl(String m3u8Path) {
        BufferedReader br = null;
        FileReader fr = null;
        float max_duration = 0; // 时间峰值
        String max_url = null;

        // Group 1 captures the leading duration number, e.g. "#EXTINF:9.5," gives 9.5.
        String regex = "^#EXTINF:(\\d+\\.?\\d*),?\\d*";
        try {
            // 读取文件
            fr = new FileReader(m3u8Path);
            br = new BufferedReader(fr);
            String line = "";
            boolean flag = false;// 开关

            // Picks the URI after the segment with the strictly greatest duration, so ties keep
            // the earlier segment. Durations 4, 9.5, 9.5 return the URI after the first 9.5. With
            // max_duration starting at 0, a file whose durations are all zero yields null.
            while ((line = br.readLine()) != null) {
                if (flag) {
                    max_url = line;
                }
                if (line.startsWith(DURATION_TAG)) {

                    // 取出最大长度
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        float duration = Float.valueOf(m.group(1));
                        if (duration > max_duration) {
                            max_duration = duration;
                            flag = true;
                            // continue skips the reset below, so the flag survives to the next
                            // line, which is then recorded as max_url.
                            continue;
                        }
                    }
                }
                flag = false;
            }

        } catch (Exception ef) {
            // A read failure returns null even if a candidate URI was already found.
            max_url = null;
        } finally {
            try {

                if (br != null) {
                    // 读取文件关闭
                    br.close();
                }
            } catch (IOException e) {

            }
        }
        return max_url;
    }

    /**
     * 拼接m3u8文件内容
     */
    public static void createM3u8(List<MovieItemSource.RealSourceInfo> list){
        StringBuilder sb=new StringBuilder();
        sb.append("#EXTM3U\n");
        sb.append("#EXT-X-VERSION:3\n");
        // The target duration is the largest segment duration: durations 4, 6, 5 give
        // "#EXT-X-TARGETDURATION:6", and an empty list gives 0 with no segment entries.
        int max_duration=0;
        int length=list.size();
        //循环遍历出播放时间的峰值
        for(int i=0;i<length;i++){
            if(list.get(i).getDuration()>max_duration){
                max_duration=list.get(i).getDuration();
            }
        }
        //最大播放时间的峰值
        sb.append("#EXT-X-TARGETDURATION:"+max_duration+"\n");
        sb.append("#EXT-X-MEDIA-SEQUENCE:0\n");
        //把每一片的播放时间和地址加入m3u8文件
        for(int i=0;i<length;i++){
            // Each segment adds two lines, "#EXTINF:<duration>," and its URL, in list order.
            sb.append("#EXTINF"+":"+list.get(i).getDuration()+","+"\n"+list.get(i).getUrl()+"\n");
        }
        sb.append("#EXT-X-ENDLIST");
        System.out.println("生成m3u8文件");
    }
}
