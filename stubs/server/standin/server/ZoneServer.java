/*
 * Stand-in for the material and music zone server (zone.base.url): the music categories and tracks
 * of data/music, paged with nextStartId, and the download of each zone track, its audio packed as the
 * download code unpacks it (music.<ext> in a ZIP). The app posts its parameters as JSON,
 * 3DES-encrypted with a key made from the code's own key constant (VSCommunityConfig.CURRENT_PUBLIC_KEY).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The music lists (getMusicTypeList, getMusics) and the tracks' ZIP downloads.
 */
final class ZoneServer implements HttpHandler {

    /** VSCommunityConfig's key constant, which the 3DES key is made from. */
    private static final String KEY = "YOUR_PUBLIC_KEY";
    /** Categories or tracks per page. */
    private static final int PAGE = 2;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        if (path.startsWith("download/") && path.endsWith(".zip")) {
            String[] track = track(path.substring(9, path.length() - 4));
            if (track == null || track.length > 4) {
                Http.status(exchange, 404);
            } else {
                Http.file(exchange, zip(track), "application/zip");
            }
            return;
        }
        String params = Http.decrypt(KEY, new String(Http.body(exchange), StandardCharsets.US_ASCII));
        int startId = Integer.parseInt(Http.field(params, "startId"));
        if (path.equals("1.0.1/musicClient/getMusicTypeList.htm")) {
            StringBuilder list = new StringBuilder();
            int next = startId;
            for (String[] c : page(Http.rows("music/categories.txt"), null, startId)) {
                list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(c[0])
                        .append(",\"name\":").append(Http.quote(c[1]))
                        .append(",\"icon_url\":").append(Http.quote(Http.root(exchange) + "files/music/" + c[2]))
                        .append(",\"ver_code\":1}");
                next = Integer.parseInt(c[0]);
            }
            Http.json(exchange, "{\"nextStartId\":" + next + ",\"retCode\":1,\"musicTypelist\":[" + list + "]}");
        } else if (path.equals("1.0.1/musicClient/getMusics.htm")) {
            StringBuilder list = new StringBuilder();
            int next = startId;
            for (String[] t : page(Http.rows("music/tracks.txt"), Http.field(params, "typeId"), startId)) {
                boolean hifive = t.length > 4;
                String download = hifive ? "" : Http.base(exchange) + "download/" + t[0] + ".zip";
                list.append(list.length() == 0 ? "" : ",").append("{\"id\":").append(t[0])
                        .append(",\"material_name\":").append(Http.quote(t[2]))
                        .append(",\"material_icon\":").append(Http.quote("music/" + icon(t[1])))
                        .append(",\"material_pic\":").append(Http.quote("music/" + t[3]))
                        .append(",\"down_zip_url\":").append(Http.quote(download))
                        .append(",\"ver_code\":1,\"material_type\":7,\"music_type\":").append(hifive ? 5 : 0)
                        .append(",\"item_id\":").append(Http.quote(hifive ? t[0] : ""))
                        .append(",\"file_size\":")
                        .append(hifive ? new File(Http.DATA, "music/" + t[3]).length() : zip(t).length)
                        .append('}');
                next = Integer.parseInt(t[0]);
            }
            Http.json(exchange, "{\"nextStartId\":" + next + ",\"retCode\":1,\"resource_url\":"
                    + Http.quote(Http.root(exchange) + "files/") + ",\"materiallist\":[" + list + "]}");
        } else {
            Http.status(exchange, 404);
        }
    }

    /** The rows after startId (of the category, if one is given), at most a page of them. */
    private static List<String[]> page(List<String[]> rows, String category, int startId) {
        rows.removeIf(r -> Integer.parseInt(r[0]) <= startId || category != null && !category.equals(r[1]));
        return rows.subList(0, Math.min(PAGE, rows.size()));
    }

    /** A track of data/music/tracks.txt by id, or null. */
    static String[] track(String id) throws IOException {
        for (String[] t : Http.rows("music/tracks.txt")) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    private static String icon(String category) throws IOException {
        for (String[] c : Http.rows("music/categories.txt")) {
            if (c[0].equals(category)) {
                return c[2];
            }
        }
        return "";
    }

    /** The track's audio as the one entry music.<ext> of a ZIP, dated as its file (the same bytes each time). */
    private static byte[] zip(String[] track) throws IOException {
        File audio = new File(Http.DATA, "music/" + track[3]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("music" + track[3].substring(track[3].lastIndexOf('.')));
            entry.setTime(audio.lastModified());
            zip.putNextEntry(entry);
            zip.write(Files.readAllBytes(audio.toPath()));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
