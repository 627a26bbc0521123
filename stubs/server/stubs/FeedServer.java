// Stand-in for the news feed server and the hit-counting server: a small loopback HTTP server (also usable as an HTTP proxy target) that builds every answer from the request and feed-data.xml.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class FeedServer {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String IMG = "http://img.lorsara.sk/";
    private static final String TALK = "http://diskusia.lorsara.sk/";

    private record Section(String id, String title, String icon, String url, boolean menu, List<String[]> rubrics) {}

    private record Article(String id, String section, String rubric, int daysAgo, String time, String author, String title,
                           String perex, String shortText, List<String> paragraphs, List<String[]> pics, String discussion) {
        LocalDateTime published() { return stamp(daysAgo, time); }
    }

    private record Post(String author, int daysAgo, String time, int depth, String text) {}

    private final Map<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, List<String>> titlePage = new LinkedHashMap<>();
    private final Map<String, List<Post>> discussions = new HashMap<>();
    private final Map<String, String> authors = new HashMap<>();
    private String sectionsHash, cssHash, css;

    private final List<String> hits = new ArrayList<>();
    private final List<String> hitCookies = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final byte[] gif;
    private final HttpServer server;
    private final ExecutorService pool;

    private FeedServer() throws IOException {
        load();
        gif = picture(1, 1, 0xFFFFFF, "gif");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "feed-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static FeedServer start() throws IOException {
        FeedServer s = new FeedServer();
        s.server.start();
        return s;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<String> getHits() { return new ArrayList<>(hits); }

    public synchronized List<String> getHitCookies() { return new ArrayList<>(hitCookies); }

    public synchronized List<String> getRequests() { return new ArrayList<>(requests); }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            String query = uri.getRawQuery();
            if (path.endsWith("/redot.gif")) {
                String cookie = ex.getRequestHeaders().getFirst("Cookie");
                synchronized (this) {
                    hits.add(query == null ? path : path + "?" + query);
                    hitCookies.add(cookie);
                }
                if (cookie == null) ex.getResponseHeaders().add("Set-Cookie", "Gmid=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
                send(ex, 200, "image/gif", gif);
                return;
            }
            synchronized (this) { requests.add(uri.toString()); }
            String lower = path.toLowerCase();
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".gif")) {
                // Any path ending in .png, .jpg or .gif, in any letter case, gets a freshly drawn
                // 160x100 PNG of one colour taken from the low 24 bits of the path's hash, sent as
                // image/png even for .jpg or .gif, where a real image host returns the stored
                // picture in its own format.
                send(ex, 200, "image/png", picture(160, 100, path.hashCode() & 0xFFFFFF, "png"));
                return;
            }
            Map<String, String> p = params(query);
            String body = p.containsKey("sections") ? sectionsXml()
                    : p.containsKey("spHp") ? titlePageXml()
                    : p.containsKey("list") ? listXml(p)
                    : p.containsKey("article") ? articleXml(p.get("article"))
                    : p.containsKey("discussion") ? discussionXml(p.get("discussion"))
                    : null;
            if (body == null) {
                send(ex, 404, null, new byte[0]);
            } else {
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<pravdaapp>\n" + body + "</pravdaapp>\n";
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException | DateTimeException e) {
            send(ex, 400, null, new byte[0]);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null, new byte[0]);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> out = new LinkedHashMap<>();
        if (query == null) return out;
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    // ---------------------------------------------------------------- answers

    private String sectionsXml() {
        StringBuilder b = new StringBuilder("<sections").append(attr("hash", sectionsHash)).append(">\n");
        for (Section s : sections.values()) {
            b.append("<section").append(attr("idSection", s.id())).append(attr("title", s.title())).append(attr("icon", s.icon()))
                    .append(attr("url", s.url())).append(attr("showInMenu", String.valueOf(s.menu()))).append(">\n");
            for (String[] r : s.rubrics()) {
                String url = s.url() + s.id() + "/" + ("all".equals(r[0]) ? "" : r[0] + "/");
                b.append("<rubric").append(attr("idRubric", r[0])).append(attr("title", r[1])).append(attr("url", url)).append("/>\n");
            }
            b.append("</section>\n");
        }
        b.append("</sections>\n<css").append(attr("hash", cssHash)).append(">").append(cdata(css)).append("</css>\n");
        return b.toString();
    }

    private String titlePageXml() {
        StringBuilder lists = new StringBuilder("<lists>\n");
        Set<String> ids = new LinkedHashSet<>();
        titlePage.forEach((section, list) -> {
            lists.append(listElement(section, "all", list));
            ids.addAll(list);
        });
        StringBuilder b = new StringBuilder(lists).append("</lists>\n<articles>\n");
        for (String id : ids) if (articles.containsKey(id)) b.append(summary(articles.get(id), true));
        return b.append("</articles>\n").toString();
    }

    private String listXml(Map<String, String> p) {
        String[] sr = p.get("list").split(":", 2);
        String section = sr[0];
        String rubric = sr.length > 1 && !sr[1].isEmpty() ? sr[1] : "all";
        String d = p.getOrDefault("date", "");
        LocalDate date = d.isEmpty() ? null : LocalDate.parse(d);
        boolean day = "sk_24h".equals(section);
        if (day && date == null) date = LocalDate.now();
        LocalDate on = date;
        int offset = Integer.parseInt(p.getOrDefault("listOffset", "0"));
        int count = Integer.parseInt(p.getOrDefault("listCount", "20"));
        List<Article> chosen = articles.values().stream()
                .filter(a -> day || a.section().equals(section) && ("all".equals(rubric) || rubric.equals(a.rubric())))
                .filter(a -> on == null || a.published().toLocalDate().equals(on))
                .sorted(Comparator.comparing(Article::published).reversed().thenComparing(Article::id))
                .skip(offset).limit(count).collect(Collectors.toList());
        StringBuilder b = new StringBuilder("<articleslists>\n<lists>\n")
                .append(listElement(section, rubric, chosen.stream().map(Article::id).collect(Collectors.toList())))
                .append("</lists>\n<articles>\n");
        chosen.forEach(a -> b.append(summary(a, false)));
        return b.append("</articles>\n</articleslists>\n").toString();
    }

    private String articleXml(String id) {
        Article a = articles.get(id);
        if (a == null) return null;
        String when = a.published().format(STAMP);
        Section s = sections.get(a.section());
        String url = (s == null ? "" : s.url()) + a.section() + "/clanok/" + a.id() + "-" + slug(a.title()) + "/";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < a.paragraphs().size(); i++) {
            text.append("<p>").append(esc(a.paragraphs().get(i))).append("</p>\n");
            if (i == 0 && !a.pics().isEmpty()) {
                text.append("<div class=\"texy-gallery-standard-content\">");
                for (int j = 0; j < a.pics().size(); j++) {
                    String base = IMG + "g/" + a.id() + "-" + (j + 1);
                    text.append("<a href=\"").append(base).append(".jpg\"><img src=\"").append(base).append("t.jpg\"")
                            .append(attr("title", a.pics().get(j)[0])).append(attr("data-author", a.pics().get(j)[1])).append("/></a>");
                }
                text.append("</div>\n");
            }
        }
        List<Post> posts = a.discussion().isEmpty() ? List.of() : discussions.getOrDefault(a.discussion(), List.of());
        return "<articles>\n<article" + attr("idArticle", a.id()) + attr("authorName", a.author()) + attr("updated", when)
                + attr("published", when) + attr("url", url) + attr("title", a.title()) + attr("iconurl", IMG + "t/" + a.id() + ".jpg")
                + attr("perex", a.perex()) + attr("modified", when) + attr("short", a.shortText()) + ">\n"
                + "<article_data>" + cdata(text.toString()) + "</article_data>\n"
                + "<discussion" + attr("enabled", a.discussion().isEmpty() ? "0" : "1") + attr("id", a.discussion())
                + attr("count", String.valueOf(posts.size())) + "/>\n</article>\n</articles>\n";
    }

    private String discussionXml(String id) {
        List<Post> posts = discussions.getOrDefault(id, List.of());
        StringBuilder b = new StringBuilder("<discussion").append(attr("viewUrl", TALK + "d/" + id))
                .append(attr("count", String.valueOf(posts.size()))).append(">\n");
        Set<String> used = new LinkedHashSet<>();
        for (int i = 0; i < posts.size(); i++) {
            Post p = posts.get(i);
            used.add(p.author());
            b.append("<post").append(attr("authorId", p.author())).append(attr("created", stamp(p.daysAgo(), p.time()).format(STAMP)))
                    .append(attr("answerUrl", TALK + "d/" + id + "/reply/" + (i + 1))).append(attr("depth", String.valueOf(p.depth())))
                    .append("><text>").append(cdata(p.text())).append("</text></post>\n");
        }
        b.append("</discussion>\n<authors>\n");
        for (String u : used) {
            b.append("<author").append(attr("id", u)).append(attr("avatarUrl", IMG + "a/" + u + ".png"))
                    .append(attr("profileUrl", TALK + "u/" + u)).append(attr("screenName", authors.getOrDefault(u, u))).append("/>\n");
        }
        return b.append("</authors>\n").toString();
    }

    private static String listElement(String section, String rubric, List<String> ids) {
        StringBuilder b = new StringBuilder("<section").append(attr("idSection", section)).append("><rubric").append(attr("idRubric", rubric)).append(">");
        for (String id : ids) b.append("<article").append(attr("idArticle", id)).append("/>");
        return b.append("</rubric></section>\n").toString();
    }

    private static String summary(Article a, boolean big) {
        String when = a.published().format(STAMP);
        return "<article" + attr("idArticle", a.id()) + attr("title", a.title()) + attr("iconurl", IMG + "t/" + a.id() + ".jpg")
                + (big ? attr("sphp_icon", IMG + "b/" + a.id() + ".jpg") : "") + attr("perex", a.perex()) + attr("short", a.shortText())
                + attr("modified", when) + attr("published", when) + "/>\n";
    }

    // ---------------------------------------------------------------- helpers

    private static LocalDateTime stamp(int daysAgo, String time) {
        // Every date is counted back from today's date when the request is answered, so the same
        // feed-data.xml gives new publication and post dates each day instead of the fixed
        // timestamps a live feed keeps.
        return LocalDate.now().minusDays(daysAgo).atTime(LocalTime.parse(time));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String attr(String name, String value) {
        return " " + name + "=\"" + esc(value == null ? "" : value) + "\"";
    }

    private static String cdata(String s) {
        return "<![CDATA[" + s.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    private static String slug(String title) {
        String plain = Normalizer.normalize(title, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
        return plain.replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static byte[] picture(int w, int h, int rgb, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, format, out)) throw new IOException("no image writer for " + format);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- data file

    private void load() throws IOException {
        Element root;
        try (InputStream in = FeedServer.class.getResourceAsStream("feed-data.xml")) {
            if (in == null) throw new IOException("feed-data.xml not found next to FeedServer");
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read feed-data.xml", e);
        }
        Element secs = kids(root, "sections").get(0);
        sectionsHash = secs.getAttribute("hash");
        for (Element s : kids(secs, "section")) {
            List<String[]> rubrics = new ArrayList<>();
            for (Element r : kids(s, "rubric")) rubrics.add(new String[] {r.getAttribute("id"), r.getAttribute("title")});
            sections.put(s.getAttribute("id"), new Section(s.getAttribute("id"), s.getAttribute("title"), s.getAttribute("icon"),
                    s.getAttribute("url"), !"false".equals(s.getAttribute("menu")), rubrics));
        }
        Element c = kids(root, "css").get(0);
        cssHash = c.getAttribute("hash");
        css = c.getTextContent().trim();
        for (Element e : kids(kids(root, "articles").get(0), null)) {
            if ("article".equals(e.getTagName())) {
                addArticle(e, e.getAttribute("id"), e.getAttribute("rubric"), Integer.parseInt(e.getAttribute("daysAgo")),
                        e.getAttribute("time"), UnaryOperator.identity());
            } else if ("series".equals(e.getTagName())) {
                String[] rubrics = e.getAttribute("rubrics").trim().split("\\s+");
                String[] times = e.getAttribute("times").trim().split("\\s+");
                int first = Integer.parseInt(e.getAttribute("firstDaysAgo"));
                int from = Integer.parseInt(e.getAttribute("from")), to = Integer.parseInt(e.getAttribute("to"));
                for (int n = from, k = 0; n <= to; n++, k++) {
                    String num = String.valueOf(n);
                    addArticle(e, num, rubrics[k % rubrics.length], first + k / times.length, times[k % times.length], t -> t.replace("{n}", num));
                }
            }
        }
        for (Element l : kids(kids(root, "titlepage").get(0), "list")) {
            titlePage.put(l.getAttribute("section"), List.of(l.getAttribute("ids").trim().split("\\s+")));
        }
        Element talk = kids(root, "discussions").get(0);
        for (Element u : kids(talk, "author")) authors.put(u.getAttribute("id"), u.getAttribute("name"));
        for (Element d : kids(talk, "discussion")) {
            List<Post> posts = new ArrayList<>();
            for (Element p : kids(d, "post")) {
                posts.add(new Post(p.getAttribute("author"), Integer.parseInt(p.getAttribute("daysAgo")), p.getAttribute("time"),
                        Integer.parseInt(p.getAttribute("depth")), text(p)));
            }
            discussions.put(d.getAttribute("id"), posts);
        }
    }

    private void addArticle(Element e, String id, String rubric, int daysAgo, String time, UnaryOperator<String> fill) {
        List<String> paragraphs = new ArrayList<>();
        for (Element p : kids(e, "p")) paragraphs.add(fill.apply(text(p)));
        List<String[]> pics = new ArrayList<>();
        for (Element p : kids(e, "pic")) pics.add(new String[] {p.getAttribute("title"), p.getAttribute("author")});
        articles.put(id, new Article(id, e.getAttribute("section"), rubric, daysAgo, time, e.getAttribute("author"),
                fill.apply(text(kids(e, "title").get(0))), fill.apply(text(kids(e, "perex").get(0))),
                fill.apply(text(kids(e, "short").get(0))), paragraphs, pics, e.getAttribute("discussion")));
    }

    private static List<Element> kids(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element el && (tag == null || tag.equals(el.getTagName()))) out.add(el);
        }
        return out;
    }

    private static String text(Element e) {
        return e.getTextContent().replaceAll("\\s+", " ").trim();
    }
}
