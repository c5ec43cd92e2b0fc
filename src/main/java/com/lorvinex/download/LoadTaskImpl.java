/*
 * Downloads one URL into a file with OkHttp on a background executor, resuming from the file's
 * current length through a Range header and posting progress, completion and final errors to the
 * main thread. start() makes sure the target file exists and then submits a DownloadThread; stop()
 * and cancle() only flip flags that the read loop checks between chunks. A failed attempt calls
 * start() again until restartNum passes MAX_RE_STEAR_NUM, and then onError is reported. Extra
 * request headers are added by an interceptor from a JSON header string, a user agent, or a fixed
 * set for one host.
 */
package com.lorvinex.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvinex.download.exceptions.CreateDownloadFileException;
import com.lorvinex.download.interfaces.LoadTask;
import com.lorvinex.download.interfaces.VideoDownloader;
import com.lorvinex.ttkvod.download.VideoCacheUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.util.AsyncExecutor;
import org.json.JSONObject;

public class LoadTaskImpl implements LoadTask {
	private static final String TAG = "LoadTaskImpl";
	/**
	 * Counts failed attempts; it is reset to 0 only after an error has been reported.
	 */
	int restartNum;
	public static final int MAX_RE_STEAR_NUM = 10;
	/**
	 * These flags are set by the calling thread and read by the worker's read loop.
	 */
	private boolean isStart;

	private String mDir;
	private String mUrl;

	private String mFileName;
	private boolean isCancle;
	private final OkHttpClient mOkHttpClient;
	private VideoDownloader mVideoDownloader;
	private boolean isComplete;
	private Handler mHandler;
	private String userAgent;
	private String header;

