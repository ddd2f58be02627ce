/*
 * Stand-in for the servers the app calls, which can't be had here: the AI service, the photo app
 * server, the free-plan backend, the zone server (music lists and downloads) and the HIFIVE gateway.
 * One small HTTP server on this machine (the JDK's com.sun.net.httpserver) serves each under its own
 * path, from the data of stubs/server/data; pointProperties sets every base-URL system property to
 * it. The start (com.sysalor.dazhi.Start) brings it up on a free port; tests on the port surefire's
 * base URLs name (system property standin.port).
 */
package standin.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one server of the stand-in: each stood-in server under its path, the data files under files/.
 */
public final class StandInServer {

    /** Each server's base-URL property and its path here; the last five have no call to serve (404). */
    private static final String[][] SERVERS = {
            {"aiservice.base.url", "ai/"}, {"photoapp.base.url", "photo/"}, {"freeplan.base.url", "freeplan/"},
            {"zone.base.url", "zone/"}, {"hfopen.base.url", "hfopen/"}, {"buy.base.url", "buy/"},
            {"push.base.url", "push/"}, {"account.base.url", "account/"}, {"analytics.base.url", "analytics/"},
            {"homeconfig.base.url", "homeconfig/"}};

    private final HttpServer http;
    private final ExecutorService threads;

    private StandInServer(HttpServer http, ExecutorService threads) {
        this.http = http;
        this.threads = threads;
    }

    /** Starts the server on this machine's port {@code port} (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        Map<String, HttpHandler> handlers = Map.of("ai/", new AiServer(), "photo/", new PhotoServer(),
                "freeplan/", new FreePlanServer(), "zone/", new ZoneServer(), "hfopen/", new HifiveGateway(),
                "files/", Http::dataFile);
        handlers.forEach((path, handler) -> http.createContext("/" + path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                // a request the server can't read (or a client gone before the answer)
                if (exchange.getResponseCode() == -1) {
                    Http.status(exchange, 400);
                }
            } finally {
                exchange.close();
            }
        }));
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(threads);
        http.start();
        return new StandInServer(http, threads);
    }

    /** The server's address, e.g. "http://localhost:8080/". */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    /** Points every server's base-URL system property at this server. */
    public void pointProperties() {
        for (String[] server : SERVERS) {
            System.setProperty(server[0], url() + server[1]);
        }
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }
}
