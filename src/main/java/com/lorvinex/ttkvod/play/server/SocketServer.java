/*
 * Accept loop for the local file server: run binds a server socket on the local host address,
 * publishes its address and port in static fields, and hands each accepted connection to a new
 * SocketResponse thread until stopWork closes the socket.
 */
package com.lorvinex.ttkvod.play.server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer extends Thread {

	public static String localAddr;
	public static int localPort;
	public static boolean running;
	
	private File dir;
	private boolean keep;
	private ServerSocket socket;
	private int errCount;
	
	public SocketServer(File dir) {
		super.setDaemon(true);
		this.dir = dir;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public void run() {
		try {
			running = true;
			InetAddress inetAddr = InetAddress.getLocalHost();
			// Port 0 lets the system choose a free port; the backlog is 50.
			socket = new ServerSocket(0, 50, inetAddr);
			localPort = socket.getLocalPort();
			localAddr = socket.getInetAddress().getHostAddress();
			startWork();
		} catch (IOException e) {
			running = false;
			e.printStackTrace();
		}
	}
	
	private void startWork(){
		boolean stop = false;
		keep = true;
		while(keep){
			try {
				Socket s = socket.accept();
				new SocketResponse(s,dir).start();
			} catch (IOException e) {
				e.printStackTrace();
				// Failures after stopWork are not counted; errCount is never reset, so the tenth
				// failure over the server's life ends the loop and clears running.
				if(keep){
					errCount++;
					if(errCount>=10){
						stop = true;
						break;
					}
				}
			}
		}
		if(stop){
			running = false;
		}
	}

	
	public void stopWork(){
		keep = false;
		try {
			if(socket != null){
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
