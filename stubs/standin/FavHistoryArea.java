/*
 * Part of the stand-in for the app's server (see StandInServer): favourite lists and watch history.
 */
package standin;

import com.google.gson.JsonElement;

class FavHistoryArea implements Area {
    private final StandInServer server;

    FavHistoryArea(StandInServer server) {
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
