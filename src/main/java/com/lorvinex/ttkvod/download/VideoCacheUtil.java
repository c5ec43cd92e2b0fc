/*
 * Links download records in DownLoadModel to per-video cache folders named by videoId under
 * RootFile.getVideoCacheFiles(). Lookups by movie and episode go through findByMovieAndNum to get
 * a videoId and then query the folder, which holds an m3u8 playlist named after the videoId and
 * numbered .ts segments. getCacheVideos and clearInvalidDownload reconcile the two sides by
 * deleting records or folders, and clearInvalidDownload also sends the removed records to
 * DownloadVideoService. The remaining helpers report storage sizes and delete folders, the videoId
 * variants in the background.
 */
package com.lorvinex.ttkvod.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.lorvinex.entity.Download;
import com.lorvinex.file.RootFile;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.ttkvod.TTKApplication;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * 视频缓存工具类,本类主要负责数据库和文件系统的删除等
 *
 */
public class VideoCacheUtil {

    private static final String TAG = "VideoCacheUtil";

    /**
     * 获取缓存完成的视频列表,同时清理缓存文件夹已不存在的下载记录
     */
    public static List<Download> getCacheVideos(Context context){
    	DownLoadModel downLoadModel=new DownLoadModel(context);
    	// Only completed records are checked; a record whose folder has vanished is deleted from
    	// the database and left out of the result, while an existing folder, even an empty one,
    	// keeps it.
    	List<Download> list=downLoadModel.findCompleteDownload();
    	List<Download> downShow=new ArrayList<>();
    	for (Download download : list) {
    		if (!isCacheExist(download.getVideoId())) {
	    		downLoadModel.deleteByVideoId(download.getVideoId());
			}else{
				downShow.add(download);
			}
    	}
    	return downShow;
    }

    /**
     * 清理指定电影的无效下载缓存
     * @param context
     * @param movieId
     */
    public static void clearInvalidDownload(Context context,int movieId){
        //从数据库中删除下载信息
        DownLoadModel downLoadModel = new DownLoadModel(context);

        // The cast requires the model to return an ArrayList; it is kept as one so it can go into
        // the intent extra below.
        ArrayList<Download> downloads = (ArrayList<Download>) downLoadModel.findAllInvalidVideoByMovidId(movieId);

        if(downloads==null || downloads.size()==0){
            return;
        }

        // Database rows go first; each folder is then deleted with its contents on the calling
        // thread, unlike deleteVideoDir.
        downLoadModel.deleteByDownloads(downloads);

        for(Download download:downloads){

            File videoFile = new File(RootFile.getVideoCacheFiles().getAbsolutePath()+"/"+download.getVideoId());

            deleteDirFiles(videoFile, true);
        }

        //停止下载任务
        Intent intent = new Intent(context, DownloadVideoService.class);
        // The removed records travel under the entity_downloads extra, so the service gets the
        // same list that was deleted from the database.
        intent.setAction("com.lanfanqie.video.remove_download_tasks");
        intent.putExtra("entity_downloads",downloads);
        context.startService(intent);
    }

    /**
     * 返回以videoId为文件夹名缓存的视频的m3u8文件路径,可用来判断本地是否存在这个文件
     * @param videoId 缓存的视频的视频Id
     * @return 缓存的视频的m3u8文件的的本地url, 不存在返回空字符串
     */
    public static String getCacheVideoM3u8(int videoId){
        // For videoId 42 this checks <cache root>/42/42.m3u8.
        File file = new File(RootFile.getVideoCacheFiles().getAbsolutePath()+"/"+videoId,videoId+".m3u8");
        return file.exists()?file.getAbsolutePath():"";
    }

    /** 获取缓存的url地址，传入电影Id和对应电影的集数来查询
     * @param movieId movieid
     * @param num ttknum
     * @return 缓存的下载地址
     */
    public static String getCacheVideoM3u8(int movieId,int num){
        // Uses the application context, so it can be called without an activity; a missing record
        // also yields the empty string.
        DownLoadModel downLoadModel = new DownLoadModel(TTKApplication.getInstance());
        Download download = downLoadModel.findByMovieAndNum(movieId,num);
        return download==null?"":getCacheVideoM3u8(download.getVideoId());
    }

    /**
     * 得到已经缓存的部分视频的可播放链接，每次调用都是依据当前存在的视频来给出的
     * @param videoId 视频Id
     * @return 缓存的视频的本地url列表,按分片序号排序
     */
    public static String[] getCacheVideoPaths(int videoId){

        String[] paths;

        // Only files ending in .ts directly inside the folder are listed; a missing path or a
        // plain file gives an empty array.
        File file = new File(RootFile.getVideoCacheFiles(), ""+videoId);

        if(!file.exists()){
            paths = new String[0];
        }else{
            if(!file.isDirectory()){
                paths = new String[0];
            }else{
                File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.endsWith(".ts");
                    }
                });

                paths = new String[files.length];
                for(int i=0;i<files.length;i++){
                    paths[i]=files[i].getAbsolutePath();
                }

