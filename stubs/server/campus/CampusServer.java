/*
 * A stand-in for the campus logistics server, used by the tests and the start command.
 *
 * It answers the five campus host names on 127.0.0.1:80 and routes on the path only: the login
 * service (/pc/loginwcf), news, market and lost-and-found (/dshwcf), suggestions (/sspwcf),
 * repairs (/rspwcf), and the pictures and photos that the data names. All data lives in memory,
 * loaded at start from the data file (system property campus.data, else stubs/campus-data.json
 * under the working directory); every call reads or changes that data. Tests call
 * ensureRunning(); a manual run uses main().
 */
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request runs handle, then route, then one service method (login, dsh, ssp, rsp) or picture.
 * Any method that returns null gives 404. An IndexOutOfBoundsException from a missing path
 * argument also gives 404. A bad number or a cast that fails gives 400, and any other runtime
 * error gives 500. route is synchronized, so requests on the pool's four threads read and change
 * the shared lists and id counters one at a time. A path whose first two segments name no service
 * is looked up as a picture instead.
 */
public final class CampusServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
    private static final int PAGE_SIZE = 10;
    /** Order states of finished work, and of work dispatched but not yet finished. */
    private static final List<String> DONE = List.of("5", "6", "Z");
    private static final List<String> OPEN_WORK = List.of("3", "4", "S");
    private static final String[] MARKET_ROW = {"ID", "Title", "UpdateTime", "Mobile", "MarketType"};
    private static final String[] MARKET_FULL = {"ID", "Title", "MarketType", "Linkman", "Mobile", "Price",
            "Description", "UpdateTime", "QQ", "Address", "Email"};
    private static final String[] LOST_ROW = {"ID", "Title", "UpdateTime", "Mobile", "LgType"};
    private static final String[] LOST_FULL = {"ID", "Title", "LgType", "Linkman", "Mobile", "Description",
            "UpdateTime", "LostgetAddress"};
    private static final String[] ORDER_ROW = {"InfoID", "Bserial", "Bcontent", "Bstate", "AcceptPersonName",
            "Area_Name"};
    private static final String[] PHOTO_ROW = {"ID", "PhotoURL", "PhotoType", "StateID"};

    private static boolean started;

    private final List<Map<String, Object>> users, depts, states, news, market, lost, posts, replies, likes, orders;
    private final List<Map<String, Object>> attendance = new ArrayList<>();
    private final Map<String, Object> orderStates, logTexts;
    /** Every picture path of the data, with its number, which picks its colour. */
    private final Map<String, Integer> pictures = new LinkedHashMap<>();
    private final Map<String, byte[]> pngs = new HashMap<>();
    private int nextLogId = 1, nextPhotoId = 1, nextReplyId, nextPostId, nextLikeId;

    private record Reply(int status, String type, byte[] body) {}

    /**
     * Starts the server once per JVM, on daemon threads. When 127.0.0.1:80 is already bound (a
     * server started by another JVM), it leaves that one alone and returns.
     */
    public static synchronized void ensureRunning() {
        if (!started) {
            start();
            started = true;
        }
    }

    /** Starts the server and blocks. */
    public static void main(String[] args) throws InterruptedException {
        if (!start()) {
            System.err.println("127.0.0.1:80 is already in use.");
            System.exit(1);
        }
        System.out.println("Campus server stand-in on http://127.0.0.1:80/");
        new CountDownLatch(1).await();
    }

    /** Binds 127.0.0.1:80, loads the data and serves; false when the port is taken. */
    private static boolean start() {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Path file = Path.of(System.getProperty("campus.data", "stubs/campus-data.json"));
        try {
            server.createContext("/", new CampusServer(file)::handle);
        } catch (IOException | RuntimeException e) {
            server.stop(0);
            throw new IllegalStateException("cannot load " + file.toAbsolutePath() + ": " + e, e);
        }
        AtomicInteger count = new AtomicInteger();
        server.setExecutor(Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "campus-server-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread is a daemon when the thread that starts it is one.
        Thread starter = new Thread(server::start, "campus-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    // ---- loading

    private CampusServer(Path file) throws IOException {
        Map<String, Object> data = map(Json.parse(Files.readString(file, UTF_8)));
        users = list(data.get("users"));
        depts = list(data.get("depts"));
        states = list(data.get("states"));
        news = list(data.get("news"));
        market = list(data.get("market"));
        lost = list(data.get("lost"));
        posts = list(data.get("posts"));
        replies = list(data.get("replies"));
        likes = list(data.get("likes"));
        orders = list(data.get("orders"));
        orderStates = map(data.get("orderStates"));
        logTexts = map(data.get("logTexts"));
        where(news, n -> isSet(n.get("PicURL"))).forEach(n -> pictures.putIfAbsent(text(n, "PicURL"), pictures.size()));
        posts.forEach(post -> post.put("Photos", photoRows(post.get("Photos"), "0")));
        orders.forEach(this::prepareOrder);
        List<Map<String, Object>> entries = list(data.get("attendance"));
        for (Map<String, Object> entry : entries) {
            Map<String, Object> user = find(users, "MID", text(entry, "UserID"));
            Map<String, Object> dept = user == null ? null : find(depts, "Dept_Serial", text(user, "Dept"));
            for (Object day : list(entry.get("Days"))) {
                List<Object> d = list(day);
                attendance.add(row("InfoID", "KQ" + (attendance.size() + 1), "Bserial", d.get(0),
                        "Bcontent", "签到 " + d.get(1) + "  签退 " + d.get(2), "Bstate", d.get(3),
                        "AcceptPersonName", user == null ? "" : user.get("UserName"),
                        "Area_Name", dept == null ? "" : dept.get("Dept_Name"), "UserID", entry.get("UserID")));
            }
        }
        nextPostId = maxId(posts, "InfoID") + 1;
        nextReplyId = maxId(replies, "CID") + 1;
        nextLikeId = maxId(likes, "PID") + 1;
    }

    /**
     * Completes an order of the data file: the department's and people's fields, the photos, and
     * the logs, built from its History (log states, oldest first) with the texts of logTexts.
     */
    private void prepareOrder(Map<String, Object> order) {
        moveTo(order, find(depts, "Dept_Serial", text(order, "AcceptDept")), Map.of());
        Map<String, Object> reporter = find(users, "MID", text(order, "BuserID"));
        if (reporter != null) {
            order.putIfAbsent("BuserName", reporter.get("UserName"));
            order.putIfAbsent("Mobile", reporter.get("Mobile"));
        }
        Map<String, Object> worker = find(users, "MID", text(order, "Worker_ID"));
        order.put("Worker_Name", worker == null ? "" : worker.get("UserName"));
        order.put("Photos", photoRows(order.get("Photos"), "0"));
        order.put("WgPhotos", photoRows(order.get("WgPhotos"), "5"));
        order.putIfAbsent("Wxcl", new ArrayList<>());
        order.putIfAbsent("Gs", new ArrayList<>());
        order.put("Logs", new ArrayList<>());
        LocalDateTime time = LocalDateTime.parse(text(order, "Btime"), TIME);
        for (String logState : text(order, "History").split(",")) {
            changeState(order, logState.trim(), fill(logState.trim(), order), time.format(TIME));
            time = time.plusMinutes(45);
        }
    }

    private List<Map<String, Object>> photoRows(Object urls, String stateId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object url : list(urls)) {
            rows.add(row("ID", String.valueOf(nextPhotoId++), "PhotoURL", url, "PhotoType", "png", "StateID", stateId));
            pictures.putIfAbsent(url.toString(), pictures.size());
        }
        return rows;
    }

    // ---- requests

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            URI uri = exchange.getRequestURI();
            String path = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            reply = route(exchange.getRequestMethod(), path, body);
        } catch (IndexOutOfBoundsException e) {
            reply = message(404, "not found");
        } catch (IllegalArgumentException | ClassCastException e) {
            reply = message(400, "bad request");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = message(500, "error");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type());
        exchange.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** Splits the raw path on "/" and decodes each segment, keeping "+" as "+". */
    private synchronized Reply route(String method, String rawPath, String body) {
        List<String> parts = new ArrayList<>();
        for (String piece : rawPath.split("/", -1)) {
            parts.add(URLDecoder.decode(piece.replace("+", "%2B"), UTF_8));
        }
        Reply reply = null;
        if (parts.size() >= 4) {
            String op = parts.get(3);
            List<String> args = parts.subList(4, parts.size());
            boolean post = method.equals("POST");
            reply = switch (parts.get(1) + "/" + parts.get(2)) {
                case "pc/loginwcf" -> login(op, args);
                case "dshwcf/DshService" -> dsh(op, args);
                case "sspwcf/SspService" -> ssp(op, args, post, body);
                case "rspwcf/RspService" -> rsp(op, args, post, body);
                default -> picture(rawPath);
            };
        } else {
            reply = picture(rawPath);
        }
        return reply == null ? message(404, "not found") : reply;
    }

    private Reply login(String op, List<String> a) {
        return switch (op) {
            case "login" -> {
                Map<String, Object> user = find(users, "Login", a.get(0));
                yield json(user != null && text(user, "Password").equals(a.get(1))
                        ? pick(user, "MID", "UserName", "UserType", "Nickname")
                        : row("MID", "0", "UserName", "", "UserType", "", "Nickname", ""));
            }
            case "AuthorizeCore" -> {
                Map<String, Object> user = find(users, "MID", a.get(1));
                yield json(user != null && hasRole(user, a.get(0)));
            }
            default -> null;
        };
    }

    private Reply dsh(String op, List<String> a) {
        return switch (op) {
            case "getpagelist" -> json(page(rows(newest(news, "ID"), "ID", "Title", "Author", "UpdateTime"), a.get(0)));
            case "getPiclist" -> json(rows(where(newest(news, "ID"), n -> isSet(n.get("PicURL"))), "ID", "PicURL"));
            case "GetNewsInfoList" -> {
                List<Map<String, Object>> item = where(news, n -> a.get(0).equals(n.get("ID")));
                item.forEach(n -> bump(n, "Clicks"));
                yield json(rows(item, "Title", "Author", "UpdateTime", "Clicks", "Description"));
            }
            case "getmarketlist" -> json(page(rows(newest(market, "ID"), MARKET_ROW), a.get(0)));
            case "Mygetmarketlist" -> json(page(rows(newest(where(market, m -> a.get(0).equals(m.get("UserID"))),
                    "ID"), MARKET_ROW), a.get(1)));
            case "GetMarketInfoList" -> json(rows(where(market, m -> a.get(0).equals(m.get("ID"))), MARKET_FULL));
            case "getlostlist" -> json(page(rows(newest(lost, "ID"), LOST_ROW), a.get(0)));
            case "GetLostInfoList" -> json(rows(where(lost, l -> a.get(0).equals(l.get("ID"))), LOST_FULL));
            default -> null;
        };
    }

    // ---- suggestions

    private Reply ssp(String op, List<String> a, boolean post, String body) {
        return switch (op) {
            case "sspbaseinfolist" -> json(page(postRows(where(posts, p -> ofType(p, a.get(0)))), a.get(1)));
            case "saveReadcount" -> {
                List<Map<String, Object>> item = where(posts, p -> a.get(0).equals(p.get("InfoID")));
                item.forEach(p -> bump(p, "ReadCount"));
                yield item.isEmpty() ? null : json("ok");
            }
            case "getBaseModel" -> {
                Map<String, Object> item = find(posts, "InfoID", a.get(0));
                yield item == null ? null : json(baseModel(item, a.get(1)));
            }
            case "getReplayList" -> json(where(replies, r -> a.get(0).equals(r.get("InfoID"))).stream()
                    .map(r -> row("CID", text(r, "CID"), "CommentDes", text(r, "CommentDes"),
                            "CommentTime", text(r, "CommentTime"), "UserName", text(r, "UserName"),
                            "Priase", String.valueOf(likeCount("hf", text(r, "CID"))),
                            "Officialreply", text(r, "Officialreply"), "PID", likeId("hf", text(r, "CID"), a.get(1))))
                    .collect(Collectors.toList()));
            case "getPhotoList" -> {
                Map<String, Object> item = find(posts, "InfoID", a.get(0));
                yield json(item == null ? List.of() : rows(list(item.get("Photos")), PHOTO_ROW));
            }
            case "savebaseinfo" -> addReply(a.get(0), a.get(1), a.get(2), a.get(3),
                    String.join("/", a.subList(4, a.size())));
            case "topriase" -> like(a.get(0), a.get(1), a.get(2), true);
            case "repriase" -> like(a.get(0), a.get(1), a.get(2), false);
            case "mysspinfolist" -> {
                String user = a.get(0);
                Predicate<Map<String, Object>> mine = switch (a.get(2)) {
                    case "ft" -> p -> user.equals(p.get("BuserID"));
                    case "gt" -> p -> !where(replies, r -> user.equals(r.get("UserID"))
                            && r.get("InfoID").equals(p.get("InfoID"))).isEmpty();
                    default -> null;
                };
                yield mine == null ? null
                        : json(page(postRows(where(posts, mine.and(p -> ofType(p, a.get(1))))), a.get(3)));
            }
            case "savesspinfo" -> post ? addPost(map(Json.parse(body))) : message(405, "POST only");
            case "getReplyRanking" -> json(ranking());
            default -> null;
        };
    }

    private static boolean ofType(Map<String, Object> post, String type) {
        return type.equals("all") || type.equals(post.get("TypeName"));
    }

    private List<Object> postRows(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> post : newest(list, "InfoID")) {
            String id = text(post, "InfoID");
            out.add(row("InfoID", id, "Title", text(post, "Title"), "ReadCount", text(post, "ReadCount"),
                    "ReplyCount", String.valueOf(replyCount(id)), "Btime", text(post, "Btime"),
                    "TypeName", text(post, "TypeName"), "BuserName", text(post, "BuserName")));
        }
        return out;
    }

    private Map<String, Object> baseModel(Map<String, Object> post, String user) {
        String id = text(post, "InfoID");
        Map<String, Object> model = pick(post, "Title", "Bcontent", "BuserID", "BuserName", "Btime", "ReadCount");
        model.putAll(row("GCount", String.valueOf(replyCount(id)), "Priase", String.valueOf(likeCount("lz", id)),
                "AcceptDeptName", text(post, "AcceptDeptName"), "Project_Name", text(post, "Project_Name"),
                "PID", likeId("lz", id, user)));
        return model;
    }

    private int replyCount(String infoId) {
        return where(replies, r -> infoId.equals(r.get("InfoID"))).size();
    }

    private int likeCount(String kind, String target) {
        return where(likes, l -> kind.equals(l.get("Kind")) && target.equals(l.get("Target"))).size();
    }

    /** The id of this user's like of the post (lz) or reply (hf), or the text "null". */
    private String likeId(String kind, String target, String user) {
        List<Map<String, Object>> mine = where(likes, l -> kind.equals(l.get("Kind"))
                && target.equals(l.get("Target")) && user.equals(l.get("UserID")));
        return mine.isEmpty() ? "null" : text(mine.get(0), "PID");
    }

    /** Sets or takes back a like; one's own post or reply can't be liked ("my"). */
    private Reply like(String target, String kind, String user, boolean set) {
        Map<String, Object> liked = kind.equals("lz") ? find(posts, "InfoID", target)
                : kind.equals("hf") ? find(replies, "CID", target) : null;
        if (liked == null) {
            return null;
        }
        String pid = likeId(kind, target, user);
        if (!set) {
            likes.removeIf(l -> pid.equals(l.get("PID")));
        } else if (text(liked, kind.equals("lz") ? "BuserID" : "UserID").equals(user)) {
            return json("my");
        } else if (pid.equals("null")) {
            likes.add(row("PID", String.valueOf(nextLikeId++), "Kind", kind, "Target", target, "UserID", user));
        }
        return json("ok");
    }

    /** A reply by a department manager (role repair-sl) is an official one of his department. */
    private Reply addReply(String infoId, String user, String name, String nickname, String content) {
        if (find(posts, "InfoID", infoId) == null) {
            return null;
        }
        if (content.isBlank()) {
            return message(400, "error");
        }
        Map<String, Object> account = find(users, "MID", user);
        Map<String, Object> dept = account == null || !hasRole(account, "repair-sl") ? null
                : find(depts, "Dept_Serial", text(account, "Dept"));
        Map<String, Object> reply = row("CID", String.valueOf(nextReplyId++), "InfoID", infoId, "UserID", user,
                "CommentDes", content, "CommentTime", now(), "Officialreply", dept == null ? "1" : "0",
                "UserName", name, "Nickname", nickname);
        if (dept != null) {
            reply.put("DeptName", dept.get("Dept_Name"));
        }
        replies.add(reply);
        return json("ok");
    }

    private Reply addPost(Map<String, Object> in) {
        String user = field(in, "BuserID");
        if (user.isEmpty() || field(in, "Title").isEmpty() || field(in, "Bcontent").isEmpty()) {
            return message(400, "error");
        }
        Map<String, Object> account = find(users, "MID", user);
        String name = field(in, "BuserName").isEmpty() && account != null ? text(account, "UserName")
                : field(in, "BuserName");
        posts.add(row("InfoID", String.valueOf(nextPostId++), "TypeName", either(field(in, "TypeName"), "建议"),
                "Title", field(in, "Title"), "Bcontent", field(in, "Bcontent"), "BuserID", user, "BuserName", name,
                "Nickname", field(in, "Nickname"), "Btime", now(), "ReadCount", "0", "AcceptDeptName", "null",
                "Project_Name", "null", "Photos", new ArrayList<>()));
        return json("ok");
    }

    /** Official replies grouped by the department that answered, most replies first. */
    private List<Map<String, Object>> ranking() {
        Map<String, List<Map<String, Object>>> byDept = where(replies, r -> "0".equals(r.get("Officialreply"))
                && isSet(r.get("DeptName"))).stream().collect(Collectors.groupingBy(r -> text(r, "DeptName"),
                LinkedHashMap::new, Collectors.toList()));
        List<Map<String, Object>> out = new ArrayList<>();
        byDept.forEach((dept, answers) -> out.add(row("AcceptDeptName", dept,
                "ReplyCount", String.valueOf(answers.size()),
                "ReplyTime", answers.stream().map(r -> text(r, "CommentTime")).max(String::compareTo).orElse(""))));
        out.sort(Comparator.<Map<String, Object>>comparingInt(g -> Integer.parseInt(text(g, "ReplyCount")))
                .thenComparing(g -> text(g, "ReplyTime")).reversed());
        return out;
    }

    // ---- repairs

    private Reply rsp(String op, List<String> a, boolean post, String body) {
        return switch (op) {
            case "mgrepairedlist" -> {
                String dept = userDept(a.get(1));
                yield json(page(orderRows(where(orders, o -> dept != null && dept.equals(o.get("AcceptDept"))
                        && (a.get(0).equals("sl") || a.get(0).equals(o.get("State"))))), a.get(2)));
            }
            case "myrepairedlist" -> json(page(orderRows(where(orders, o -> a.get(0).equals(o.get("BuserID"))
                    && (a.get(1).equals("all") || a.get(1).equals(o.get("State"))))), a.get(2)));
            case "wglist" -> {
                String user = a.get(a.size() - 2);
                Predicate<Map<String, Object>> test = a.get(0).equals("ywg") ? o -> doneBy(o, user)
                        : o -> user.equals(o.get("Worker_ID")) && OPEN_WORK.contains(text(o, "State"));
                yield json(page(orderRows(where(orders, test)), a.get(a.size() - 1)));
            }
            case "getRepairbyID" -> {
                Map<String, Object> order = find(orders, "InfoID", a.get(0));
                yield order == null ? null : json(pick(order, "BstateTime", "Project_Name", "Bcontent", "AcceptDept",
                        "AcceptDeptName", "AcceptPersonMobile", "AcceptPersonName", "BuserName", "Area_Name",
                        "Baddress", "Mobile", "InfoID", "Bserial", "Bstate", "Worker_ID", "Worker_Name"));
            }
            case "showrepairlog" -> orderPart(a.get(0), "Logs", "ID", "LogDesc", "LogState", "LogTime");
            case "getRepairPhotobyID" -> orderPart(a.get(0), "Photos", PHOTO_ROW);
            case "showrepairwgPhoto" -> orderPart(a.get(0), "WgPhotos", PHOTO_ROW);
            case "showrepairwgWxcl" -> orderPart(a.get(0), "Wxcl", "Material_Name", "Material_Num");
            case "showrepairwgGs" -> orderPart(a.get(0), "Gs", "UserName", "WorkHours");
            case "getRepair_Dept_Worker" -> {
                List<Map<String, Object>> workers = where(users,
                        u -> a.get(0).equals(u.get("Dept")) && hasRole(u, "repair-wg"));
                yield json(workers.stream().map(u -> row("Worke_Name", text(u, "UserName"),
                        "Worker_ID", text(u, "MID"))).collect(Collectors.toList()));
            }
            case "getRepair_Dept" -> json(rows(depts, "Dept_Serial", "Dept_Name", "Dept_Person", "Person_Mobile"));
            case "getRepairState" -> json(rows(states, "StateID", "StateName"));
            case "sl" -> post ? accept(map(Json.parse(body))) : message(405, "POST only");
            case "wg" -> post ? complete(map(Json.parse(body))) : message(405, "POST only");
            case "workrecordlist" -> json(page(orderRows(where(orders, o -> doneBy(o, a.get(0)))), a.get(1)));
            case "kaoqinglist" -> {
                List<Map<String, Object>> mine = where(attendance, r -> a.get(0).equals(r.get("UserID")));
                mine.sort(Comparator.comparing((Map<String, Object> r) -> text(r, "Bserial")).reversed());
                yield json(page(rows(mine, ORDER_ROW), a.get(1)));
            }
            case "phonechecklist" -> {
                String dept = userDept(a.get(0));
                yield json(page(orderRows(where(orders, o -> dept != null && dept.equals(o.get("AcceptDept"))
                        && text(o, "State").equals("5"))), a.get(1)));
            }
            default -> null;
        };
    }

    private List<Object> orderRows(List<Map<String, Object>> list) {
        return rows(newest(list, "InfoID"), ORDER_ROW);
    }

    private Reply orderPart(String infoId, String part, String... keys) {
        Map<String, Object> order = find(orders, "InfoID", infoId);
        return json(order == null ? List.of() : rows(list(order.get(part)), keys));
    }

    /** Done, and dispatched to the user or with hours the user reported. */
    private boolean doneBy(Map<String, Object> order, String user) {
        Map<String, Object> account = find(users, "MID", user);
        return DONE.contains(text(order, "State")) && (user.equals(order.get("Worker_ID")) || account != null
                && find(list(order.get("Gs")), "UserName", text(account, "UserName")) != null);
    }

    /** sl: 响应, 派工, 驳回, 转单 (or 暂停) of an order by its department. */
    private Reply accept(Map<String, Object> in) {
        Map<String, Object> order = find(orders, "InfoID", field(in, "InfoID"));
        if (order == null) {
            return null;
        }
        switch (field(in, "sltype")) {
            case "响应" -> changeState(order, "2", fill("2", order), now());
            case "派工" -> {
                Map<String, Object> worker = find(users, "MID", field(in, "Worker_ID"));
                if (worker == null) {
                    return message(400, "error");
                }
                order.put("Worker_ID", text(worker, "MID"));
                order.put("Worker_Name", either(field(in, "Worker_Name"), text(worker, "UserName")));
                changeState(order, "3", fill("3", order), now());
            }
            case "驳回", "暂停" -> {
                String state = field(in, "sltype").equals("驳回") ? "B" : "S";
                order.put("Note", field(in, state.equals("B") ? "bhyy" : "ztyy"));
                changeState(order, state, fill(state, order), now());
            }
            case "转单" -> {
                Map<String, Object> dept = find(depts, "Dept_Serial", field(in, "Dept_Serial"));
                if (dept == null) {
                    return message(400, "error");
                }
                moveTo(order, dept, in);
                order.put("Worker_ID", "");
                order.put("Worker_Name", "");
                changeState(order, "1", "转单至" + order.get("AcceptDeptName") + "：" + field(in, "zdyy"), now());
            }
            default -> {
                return message(400, "error");
            }
        }
        return json("ok");
    }

    /** Gives the order to the department; the Dept_* fields of a posted body, if any, are its contact. */
    private static void moveTo(Map<String, Object> order, Map<String, Object> dept, Map<String, Object> in) {
        order.put("AcceptDept", dept.get("Dept_Serial"));
        order.put("AcceptDeptName", either(field(in, "Dept_Name"), text(dept, "Dept_Name")));
        order.put("AcceptPersonName", either(field(in, "Dept_Person"), text(dept, "Dept_Person")));
        order.put("AcceptPersonMobile", either(field(in, "Person_Mobile"), text(dept, "Person_Mobile")));
    }

    /** wg: the worker's report: the state reached, the material used and the hours worked. */
    private Reply complete(Map<String, Object> in) {
        Map<String, Object> order = find(orders, "InfoID", field(in, "InfoID"));
        String stateId = field(in, "StateID");
        if (order == null || !orderStates.containsKey(stateId)) {
            return order == null ? null : message(400, "error");
        }
        Map<String, Object> state = find(states, "StateID", stateId);
        String name = field(in, "UserName");
        String material = field(in, "Material_Name");
        String hours = field(in, "WorkHours");
        StringBuilder desc = new StringBuilder(name).append("：")
                .append(state == null ? label(stateId) : text(state, "StateName"));
        if (!material.isEmpty()) {
            desc.append("，材料：").append(material).append("×").append(field(in, "Material_Num"));
            list(order.get("Wxcl")).add(row("Material_Name", material, "Material_Num", field(in, "Material_Num")));
        }
        if (!hours.isEmpty()) {
            desc.append("，工时：").append(hours).append("小时");
            list(order.get("Gs")).add(row("UserName", name, "WorkHours", hours));
        }
        changeState(order, stateId, desc.toString(), now());
        return json("ok");
    }

    /** Logs the state and moves the order to it (log state 0, the report, is state 1); Bstate is its label. */
    private void changeState(Map<String, Object> order, String logState, String desc, String time) {
        list(order.get("Logs")).add(row("ID", String.valueOf(nextLogId++), "LogDesc", desc,
                "LogState", logState, "LogTime", time));
        order.put("State", logState.equals("0") ? "1" : logState);
        order.put("Bstate", label(text(order, "State")));
        order.put("BstateTime", time);
    }

    /** The log text of a state from logTexts, with the order's {Field}s filled in. */
    private String fill(String logState, Map<String, Object> order) {
        Matcher m = PLACEHOLDER.matcher(logTexts.getOrDefault(logState, logState).toString());
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(text(order, m.group(1))));
        }
        return m.appendTail(out).toString();
    }

    private String label(String state) {
        return orderStates.getOrDefault(state, state).toString();
    }

    private String userDept(String userId) {
        Map<String, Object> user = find(users, "MID", userId);
        return user == null || !isSet(user.get("Dept")) ? null : text(user, "Dept");
    }

    private static boolean hasRole(Map<String, Object> user, String role) {
        return user.get("Roles") instanceof List && list(user.get("Roles")).contains(role);
    }

    // ---- pictures

    /** A picture is asked for as its path, or as /rsp/ or /ssp/ + its path (hence "//"). */
    private Reply picture(String rawPath) {
        String path = rawPath.replaceAll("/{2,}", "/");
        if (!pictures.containsKey(path) && (path.startsWith("/rsp/") || path.startsWith("/ssp/"))) {
            path = path.substring(4);
        }
        Integer number = pictures.get(path);
        return number == null ? null : new Reply(200, "image/png", pngs.computeIfAbsent(path, p -> solidPng(number)));
    }

    private static byte[] solidPng(int number) {
        BufferedImage image = new BufferedImage(96, 72, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[96 * 72];
        Arrays.fill(pixels, Color.HSBtoRGB((number * 0.618034f) % 1f, 0.55f, 0.9f));
        image.setRGB(0, 0, 96, 72, pixels, 0, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- helpers

    private static Reply json(Object value) {
        return new Reply(200, JSON_TYPE, Json.write(value).getBytes(UTF_8));
    }

    private static Reply message(int status, String text) {
        return new Reply(status, JSON_TYPE, Json.write(text).getBytes(UTF_8));
    }

    private static List<Object> page(List<Object> rows, String pageText) {
        int page = Integer.parseInt(pageText.trim());
        int from = (page - 1) * PAGE_SIZE;
        return page < 1 || from >= rows.size() ? new ArrayList<>()
                : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /** A copy sorted by the numeric id, highest (newest) first. */
    private static List<Map<String, Object>> newest(List<Map<String, Object>> list, String idKey) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparingLong((Map<String, Object> r) -> Long.parseLong(text(r, idKey))).reversed());
        return sorted;
    }

    private static List<Map<String, Object>> where(List<Map<String, Object>> list,
            Predicate<Map<String, Object>> test) {
        return list.stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        return list.stream().filter(item -> value.equals(text(item, key))).findFirst().orElse(null);
    }

    private static List<Object> rows(List<Map<String, Object>> list, String... keys) {
        return list.stream().map(item -> pick(item, keys)).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The named fields as text (a number stays a number; a missing field is the text "null"). */
    private static Map<String, Object> pick(Map<String, Object> item, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, item.get(key) instanceof BigDecimal ? item.get(key) : text(item, key));
        }
        return out;
    }

    /** An ordered map of the given names and values. */
    private static Map<String, Object> row(Object... namesAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return out;
    }

    private static String text(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : String.valueOf(value);
    }

    /** A field of a posted body, trimmed; absent or null is empty. */
    private static String field(Map<String, Object> in, String key) {
        return in.get(key) == null ? "" : text(in, key).trim();
    }

    private static String either(String first, String second) {
        return first.isEmpty() ? second : first;
    }

    private static boolean isSet(Object value) {
        return value != null && !value.toString().isEmpty() && !value.toString().equals("null");
    }

    private static void bump(Map<String, Object> item, String key) {
        item.put(key, String.valueOf(Long.parseLong(text(item, key)) + 1));
    }

    private static int maxId(List<Map<String, Object>> list, String key) {
        return list.stream().mapToInt(item -> Integer.parseInt(text(item, key))).max().orElse(0);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    /** A list of the data (rows, or values); none is an empty list. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Object value) {
        return value == null ? new ArrayList<>() : (List<T>) value;
    }
}
