/*
 * Android service that runs one local file server thread; the server is built in onCreate over the
 * directory from MakeOne, started on the first start command and stopped in onDestroy.
 */
package com.lorvinex.ttkvod.play.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lorvinex.ttkvod.play.ServiceStartMessage;
import com.lorvinex.ttkvod.play.concat.MakeOne;

import org.greenrobot.eventbus.EventBus;

public class FileHttpService extends Service {

	private SocketServer server;

	private boolean isRunning;
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		server = new SocketServer(new MakeOne(this).getDir());
	}
	
	@Override
	public void onDestroy() {
		isRunning = false;
		server.stopWork();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both flags must be false, so a second start command never calls start on the same thread
		// again, which Thread forbids; a sticky restart may deliver a null intent.
		if(!isRunning&&!server.isRunning()){
			isRunning=true;
			server.start();
			if(intent != null){
				EventBus.getDefault().post(new ServiceStartMessage(intent.getStringExtra("fileName")));
			}
		}
		return START_STICKY;
	}
	
}