                // Sorts by the numeric segment index: the text between the last slash and the
                // three-character .ts suffix is parsed, so 3.ts comes before 12.ts, which a plain
                // string sort would reverse. A name that does not parse leaves ret at -1.
                Arrays.sort(paths, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        int ret = -1;
                        try{
                            int index1 = Integer.valueOf(lhs.substring(lhs.lastIndexOf("/")+1, lhs.length()-3));
                            int index2 = Integer.valueOf(rhs.substring(rhs.lastIndexOf("/")+1, rhs.length()-3));

                            ret = index1-index2;
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }

                        return ret;
                    }
                });
            }
        }

        return paths;
    }

    /**
     * 得到已经缓存的部分视频的可播放链接，每次调用都是依据当前存在的视频来给出的
     * @param movieId 电影的Id
     * @param num 电影的集数
     * @return 视频详细列表
     */
    public static String[] getCacheVideoPaths(int movieId,int num){

        DownLoadModel downLoadModel = new DownLoadModel(TTKApplication.getInstance());
        Download download = downLoadModel.findByMovieAndNum(movieId,num);
        // No record for the movie and episode gives an empty array rather than null.
        return download==null?new String[0]:getCacheVideoPaths(download.getVideoId());
    }
    /**
     * 查询指定视频是否被缓存, 当videoid对应的文件夹存在时,被判定缓存了
     * @param videoId videoid
     * @return 是否被缓存了
     */
    public static boolean isCacheExist(int videoId){
        File file = new File(RootFile.getVideoCacheFiles(), ""+videoId);
        // Folder existence alone decides, so a folder holding no segments still counts as cached.
        return file.exists();
    }
    /**
     * 详情见isCacheExist(int videoId)
     * @param movieId movie
     * @param num 第几集
     * @return 是否被缓存了
     */
    public static boolean isCacheExist(int movieId,int num){

        DownLoadModel downLoadModel = new DownLoadModel(TTKApplication.getInstance());
        Download download = downLoadModel.findByMovieAndNum(movieId,num);

        // A missing record counts as not cached.
        return download==null?false:isCacheExist(download.getVideoId());
    }

    /**
     * 获得SD卡总大小
     */
    public static long getSDcardTotleSize() {
        String state = Environment.getExternalStorageState();
        long size = 0;
        // Returns 0 when the primary external storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            size = Environment.getExternalStorageDirectory()
                    .getTotalSpace();
        }
        return size;
    }

    /**
     * 获得sd卡剩余容量，即可用大小
     */
    public static long getSDcardAvailableSize() {
        String state = Environment.getExternalStorageState();
        long size = 0;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // getUsableSpace reports the bytes available to this app on the volume.
            size = Environment.getExternalStorageDirectory()
                    .getUsableSpace();
        }
        return size;
    }

    /**
     * 获得移除式SD卡总大小
     * @return 移除式SD卡总大小
     */
    public static long getRemovedSDcardTotleSize() {
        String sdcard = RootFile.getStoragePath(true);
        // getStoragePath(true) returning null or empty means no removable card, reported as 0
        // bytes.
        return TextUtils.isEmpty(sdcard)?0L:new File(sdcard).getTotalSpace();
    }

    /**
     * 获得移除式SD卡剩余容量，即可用大小
     * @return 移除式SD卡剩余容量
     */
    public static long getRemovedSDcardAvailableSize() {
        String sdcard = RootFile.getStoragePath(true);
        // getFreeSpace counts all unallocated bytes on the volume, whereas getSDcardAvailableSize
        // uses getUsableSpace.
        return TextUtils.isEmpty(sdcard)?0L:new File(sdcard).getFreeSpace();
    }

    /**
     * 删除视频文件夹下的文件,保留文件夹本身
     * @param videoId videoid
     */
    public static void deleteVideoDirWithoutParent(int videoId){

        final File file = new File(RootFile.getVideoCacheFiles().getAbsolutePath()+"/"+videoId);

        // Deletion runs on a background thread through EventBus's AsyncExecutor, so this returns
        // before any file is removed.
        AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                deleteDirFiles(file, false);
            }
        });
    }
    /**
     * 删除视频文件夹
     * @param videoId videoid
     */
    public static void deleteVideoDir(int videoId){

        final File file = new File(RootFile.getVideoCacheFiles().getAbsolutePath()+"/"+videoId);

        // Like deleteVideoDirWithoutParent this returns at once; here the folder itself is removed
        // as well once emptied.
        AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                deleteDirFiles(file, true);
            }
        });
    }
    /**
     * 删除文件夹及其所有子文件夹
     * @param file 文件或文件夹
     * @param isDelSelf 是否同时删除file本身
     */
    public static void deleteDirFiles(File file, boolean isDelSelf){
        if(file==null||!file.exists())return;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read; the method then tries to
            // delete the directory itself whatever isDelSelf says.
            if(files==null){
                file.delete();
                return;
            }
            for (int i=0;i<files.length;i++) {
                File fileTmp = files[i];
                if (fileTmp.isDirectory()) {
                    // Subfolders are always removed whole, since isDelSelf only applies to the
                    // top-level file.
                    deleteDirFiles(fileTmp,true);
                } else {
                    fileTmp.delete();
                }
            }
        }
        // A directory is deleted last, after its children, because File.delete fails on a
        // non-empty directory; with isDelSelf false a plain file passed in is left untouched.
        if(isDelSelf)
            file.delete();
    }

    /**
     * 检查videoId对应的缓存视频是否有效
     * @param videoId
     */
    public static boolean isVideoFile(int videoId) {
        File file = new File(RootFile.getVideoCacheFiles().getAbsolutePath()+"/"+videoId);
        // A missing folder or one that cannot be listed counts as invalid.
        if(!file.exists()){
            return false;
        }else {
            File[] files = file.listFiles();
            if(files==null)return false;
            else{
                File f0 = new File(RootFile.getVideoCacheFiles().getAbsolutePath()+"/"+videoId+"/0.ts");
                // 1048576 bytes is 1 MiB. A folder with exactly two entries, one of them 0.ts
                // under that size, counts as failed; a folder with three entries, or an empty but
                // readable folder, counts as valid.
                if(files.length==2&&f0.exists()&&f0.length()<1048576L){//只有m3u8文件与0.ts文件,且0.ts小于1MB视为缓存失败
                    return false;
                }else{
                    return true;
                }
            }
        }
    }
}