	/**
	 *
	 * @param url 资源的地址
	 * @param dir 文件的保存目录
	 * @param fileName 文件的名称（包括后缀）
	 * @param videoDownloader 下载回调接口
	 */
	public LoadTaskImpl(String url, String dir, String fileName, String userAgent, String header,
						VideoDownloader videoDownloader) {
		this.mUrl = url;
		this.mDir = dir;
		this.mFileName = fileName;
		this.mVideoDownloader = videoDownloader;
		// Callbacks posted through this handler run on the main thread.
		mHandler = new Handler(Looper.getMainLooper());

		OkHttpClient.Builder builder = OkHttpClientManager.getOkHttpClient().newBuilder();
		builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS);
		builder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS);

		builder.addInterceptor(new Interceptor() {

			@Override
			public Response intercept(Chain chain) throws IOException {
				String url = chain.request().url().toString();
				Request.Builder newBuilder = chain.request().newBuilder();
				// Precedence: a non-empty JSON header string wins, then userAgent, and only then
				// the host-specific headers. The fields are read when each request runs, so the
				// assignments at the end of the constructor still take effect.
				if (!TextUtils.isEmpty(header)) {
					try {
						JSONObject jsonObject = new JSONObject(header);
						Iterator<String> iterator = jsonObject.keys();
						while (iterator.hasNext()) {
							String key = String.valueOf(iterator.next());
							String value = String.valueOf(jsonObject.get(key));
							System.out.println("LoadTaskImpl.this.header ==> " + key);
							newBuilder.addHeader(key, value);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!TextUtils.isEmpty(userAgent)) {
					newBuilder.addHeader("User-Agent", userAgent);
				}else if(url.indexOf("tudou.com")!=-1) {
					newBuilder.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36") //设置请求UA
							.addHeader("Referer", "http://www.tudou.com"); //设置请求页面url
				}
				Request request = newBuilder.build();
				return chain.proceed(request);
			}
		});

		mOkHttpClient = builder.retryOnConnectionFailure(true).build();

		this.userAgent = userAgent;
		this.header = header;
	}
	private class DownloadThread implements AsyncExecutor.RunnableEx {
		private File mFile;

		public DownloadThread(File file) {
			mFile = file;
		}

		@Override
		public void run() {
			try {
				sendRequest();// 发送请求
				// isComplete is set only by end of stream or a 416 response. A stop leaves
				// both flags false, so neither branch runs and the partial file is kept for
				// resuming.
				if (isComplete) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mVideoDownloader.onProgress(mUrl, mFile.length(), mFile.length());
							mVideoDownloader.onComplete(mUrl);
						}
					});
				} else if (isCancle) {
					// A cancelled download removes the files in the save directory through
					// VideoCacheUtil.
					VideoCacheUtil.deleteDirFiles(new File(mDir),true);
				}
			} catch (final Exception e) {
				// 出错后重新开始下载，超过次数则回调错误
				restartNum++;
				if (restartNum > MAX_RE_STEAR_NUM) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mVideoDownloader.onError(mUrl, e);
						}
					});
					restartNum = 0;
				} else if (isStart && !isCancle) {
					start();
					System.out.println("下载出错， 重试机制 次数 = " + restartNum + "  url = " + mUrl);
				}
			}
		}

		private void sendRequest() throws Exception {
			// The resume offset is the bytes already on disk. Example: a 5000-byte file sends
			// "bytes=5000-".
			long range = mFile.length();

			Request.Builder builder = new Request.Builder();
			builder.url(mUrl);
			builder.addHeader("RANGE", "bytes=" + range + "-");

			Request request = builder.build();
			Call call = mOkHttpClient.newCall(request);
			Response response = call.execute();
			handleResponse(response);// 处理响应
		}

		public void handleResponse(Response response) throws Exception {
			int code = response.code();
			if (code >= 400) { // 请求错误
				response.body().close();
				if (code == 416) { // 416表示range越界,服务器认为已经下载完成
					// 说明之前已经下载，应该之前已经下完了
					// 告诉线程下载完成
					isComplete = true;
				} else {
					throw new Exception("服务端响应：" + code);
				}

			} else {
				// Writes at the existing length only for a 206 that advertises range support; a
				// 200 or any other code below 400 writes from byte 0.
				long range = 0;
				switch (code) {
					case 200: // ---200表示请求服务端整个文件成功，从文件开头重新写入
						break;
					case 206: // ---206表示部分请求成功，但由于是从已经下载的位置继续下载，所以这样的请求我们返回的是从已下载位置继续下载的文件，也就是我正真需要的
						if (isSupportRange(response)) {
							range = mFile.length();
						}
						break;
				}

				try {
					saveFile(response, range);
				} catch (Exception e) {
					throw e;
				}
			}

		}

		public void saveFile(Response response, long range) throws IOException {
			InputStream is = null;
			byte[] buf = new byte[2048];
			int len = 0;
			RandomAccessFile randomAccessFile = null;
			try {
				is = response.body().byteStream();

				randomAccessFile = new RandomAccessFile(mFile, "rw");// 也可以用文件输出流来写入文件
				randomAccessFile.seek(range); // 跳过指定的字节

				long start = range;
				// The total is Content-Length plus the offset. Example: range 5000 with
				// Content-Length 3000 gives 8000; it is 0 for encoded bodies or an unparseable
				// length.
				long total = measureTotalLength(response, range);

				// Stop and cancel take effect only between 2048-byte chunks.
				while (isStart && !isCancle) {
					len = is.read(buf);

					if (len == -1) {
						isComplete = true;// 标记完成状态
						break;
					}

					start += len;

					randomAccessFile.write(buf, 0, len);

					// One progress message is posted per chunk, carrying the absolute byte
					// position.
					final long finalS = start;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mVideoDownloader.onProgress(mUrl, total, finalS);
						}
					});

				}// end of while
			} catch (Exception e) {
				throw e;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						// ignore
					}
				}
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (IOException e) {
						// ignore
					}
				}
				try {
					if (response != null)
						response.body().close();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Writes the given bytes to a fixed file in the external storage root, replacing any existing
	 * file.
	 */
	static private void createFileWithByte(byte[] bytes) {
		// 根据byte数组，生成文件
		File file = new File(Environment.getExternalStorageDirectory(), "ca.cer");
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;

		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	public void start() {
		isComplete = false;
		isStart = true;
		isCancle = false;


		// onStart runs synchronously on the caller's thread, before the target file is checked.
		mVideoDownloader.onStart(mUrl);

		File file;
		try {
			file = getLoadFile(mDir, mFileName);//获取要下载的目标文件
		} catch (Exception e) {
			// A failure to create the file is reported at once and does not count toward retries.
			isStart = false;
			mVideoDownloader.onError(mUrl, e);
			return;
		}

		// Each call submits a new DownloadThread on an executor from AsyncExecutor.create().
		AsyncExecutor.create().execute(new DownloadThread(file)); // 开始下载
	}

	@Override
	public void cancle() {
		// Only sets the flag; the loop exits and, because isComplete stays false, the worker
		// deletes the directory's files.
		isCancle = true;
	}

	@Override
	public void stop() {
		// Leaves the partial file in place so the next start() resumes from its length.
		isStart = false;
	}

	@Override
	public boolean isStart() {
		return isStart;
	}

	private File getLoadFile(String dir, String fileName) throws CreateDownloadFileException {
		File file = new File(dir, fileName);
		try {
			// An existing file is reused as is, and its length becomes the resume offset.
			if (!file.exists()) {
				if (!file.createNewFile()) {
					throw new CreateDownloadFileException(file.getAbsolutePath() + "下载文件创建失败");
				}
			}
		} catch (Exception e) {
			throw new CreateDownloadFileException(file.getAbsolutePath() + "下载文件创建失败");
		}

		return file;
	}

	private long measureTotalLength(Response response, long range) {
		long totlelength = 0;
		// 需要排除一些请求，例如传输内容是根据编码而定的
		if (TextUtils.isEmpty(response.header("Transfer-Encoding")) && TextUtils.isEmpty(response.header("Content-Encoding"))) { // 不存在这个请求头
			String length = response.header("Content-Length");
			if (!TextUtils.isEmpty(length)) {
				try {
					totlelength = Long.valueOf(length);
				} catch (NumberFormatException e) {
					totlelength = 0;
					return totlelength;
				}

				totlelength += range;
			}
		}
		return totlelength;
	}

	private boolean isSupportRange(final Response response) {
		boolean isSupport = false;

		if (response != null) {
			Headers headers = response.headers();
			// Accept-Ranges must equal "bytes" exactly; Content-Range is consulted only when
			// Accept-Ranges is absent.
			String ranges = headers.get("Accept-Ranges");
			if (!TextUtils.isEmpty(ranges)) {
				if (ranges.equals("bytes")) {
					isSupport = true;
				}
			} else {
				ranges = headers.get("Content-Range");
				if (!TextUtils.isEmpty(ranges)) {
					if (ranges.startsWith("bytes")) {
						isSupport = true;
					}
				}
			}
		}

		return isSupport;
	}

}
