/*
 * Part of the stand-in for the app's server (see StandInServer): movie details, actors, fan pages, rating, reports, favourites.
 */
package standin;

import com.google.gson.JsonElement;

class MovieArea implements Area {
    private final StandInServer server;

    MovieArea(StandInServer server) {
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
