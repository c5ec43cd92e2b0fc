/*
 * Part of the stand-in for the app's server (see StandInServer): comments, likes, the user's GIFs and picture uploads.
 */
package standin;

import com.google.gson.JsonElement;

class CommentArea implements Area {
    private final StandInServer server;

    CommentArea(StandInServer server) {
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
