package com.selmeno.dlna.control;

import android.support.annotation.Nullable;

import com.selmeno.dlna.control.callback.ControlCallback;
import com.selmeno.dlna.control.callback.ControlReceiveCallback;

/**
 * 控制播放
 */
public interface IPlayControl {
    /**
     * 选择指定的视频进行播放
     *
     * @param url               媒体url
     * @param metadata          对于该影片相关的描述信息。一般会有片名 （dc:title），子类：（object.item.videoItem.movie）.
     * @param controlCallback 播放回调
     */
    void playNew(String url, String metadata, @Nullable ControlCallback controlCallback);

    /**
     * 播放当前视频
     *
     * @param controlCallback 回调
     */
    void play(@Nullable ControlCallback controlCallback);

    /**
     * 停止
     *
     * @param controlCallback 回调
     */
    void stop(@Nullable ControlCallback controlCallback);

    /**
     * 暂停
     *
     * @param controlReceiveCallback 回调
     */
    void pause(@Nullable ControlCallback controlReceiveCallback);

    /**
     * 无时间区间的拖动
     *
     * @param target          目标位置
     * @param controlCallback 回调
     */
    void seek(int target, @Nullable ControlCallback controlCallback);


    /**
     * The result is meant to come back through receive(), which is why this takes a
     * ControlReceiveCallback instead of a plain ControlCallback. The callback is nullable, so a
     * caller may ask for the position without reading it.
     */
    void getPositionInfo(@Nullable ControlReceiveCallback controlReceiveCallback);

    /**
     * 获取当前音量
     *
     * @param controlReceiveCallback
     */
    void getVolume(@Nullable ControlReceiveCallback controlReceiveCallback);

    /**
     * 修改当前音量
     *
     * @param value           音量
     * @param controlCallback 回调
     */
    void setVolume(int value, @Nullable ControlCallback controlCallback);

    /**
     * 设置是否静音
     *
     * @param value           true 静音
     * @param controlCallback 回调
     */
    void setMute(boolean value, @Nullable ControlCallback controlCallback);


}
