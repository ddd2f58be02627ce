/*
 * Stand-in for the photo app server (photoapp.base.url): abtesting answers the remote settings of
 * data/settings.properties under keyInfo (the free-plan strategy), and themePackage the AI-portrait
 * materials of data/portrait (title, icon picture, config JSON), their files served by this server.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The two calls the app makes of the photo app server; both post form fields.
 */
final class PhotoServer implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Http.form(Http.body(exchange));
        switch (Http.path(exchange)) {
            case "appMagicCutApi/v1.0.0/abtesting":
                abtesting(exchange);
                break;
            case "appMagicCutApi/v1.0.4/themePackage":
                themePackage(exchange, Integer.parseInt(form.getOrDefault("currentPage", "1")),
                        Integer.parseInt(form.getOrDefault("showCount", "100")));
                break;
            default:
                Http.status(exchange, 404);
        }
    }

    /** keyInfo: one object per setting, its value as text. */
    private void abtesting(HttpExchange exchange) throws IOException {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(new File(Http.DATA, "settings.properties").toPath())) {
            settings.load(in);
        }
        StringBuilder keyInfo = new StringBuilder();
        for (String key : new TreeSet<>(settings.stringPropertyNames())) {
            keyInfo.append(keyInfo.length() == 0 ? "" : ",").append('{').append(Http.quote(key)).append(':')
                    .append(Http.quote(settings.getProperty(key))).append('}');
        }
        Http.json(exchange, "{\"keyInfo\":[" + keyInfo + "]}");
    }

    /** One package whose themes are the page of materials asked for, each with its icon and config URL. */
    private void themePackage(HttpExchange exchange, int page, int count) throws IOException {
        List<String[]> materials = Http.rows("portrait/materials.txt");
        String files = Http.root(exchange) + "files/portrait/";
        StringBuilder themes = new StringBuilder();
        int from = Math.min((page - 1) * count, materials.size());
        List<String[]> shown = materials.subList(from, Math.min(from + count, materials.size()));
        for (String[] m : shown) {
            themes.append(themes.length() == 0 ? "" : ",")
                    .append("{\"themeId\":").append(Http.quote(m[0]))
                    .append(",\"themeTitle\":").append(Http.quote(m[1]))
                    .append(",\"appList\":[{\"showIcon\":").append(Http.quote(files + m[0] + ".png"))
                    .append(",\"picList\":[{\"pic\":").append(Http.quote(files + m[0] + ".json")).append("}]}]}");
        }
        Http.json(exchange, "{\"data\":{\"totalSize\":" + materials.size() + ",\"size\":" + shown.size()
                + ",\"themePackageList\":[{\"themePackageId\":\"portrait\",\"themePackageTitle\":\"AI portrait\""
                + ",\"themeList\":[" + themes + "]}]}}");
    }
}
