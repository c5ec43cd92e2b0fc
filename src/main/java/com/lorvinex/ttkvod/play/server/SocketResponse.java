/*
 * Serves one HTTP request per accepted socket on a daemon thread, then closes the connection. The
 * request path is mapped to a file, either as given or under dir, and rejected unless its
 * canonical path lies inside dir or the video cache. A single bytes range is parsed, and the reply
 * streams the whole file (200), a byte range (206) or headers alone (404).
 */
package com.lorvinex.ttkvod.play.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.HashMap;

import com.lorvinex.file.RootFile;

public class SocketResponse extends Thread{

	private Socket socket;
	
	private File dir;
	
	public SocketResponse(Socket socket,File dir) {
		this.socket = socket;
		this.dir = dir;
		super.setDaemon(true);
	}

	@Override
	public void run() {
		try {
			haveOneRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void haveOneRequest() throws IOException{
		InputStreamReader streamReader = new InputStreamReader(socket.getInputStream());
		BufferedReader bufferedReader = new BufferedReader(streamReader);
		
		// An empty or missing request line gets no response; the socket is just shut.
		String firstLine = bufferedReader.readLine();
		if(firstLine==null||firstLine.length()==0){
			socket.shutdownInput();
			socket.close();
			return;
		}
		
		HashMap<String,String> reqHeader = new HashMap<>(10);
		// Headers are read up to the blank line; lines without a colon or value are skipped, a
		// repeated name keeps its last value, and case is kept, so only an exact 'Range' is found.
		for(;;){
			String line = bufferedReader.readLine();
			if(line==null || line.trim().isEmpty()){
				break;
			}
			
			int pIndex = line.indexOf(':');
			if(pIndex==-1||line.length()<=pIndex+1){
				continue;
			}
			String key = line.substring(0, pIndex);
			String value = line.substring(pIndex+1).trim();
			reqHeader.put(key, value);
		}
		
		
		String reqPath = firstLine.split(" ")[1];
		
		// The path is tried as an absolute file first; if nothing exists there, '/a.ffconcat'
		// becomes dir/a.ffconcat.
		File f = new File(reqPath);
		boolean localExists = f.exists();
		if(!localExists){
			f = new File(dir,reqPath);
		}		
		boolean inDir = isInsideDir(f);
		String reqRange = reqHeader.get("Range");
		long start = -1;
		long end = -1;
		if(reqRange!=null){
			// Example: 'bytes=100-' becomes '100-', giving start 100 and end -1; 'bytes=100-199'
			// gives end 199. 'bytes=-500' has the dash at index 0 and leaves start at -1.
			reqRange = reqRange.replace("bytes", "").replace("=", "").trim();
			int pIndex = reqRange.indexOf('-');
			if(pIndex!=-1&&pIndex!=0){
				start = Long.valueOf(reqRange.substring(0, pIndex));
				if(reqRange.length()>pIndex+1){
					end = Long.valueOf(reqRange.substring(pIndex+1));
				}
			}
		}
		
		String statusMsg;
		long length;
		int statusCode;
		if(!inDir||(!localExists&&!f.exists())){
			statusCode = 404;
			statusMsg = "NOFILE";
			length = 0;
		}else{
			statusMsg = "OK";
			length = f.length();
			// Example with length 1000: start 100, end -1 gives 206; start 0 with no end, or start
			// 1000, falls back to 200 with the whole file.
			if((start > 0 || (start == 0 && end != -1)) && (start < length && end < length)){
				statusCode = 206;
			}else{
				statusCode = 200;
			}
		}

		int pIndex = f.getName().lastIndexOf('.');
		String suffix = pIndex==-1?null:f.getName().substring(pIndex).toLowerCase();
		String mime ;
		if(suffix==null){
			mime = "application/octet-stream";
		}else if(suffix.equals(".mp4")){
			mime = "video/mpeg4";
		}else if(suffix.equals(".avi")){
			mime = "video/avi";
		}else if(suffix.equals(".ffconcat")){
			mime = "text/plain";
		}else if(suffix.equals(".ts")){
			mime = "video/mpeg4";
		}else if(suffix.equals(".m3u8")){
			mime = "text/plain";
		}else {
			mime = "application/octet-stream";
		}
		
		OutputStream outputStream = socket.getOutputStream();
		PrintStream printStream = new PrintStream(outputStream);
		
		printStream.println("HTTP/1.1 "+statusCode+" "+statusMsg);
		printStream.println("Content-Type:"+mime);
		// For 206 the span is inclusive: start 100, end -1, length 1000 gives 999 - 100 + 1 = 900.
		printStream.println("Content-Length:"+(statusCode==206?((end==-1?length-1:end)-start+1):length));
		printStream.println("Status: "+statusCode+" "+statusMsg);
		printStream.println("Accept-Ranges:bytes");
		printStream.println("user-agent:ijkplayer");

		// Files over 1 MiB use a 32 KiB buffer, smaller ones 8 KiB.
		int bLen = length>(1<<20) ? (1<<15) : (1<<13);
		if(statusCode==200){
			printStream.println();
			FileInputStream fileInStream = new FileInputStream(f);
			byte[] buffer = new byte[bLen];
			for(;;){
				int len = fileInStream.read(buffer);
				if(len==-1){
					break;
				}
				printStream.write(buffer,0,len);
			}
			fileInStream.close();
		}else if(statusCode==206){
			long rEnd = (end==-1)?(length-1):end;
			printStream.println("Content-Range: bytes "+start+"-"+rEnd+"/"+length);
			printStream.println();
			RandomAccessFile randomFile = new RandomAccessFile(f, "r");
			randomFile.seek(start);
			byte[] buffer = new byte[bLen];
			int bufferLen = buffer.length;
			// nCount is the range size and rCount what has been written; the loop ends at end of
			// file or once rCount reaches nCount.
			long nCount = (rEnd-start)+1;
			long rCount = 0;
			for(;;){
				int len = randomFile.read(buffer,0,bufferLen);
				if(len==-1){
					break;
				}

				printStream.write(buffer,0,len);

				rCount+=len;
				
				if(rCount>=nCount){
					break;
				}
				
				// Once less than a full buffer remains, later reads are limited to the remainder.
				if((nCount-rCount)<bufferLen){
					bufferLen = (int)(nCount-rCount);
				}
			}
			randomFile.close();
		}else{
			printStream.println();
		}
		
				
		printStream.close();

		outputStream.close();
		bufferedReader.close();
		streamReader.close();
		socket.close();
	}

	private boolean isInsideDir(File f) throws IOException{
		// Concat files are asked for by name; downloaded videos by their absolute path.
		return isInside(f, dir) || isInside(f, RootFile.getVideoCacheFiles());
	}

	/**
	 * The trailing separator keeps a sibling like '/data/dir2' from passing as inside '/data/dir';
	 * canonical paths resolve '..' and symbolic links first.
	 */
	private static boolean isInside(File f, File base) throws IOException{
		String b = base.getCanonicalPath();
		if(!b.endsWith(File.separator)){
			b = b + File.separator;
		}
		return f.getCanonicalPath().startsWith(b);
	}
	
}
