/*
 * Part of the stand-in for the app's server (see StandInServer): play and download sources, live items, and the media files they point at.
 */
package standin;

import com.google.gson.JsonElement;

class PlayArea implements Area {
    private final StandInServer server;

    PlayArea(StandInServer server) {
        this.server = server;
    }

    @Override
    public JsonElement route(String route, Call call) {
        switch (route) {
            default:
                return null;
        }
    }
}
