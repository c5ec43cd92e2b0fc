// Stand-in for Cling's PositionInfo (org.fourthline.cling.support.model): what a renderer answers
// to GetPositionInfo - the track URI, its duration and the position in it ("H:MM:SS" strings).
package org.fourthline.cling.support.model;

public class PositionInfo {

    private final String trackURI;
    private final String trackDuration;
    private final String relTime;

    public PositionInfo(String trackURI, String trackDuration, String relTime) {
        this.trackURI = trackURI;
        this.trackDuration = trackDuration;
        this.relTime = relTime;
    }

    public String getTrackURI() {
        return trackURI;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public String getRelTime() {
        return relTime;
    }

    @Override
    public String toString() {
        return "(PositionInfo) Track: " + trackURI + " RelTime: " + relTime + " Duration: " + trackDuration;
    }
}
