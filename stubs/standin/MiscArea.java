/*
 * Part of the stand-in for the app's server (see StandInServer): levels and growth, messages, feedback and service chat, the app's version file.
 */
package standin;

import com.google.gson.JsonElement;

class MiscArea implements Area {
    private final StandInServer server;

    MiscArea(StandInServer server) {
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
