/*
 * Turns an array of segment URLs into an ffconcat playlist file and reports the file on the main
 * thread. start() runs an ExecuteThread that splits the URLs into batches of five, runs each batch
 * as a ReadCall on a fixed pool, and reassembles the per-URL values in order. It then feeds each
 * URL with a duration to MakeOne, which writes the file. The duration is the preset list entry in
 * seconds when that list is non-empty, otherwise the value the tasks filled in. setUrls must come
 * before start(), and stop() cancels a pass that is still running.
 */
package com.lorvinex.ttkvod.play.concat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DurationReader {
    /**
     * Read by each ReadCall constructor on the worker thread, so it must not be replaced while a
     * pass runs.
     */
    private String[] cUrls;
    /**
     * Volatile because the worker thread, the pool threads and the calling thread all read these
     * flags without locking.
     */
    public volatile boolean isRunning;
    public volatile boolean breaking;
    private List<Integer> listDur;
    private ExecuteThread executeThread;
    public DurationReader(Context context,List<Integer> listDur){
        this.cMake = new MakeOne(context);
        this.listDur = listDur;
        this.executeThread = new ExecuteThread();
    }

    private final int HMSG_COMPLETE =1001;

    /**
     * Bound to the main looper, so onComplete always runs on the UI thread. A listener must be set
     * before a pass finishes, because it is called here without a null check.
     */
    private Handler cHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HMSG_COMPLETE:
                    completeListener.onComplete(cMake.getPath(),cMake.getFilename());
                    break;
            }
        }
    };

    private MakeOne cMake;
    private OnReadCompleteListener completeListener;

    public interface OnReadCompleteListener {
        void onComplete(String path, String filename);
    }

    /**
     * @param completeListener 数据读取完成回调
     */
    public void setOnCompleteListener(OnReadCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * @param listDur 预置长度列表
     */
    public void setDurations(List<Integer> listDur) {
        this.listDur = listDur;
    }

    /**
     * @param urls 地址列表
     */
    public void setUrls(String[] urls) {
        this.cUrls = urls;
    }

    /**
     * @param url 根据地址获取缓存节点文件的位置
     */
    public String getPath(String url) {
        // Looks up the file by the URL's name alone. A file built from a list whose first URL is
        // url is found here, and the method gives null until MakeOne.end has written it.
        File one = new File(cMake.getDir(),cMake.name(url));
        return one.exists() ? one.getPath() : null;
    }

    /**
     * @param url 根据地址获取到节点文件名
     */
    public String getName(String url) {
        return cMake.name(url);
    }

    /**
     * The pool is sized to the processor count and created with each ExecuteThread; cancel() or the
     * end of run() shuts it down.
     */
    private class ExecuteThread extends Thread{
        /**
         * Batch size. For example, 12 URLs give ReadCalls (0,5), (5,5) and the remainder (10,2).
         */
        private static final int READ_URLS=5;
        private int processors;
        private ExecutorService executorService;
        {
            processors = Runtime.getRuntime().availableProcessors();
            executorService = Executors.newFixedThreadPool(processors);
        }

        @Override
        public void run() {
            isRunning = true;
            breaking = false;
            List<ReadCall> callableList = new ArrayList<>();
            int uLen = cUrls.length;
            int i;
            for(i=0; i<uLen/READ_URLS; i++){
                callableList.add(new ReadCall(i * READ_URLS,READ_URLS));
            }
            int mLen = uLen % READ_URLS;
            if(mLen != 0){
                callableList.add(new ReadCall(i * READ_URLS,mLen));
            }
            try {
                long[] durations = new long[uLen];

                // Blocks until every batch has finished. The futures come back in the same order
                // as callableList, and each ItemInfo carries its own start index for copying back.
                List<Future<ItemInfo>> items = executorService.invokeAll(callableList);

                // After stop(), no file is written and no callback is sent. The finally block
                // still clears isRunning.
                if(breaking){
                    return;
                }

                for(Future<ItemInfo> future : items) {
                    // A failed task surfaces here as an ExecutionException. It is caught below, so
                    // nothing is written and the listener is not called.
                    ItemInfo item = future.get();

                    for(int j=item.start; j<item.start+item.len; j++){
                        durations[j] = item.result[j - item.start];
                    }
                }
                // Resets MakeOne so entries from an earlier pass are not appended to this one.
                cMake.clear();
                long dur;
                for(int k=0; k<uLen; k++){
                    if((listDur == null) || (listDur.size() == 0)){
                        dur = (durations[k]/1000);
                    } else {
                        // Preset entries are seconds. For example, 12 becomes 12000, which MakeOne
                        // writes as "duration 12.000". When this list is non-empty it needs at
                        // least as many entries as cUrls.
                        dur = listDur.get(k) * 1000L;
                    }
                    cMake.add(cUrls[k],dur);
                }
                cMake.end();
                // If end() hit an IOException, getPath() is still null after clear(), and the
                // listener receives a null path.
                cHandler.sendEmptyMessage(HMSG_COMPLETE);

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                // Clearing isRunning lets start() launch a new pass. Shutting down the pool lets
                // its threads exit, since each ExecuteThread owns its own pool.
                isRunning = false;
                executorService.shutdown();
            }
        }

        public void cancel(){
            if(isRunning){
                // breaking is set before shutdownNow so the task loops see it and stop early, and
                // run() skips writing after invokeAll returns.
                breaking = true;
                executorService.shutdownNow();
            }
        }
    }

    /**
     * A Thread can be started only once, so a finished run is replaced by a new ExecuteThread.
     */
    public void start(){
        if((cUrls != null) && !isRunning) {
            if (executeThread.getState() == Thread.State.TERMINATED) {
                executeThread = new ExecuteThread();
            }
            executeThread.start();
        }
    }

    /**
     * Does nothing unless a pass is running.
     */
    public void stop(){
        executeThread.cancel();
    }

    /**
     * Copies its slice of cUrls at construction on the worker thread. result[i] in the returned
     * ItemInfo belongs to cUrls[start + i].
     */
    private class ReadCall implements Callable<ItemInfo> {
        private final String[] urls;

        private final int start;
        private final int len;

        private ReadCall(int start, int len){
            this.start = start;
            this.len = len;
            this.urls = new String[len];
            for(int i=0; i<len; i++){
                urls[i] = cUrls[start + i];
            }
        }

        @Override
        public ItemInfo call() throws Exception {
            ItemInfo itemInfo = new ItemInfo(start,len);
            long duration;
            // durations are not probed here; each entry stays 0
            for(int i=0; i<len && !breaking; i++){
                System.out.println("duration = url " + urls[i]);
                duration = 0L;
                itemInfo.result[i] = duration;
                System.out.println("duration = " + duration);
            }
            return itemInfo;
        }
    }

    private class ItemInfo{
        private final int start;
        private final int len;
        private final long[] result;

        private ItemInfo(int start, int len){
            this.start = start;
            this.len = len;
            result = new long[len];
        }
    }
}
