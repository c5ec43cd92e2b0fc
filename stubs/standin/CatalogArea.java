/*
 * Part of the stand-in for the app's server (see StandInServer): the catalogue: category lists with filters, rankings, guess-you-like, trailers and news, search.
 */
package standin;

import com.google.gson.JsonElement;

class CatalogArea implements Area {
    private final StandInServer server;

    CatalogArea(StandInServer server) {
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
