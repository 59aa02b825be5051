/*
 * Stand-in for the catalog web site that the app scrapes, which can't be reached here: a small
 * working catalog on the JDK's HTTP server. Every page is built from the data below, with the
 * markup the app reads; links are absolute, on the address the server runs at.
 * Alone: java -cp target/classes catalog.CatalogServer [port]
 */
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class CatalogServer {
    public static final int PAGE_SIZE = 6;

    /** Title, genres, rating ("" for not rated yet), episodes; 0 episodes makes a movie. */
    private static final String[][] SERIES = {
            {"Blade of the Morning Star", "action,fantasy", "8.4", "3"},
            {"Crimson Harbor", "action,drama", "7.9", "3"},
            {"Starfall Academy", "school,sci-fi,action", "8.1", "3"},
            {"Iron Lotus", "action,adventure", "7.5", "2"},
            {"Quiet Garden", "romance,drama", "8.6", "3"},
            {"Paper Moon Cafe", "comedy,romance", "7.2", "2"},
            {"The Last Caravan", "adventure,fantasy", "8.0", "3"},
            {"Neon Runners", "sci-fi,action", "7.8", "2"},
            {"Lunch Break Heroes", "comedy,school", "7.0", "3"},
            {"Echoes of the Deep", "adventure,sci-fi,action", "", "0"},
            {"Shadow Dojo", "action,comedy", "7.4", "2"},
            {"Ocean Letters", "romance,school,drama", "8.2", "2"},
            {"Dragon Ledger", "fantasy,action", "7.6", "3"},
    };
    private static final Pattern RELEASE = Pattern.compile("/(?:player/|download/)?([a-z0-9-]+)-(episode|movie)-(\\d+)/?");
    private static final Pattern GENRE_PAGE = Pattern.compile("/series/page/(\\d+)/?");

    private final HttpServer server;
    private final String base;

    public CatalogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new CatalogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    public String url() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        Matcher release = RELEASE.matcher(path);
        Matcher genrePage = GENRE_PAGE.matcher(path);
        String body = null;
        if (path.equals("/") && query.containsKey("s")) {
            body = listPage(cards(find(s -> s[0].toLowerCase().contains(query.get("s").toLowerCase()))));
        } else if (path.equals("/")) {
            body = homePage(Integer.parseInt(query.getOrDefault("page", "1")));
        } else if (genrePage.matches()) {
            List<String[]> series = find(s -> Arrays.asList(s[1].split(",")).contains(query.get("genre[0]")));
            series.sort(Comparator.comparing(s -> s[0]));
            List<String[]> page = page(series, Integer.parseInt(genrePage.group(1)));
            body = page == null ? null : listPage(cards(page));
        } else if (path.startsWith("/anime/")) {
            String[] series = bySlug(path.replaceAll("^/anime/|/$", ""));
            body = series == null || isMovie(series) ? null : seriesPage(series);
        } else if (path.startsWith("/cover/")) {
            String[] series = bySlug(path.replaceAll("^/cover/|\\.png$", ""));
            if (series != null) {
                send(exchange, 200, "image/png", cover(series));
                return;
            }
        } else if (release.matches()) {
            String[] series = bySlug(release.group(1));
            int number = Integer.parseInt(release.group(3));
            if (series != null && isMovie(series) == release.group(2).equals("movie")
                    && number >= 1 && number <= Math.max(1, episodes(series))) {
                String name = series[0] + " " + label(series, number);
                if (path.startsWith("/download/")) {
                    send(exchange, 200, "application/octet-stream", (name + "\n").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                body = path.startsWith("/player/")
                        ? "<html><body><h1>" + name + "</h1><img src=\"" + coverUrl(series) + "\"></body></html>"
                        : releasePage(series, number);
            }
        }
        if (body == null) {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Page N of the latest releases, newest episode numbers first; past the last page, null. */
    private String homePage(int number) {
        List<String[]> releases = new ArrayList<>();
        for (int episode = Arrays.stream(SERIES).mapToInt(CatalogServer::episodes).max().getAsInt(); episode >= 1; episode--) {
            for (String[] series : SERIES) {
                if (episode <= Math.max(1, episodes(series))) {
                    releases.add(new String[]{series[0], releaseUrl(series, episode), label(series, episode), coverUrl(series)});
                }
            }
        }
        List<String[]> page = page(releases, number);
        if (page == null) {
            return null;
        }
        return wrap("<div class=\"bixbox\"><h3>Rilisan Terbaru</h3></div>" + listupd(page));
    }

    private String listPage(List<String[]> cards) {
        return wrap(listupd(cards));
    }

    private String seriesPage(String[] series) {
        StringBuilder episodeList = new StringBuilder("<div class=\"bixbox\"><ul>");
        for (int episode = 1; episode <= episodes(series); episode++) {
            episodeList.append("<li><span><a href=\"").append(releaseUrl(series, episode)).append("\">")
                    .append(label(series, episode)).append("</a></span></li>");
        }
        episodeList.append("</ul></div>");
        return wrap("<div class=\"entry-content\"><div class=\"bixbox\"><div class=\"bigcontent\">"
                + "<div class=\"thumb\"><img src=\"" + coverUrl(series) + "\"></div>"
                + "<div class=\"infox\"><h1>" + series[0] + "</h1><div class=\"spe\">"
                + "<span>Type: TV</span><span>Episodes: " + episodes(series) + "</span>"
                + "<span>Genres: " + series[1] + "</span></div></div>"
                + "<div class=\"desc\"><p>" + synopsis(series) + "</p></div>"
                + "<div class=\"rt\"><div class=\"rating\"><strong>Rating " + series[2] + "</strong></div></div>"
                + "</div></div>" + episodeList + "</div>" + related(series));
    }

    private String releasePage(String[] series, int number) {
        String release = releaseUrl(series, number).substring(base.length());
        return wrap("<div class=\"tb\"><img src=\"" + coverUrl(series) + "\"></div>"
                + "<div class=\"megavid\"><div class=\"video-content\"><div class=\"player-embed\">"
                + "<iframe src=\"" + base + "/player" + release + "\"></iframe></div></div>"
                + "<div class=\"item\"><div class=\"mobius\"><div class=\"iconx\">"
                + "<a href=\"" + base + "/download" + release + "\">Download</a></div></div></div></div>"
                + "<div class=\"entry-content\"><div class=\"singleinfo\"><p>" + series[0] + " " + label(series, number)
                + ". " + synopsis(series) + "</p></div><ul><li>Series: " + series[0] + "</li>"
                + "<li>" + label(series, number) + "</li><li>Genres: " + series[1] + "</li></ul></div>"
                + related(series));
    }

    /** The other series that share this one's first genre. */
    private String related(String[] series) {
        String genre = series[1].split(",")[0];
        return listupd(cards(find(s -> s != series && Arrays.asList(s[1].split(",")).contains(genre))));
    }

    private static String wrap(String postbody) {
        return "<html><body><div id=\"content\"><div class=\"postbody\">" + postbody + "</div></div></body></html>";
    }

    /** Cards: title, link, label, cover each; an empty label gets no span. */
    private static String listupd(List<String[]> cards) {
        StringBuilder html = new StringBuilder("<div class=\"bixbox\"><div class=\"listupd\">");
        for (String[] card : cards) {
            html.append("<div class=\"bs\"><div class=\"bsx\"><a href=\"").append(card[1]).append("\">")
                    .append("<div class=\"limit\"><div class=\"bt\">").append(card[2].isEmpty() ? "" : "<span>" + card[2] + "</span>").append("</div>")
                    .append("<img src=\"").append(card[3]).append("\"></div>")
                    .append("<div class=\"ttt\"><div class=\"tt\">").append(card[0]).append("</div></div></a></div></div>");
        }
        return html.append("</div></div>").toString();
    }

    /** A series card: its page (a movie's own page), labelled with its rating. */
    private List<String[]> cards(List<String[]> series) {
        return series.stream().map(s -> new String[]{s[0], isMovie(s) ? releaseUrl(s, 1) : base + "/anime/" + slug(s) + "/",
                s[2], coverUrl(s)}).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, int number) {
        int from = (number - 1) * PAGE_SIZE;
        return number < 1 || from >= all.size() ? null : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static List<String[]> find(java.util.function.Predicate<String[]> test) {
        return Arrays.stream(SERIES).filter(test).collect(Collectors.toList());
    }

    private static String[] bySlug(String slug) {
        return find(s -> slug(s).equals(slug)).stream().findFirst().orElse(null);
    }

    private static String slug(String[] series) {
        return series[0].toLowerCase().replaceAll("[^a-z0-9]+", "-");
    }

    private static int episodes(String[] series) {
        return Integer.parseInt(series[3]);
    }

    private static boolean isMovie(String[] series) {
        return episodes(series) == 0;
    }

    private static String label(String[] series, int number) {
        return isMovie(series) ? "Movie" : "Episode " + number;
    }

    private static String synopsis(String[] series) {
        return series[0] + " is " + (isMovie(series) ? "a movie" : "a series of " + episodes(series) + " episodes")
                + " in " + series[1].replace(",", ", ") + (series[2].isEmpty() ? ", not rated yet." : ", rated " + series[2] + ".");
    }

    private String releaseUrl(String[] series, int number) {
        return base + "/" + slug(series) + (isMovie(series) ? "-movie-" : "-episode-") + number + "/";
    }

    private String coverUrl(String[] series) {
        return base + "/cover/" + slug(series) + ".png";
    }

    /** A solid cover in a colour of its own. */
    private static byte[] cover(String[] series) throws IOException {
        BufferedImage image = new BufferedImage(120, 170, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(Math.floorMod(slug(series).hashCode(), 360) / 360f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
