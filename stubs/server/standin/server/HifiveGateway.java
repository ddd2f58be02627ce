/*
 * Stand-in for the HIFIVE open-music gateway (hfopen.base.url, the protocol of stubs/hfopen):
 * TrafficTrial and TrafficHQListen answer a link to the audio of a data/music track the gateway
 * serves, TrafficReportListen takes a listen report of one.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * The gateway's three actions; each posts form fields with the track's id as musicId.
 */
final class HifiveGateway implements HttpHandler {

    private static final List<String> ACTIONS = List.of("TrafficTrial", "TrafficHQListen", "TrafficReportListen");
    /** How long a link is valid. */
    private static final long LINK_LIFE = 60 * 60 * 1000L;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = Http.path(exchange);
        String musicId = Http.form(Http.body(exchange)).get("musicId");
        if (!ACTIONS.contains(action)) {
            Http.status(exchange, 404);
            return;
        }
        String[] track = musicId == null ? null : ZoneServer.track(musicId);
        if (track == null || track.length <= 4) {
            Http.json(exchange, "{\"code\":404,\"msg\":\"no such track\",\"taskId\":\"\",\"data\":null}");
            return;
        }
        String data = action.equals("TrafficReportListen") ? "{}"
                : "{\"fileUrl\":" + Http.quote(Http.root(exchange) + "files/music/" + track[3])
                + ",\"fileSize\":" + new File(Http.DATA, "music/" + track[3]).length()
                + ",\"expires\":" + (System.currentTimeMillis() + LINK_LIFE) + "}";
        Http.json(exchange, "{\"code\":200,\"msg\":\"success\",\"taskId\":" + Http.quote(UUID.randomUUID().toString())
                + ",\"data\":" + data + "}");
    }
}
