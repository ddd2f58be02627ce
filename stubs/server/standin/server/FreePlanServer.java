/*
 * Stand-in for the free-plan backend (freeplan.base.url, paths zone/1.0.1/appsflyer/*.htm): keeps one
 * record per user id (start time, uses counted, rewards) with the rules of notes/servers.md §5. The
 * app posts its parameters as the form field "data", 3DES-encrypted with a key made from the code's
 * own key constant (EnjoyEncryptApi.KEY), a protocol encoding the server reads the user id from.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The free-plan records, one per user id, and the calls that read and change them.
 */
final class FreePlanServer implements HttpHandler {

    /** EnjoyEncryptApi's key constant, which the 3DES key is made from. */
    private static final String KEY = "YOUR_3DES_KEY";

    /** One user's plan on the server. */
    private static final class Record {
        long startTime;
        int imgNumber;
        int excitationNumber;

        Record(long startTime) {
            this.startTime = startTime;
        }
    }

    /** The calls the app makes: new-user info, used info, count a use, reset the period. */
    private static final List<String> CALLS =
            List.of("getNewUserInfo.htm", "getAppsflyer.htm", "upImgNumberById.htm", "upAppsflyerById.htm");

    private final Map<String, Record> records = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String call = Http.path(exchange).replace("zone/1.0.1/appsflyer/", "");
        String data = Http.form(Http.body(exchange)).get("data");
        if (!CALLS.contains(call)) {
            Http.status(exchange, 404);
            return;
        }
        String user = data == null ? null : Http.field(Http.decrypt(KEY, data), "uuId");
        if (user == null || user.isEmpty()) {
            Http.status(exchange, 400);
            return;
        }
        long now = System.currentTimeMillis();
        // only the getNewUserInfo answer that creates the record says "new user"
        boolean newUser = call.equals("getNewUserInfo.htm") && !records.containsKey(user);
        Record record = records.computeIfAbsent(user, id -> new Record(now));
        if (call.equals("upImgNumberById.htm")) {
            record.imgNumber++;
        } else if (call.equals("upAppsflyerById.htm")) {
            // a new period: uses and rewards start again from now
            record.startTime = now;
            record.imgNumber = 0;
            record.excitationNumber = 0;
        }
        Http.json(exchange, "{\"currentTime\":" + now + ",\"excitationNumber\":" + record.excitationNumber
                + ",\"imgNumber\":" + record.imgNumber + ",\"startTime\":" + record.startTime
                + ",\"status\":\"success\",\"is_new\":" + (newUser ? 1 : 0) + "}");
    }
}
