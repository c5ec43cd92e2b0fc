/*
 * Play item whose pdid, play data and source ParseWebView.request sends.
 */
package com.lorvinex.ttkvod.info;

public interface PlayInfo {

    String getPdid();

    String getPlay_data();

    int getId();

    int getSource();
}
