/*
 * Contract for a load that can be started, stopped and cancelled, sharing two timeout constants.
 */
package com.lorvinex.download.interfaces;

public interface LoadTask {
	public static final int CONNECT_TIME_OUT = 30000;
	public static final int READ_TIME_OUT = 10000;

	public void start();

	public void stop();

	public void cancle();

	public boolean isStart();
}
