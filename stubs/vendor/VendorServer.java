package vendor;

/*
 * Stand-in for the SDK vendor's sign-in and billing server, which cannot be had.
 * Every answer is built from this server's in-memory state and the request itself.
 * Billing always answers "unpaid": goods count as paid only after a test's own call
 * to markPaid(). Verification codes are printed to stdout and can be read with codeFor().
 * JDK only. start() serves tests (ephemeral port); main() runs it by hand.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class VendorServer {

    private static final String XML = "text/xml; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String[] THIRD_LOGINS = {"QQ", "WeiXin", "FaceBook", "Google", "Phone"};
    private static final String[][] PAY_METHODS = {
        {"card", "C", "US"}, {"paypal", "P", "US"}, {"wallet", "W", "CN"}, {"bank", "B", "CN"}};
    private static final Map<String, String> CATALOGUE =
            Map.of("gold_100", "0.99", "gold_500", "4.99", "vip_month", "9.99");
    private static final Map<String, Integer> ICON_COLOURS = Map.of(
            "QQ", 0x1E88E5, "WeiXin", 0x2DC100, "FaceBook", 0x1A3A7A, "Google", 0xDB4437, "Phone", 0xFF8C00);
    /** Endpoints that answer Error 401 for a session token /init did not issue. */
    private static final Set<String> SESSION_PATHS = Set.of("/initmarketing", "/initcid",
            "/user/normalsignup", "/user/signin", "/user/bindEmailSaveSDK", "/user/bindTelSDK",
            "/user/phonesignup", "/store/getGoodsPay", "/assets", "/thirdlogin/login");

    private static final class User {
        int id;
        String account, password, phone, email, thirdKey;
    }

    private record Paid(String goodsKey, int count, String comment) { }

    private record Reply(String type, byte[] body) { }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> sessions = new HashMap<>();      // session token -> current user or null
    private static final List<User> users = new ArrayList<>();
    private static final Map<String, String> pendingCodes = new HashMap<>(); // address -> code not yet used
    private static final Map<String, String> sentCodes = new HashMap<>();    // address -> last code sent
    private static final Map<String, List<Paid>> paid = new HashMap<>();     // session token -> paid goods
    private static final Map<String, Integer> appIds = new HashMap<>();      // app key -> app id
    private static int nextUserId = 10001;
    private static HttpServer server;
    private static String base;

    /** Starts the server once per JVM on 127.0.0.1 with an ephemeral port; returns its base URL. */
    public static synchronized String start() {
        return open(0, true);
    }

    /** The last verification code sent to that phone number or email, or null. */
    public static synchronized String codeFor(String address) {
        return sentCodes.get(address);
    }

    /** Marks goods paid for a session token; the only way goods ever become paid. */
    public static synchronized void markPaid(String token, String goodsKey, int count, String comment) {
        paid.computeIfAbsent(token, k -> new ArrayList<>()).add(new Paid(goodsKey, count, comment));
    }

    public static void main(String[] args) {
        System.out.println(open(args.length > 0 ? Integer.parseInt(args[0]) : 8080, false));
    }

    private static synchronized String open(int port, boolean daemon) {
        if (server != null) return base;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext("/", VendorServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vendor-stand-in");
                t.setDaemon(daemon);
                return t;
            }));
            if (daemon) {
                // The dispatcher thread inherits daemon status from the thread that starts
                // the server, so a test or example JVM can still exit on its own.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
            } else {
                s.start();
            }
            server = s;
            base = "http://127.0.0.1:" + s.getAddress().getPort();
            return base;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex.getRequestURI().getPath(), parseQuery(ex.getRequestURI().getRawQuery()));
        } catch (IllegalArgumentException e) {
            reply = xml(error(400, "bad request: " + e.getMessage()));
        } catch (RuntimeException e) {
            reply = xml(error(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(200, reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static synchronized Reply route(String path, Map<String, String> q) {
        if (path.startsWith("/icon/") && path.endsWith(".png")) return icon(path.substring(6, path.length() - 4));
        if (path.startsWith("/privacy/")) return html("Privacy", "<p>Privacy page: " + esc(path) + "</p>");
        String token = q.get("token"); // argument names match case-insensitively: Token and token alike
        boolean known = token != null && sessions.containsKey(token);
        if (SESSION_PATHS.contains(path) && !known) return xml(error(401, "invalid token"));
        return switch (path) {
            case "/init" -> xml(init(q.get("Key")));
            case "/initmarketing" -> xml(result("success", "ok"));
            case "/initcid" -> xml(empty(q.get("cid")) ? result("fail", "unknown channel id") : result("success", "ok"));
            case "/user/allowRegister" -> xml(known ? result("success", "ok")
                    : result("fail", "registration is not allowed for this session"));
            case "/user/normalsignup" -> xml(signUp(token, q.get("Account"), q.get("Password")));
            case "/user/signin" -> xml(signIn(token, q.get("Account"), q.get("Password")));
            case "/user/signout" -> xml(signOut(known, token));
            case "/user/getNewAccount" -> xml(newAccount());
            case "/user/sendIdentiEmail/bindEmailSave" -> xml(sendEmailCode(known, q.get("email")));
            case "/user/bindEmailSaveSDK" -> xml(bind(token, q.get("email"), q.get("code"), true));
            case "/user/sendIdentiCode/bind" -> xml(sendPhoneCode(known, q.get("tel")));
            case "/user/getcode" -> xml(sendPhoneCode(known, q.get("phonenumber")));
            case "/user/bindTelSDK" -> xml(bind(token, q.get("phonenumber"), q.get("code"), false));
            case "/user/phonesignup" -> xml(phoneSignUp(token, q.get("phonenumber"), q.get("code")));
            case "/store/getGoodsPay" -> xml(goodsPay(q.get("goodskey")));
            case "/assets" -> xml(assets(paid.get(token)));
            case "/thirdlogin/login" -> xml(thirdLogin(token, q.get("tag"), q.get("open_id")));
            case "/store/pay" -> html("Payment (stand-in)", "<p>Billing stand-in: nothing is charged here.</p>"
                    + "<p>Goods: " + esc(nvl(q.get("goodskey"))) + "</p>"
                    + "<button onclick=\"external.notify('fail,unpaid')\">Close</button>");
            default -> xml(error(404, "not found: " + path));
        };
    }

    private static String init(String key) {
        if (empty(key)) return error(400, "missing app key");
        String token = randomToken();
        sessions.put(token, null);
        int appId = appIds.computeIfAbsent(key, k -> appIds.size() + 1);
        StringBuilder sb = new StringBuilder("<Init><Token Id=\"").append(esc(token)).append("\"/>");
        sb.append("<App Name=\"").append(esc(URLEncoder.encode("Game " + key, StandardCharsets.UTF_8)))
                .append("\" Version=\"1.0\" AppId=\"").append(appId).append("\"/>");
        sb.append("<PlayerLevel>1</PlayerLevel><User><Id/><Token/></User>");
        sb.append("<Authentication Url=\"").append(esc(base + "/user/current")).append("\"/>");
        sb.append("<Payment Currency=\"Gold\" Url=\"").append(esc(base + "/store/pay")).append("\"/>");
        sb.append("<Promotion Url=\"").append(esc(base + "/promotion")).append("\"/>");
        sb.append("<Assets/><Rewards/><Debug>false</Debug><ThirdLoginList>");
        for (String id : THIRD_LOGINS) {
            sb.append("<ThirdLogin Id=\"").append(esc(id)).append("\" Icon=\"").append(esc(base + "/icon/" + id + ".png"))
                    .append("\" Used=\"true\">").append(esc(id)).append("</ThirdLogin>");
        }
        sb.append("</ThirdLoginList><GoogleAdURI></GoogleAdURI><DisplayCustomerCenter>false</DisplayCustomerCenter>");
        sb.append("<Privacy><UserUrl>").append(esc(base + "/privacy/user/{0}")).append("</UserUrl>");
        sb.append("<PolicyUrl>").append(esc(base + "/privacy/policy")).append("</PolicyUrl></Privacy></Init>");
        return sb.toString();
    }

    private static String signUp(String token, String account, String password) {
        if (empty(account) || empty(password)) return error(400, "account and password are required");
        if (findAccount(account) != null) return error(409, "account already exists");
        User user = newUser(account);
        user.password = password;
        return signedIn(token, user);
    }

    private static String signIn(String token, String account, String password) {
        User user = findAccount(account);
        if (user == null || user.password == null || !user.password.equals(password)) {
            return error(403, "wrong account or password");
        }
        return signedIn(token, user);
    }

    private static String signOut(boolean known, String token) {
        if (!known) return status("fail", 401, "invalid token");
        sessions.put(token, null); // the session stays valid, only its user is cleared
        return status("success", 0, "");
    }

    private static String sendEmailCode(boolean known, String email) {
        if (!known) return status("fail", 401, "invalid token");
        if (email == null || email.indexOf('@') < 0) return status("fail", 400, "invalid email address");
        issueCode(email);
        return status("success", 0, "");
    }

    private static String sendPhoneCode(boolean known, String number) {
        if (!known || empty(number)) return "<Response><Result>False</Result></Response>";
        issueCode(number);
        return "<Response><Result>True</Result></Response>";
    }

    private static String newAccount() {
        String name;
        do {
            name = String.format("guest%08d", RANDOM.nextInt(100_000_000));
        } while (findAccount(name) != null);
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pwd.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return "<Response><Account>" + esc(name) + "</Account><Password>" + esc(pwd.toString()) + "</Password></Response>";
    }

    /** Binds a verified email or phone: to the user who has it, else the signed-in user, else a new user. */
    private static String bind(String token, String address, String code, boolean email) {
        if (!codeMatches(address, code)) return error(403, "wrong verification code");
        pendingCodes.remove(address);
        User user = findBound(address, email);
        if (user == null) user = sessions.get(token);
        if (user == null) user = newUser(address);
        if (email) {
            user.email = address;
        } else {
            user.phone = address;
        }
        return signedIn(token, user);
    }

    private static String phoneSignUp(String token, String number, String code) {
        if (!codeMatches(number, code)) return error(403, "wrong verification code");
        if (findBound(number, false) != null || findAccount(number) != null) {
            return error(409, "phone number already registered");
        }
        pendingCodes.remove(number);
        User user = newUser(number);
        user.phone = number;
        return signedIn(token, user);
    }

    private static String goodsPay(String goodsKey) {
        String price = goodsKey == null ? null : CATALOGUE.get(goodsKey);
        if (price == null) return error(404, "unknown goods: " + nvl(goodsKey));
        StringBuilder sb = new StringBuilder("<Response><Goods><Price>").append(esc(price)).append("</Price></Goods><List>");
        for (String[] m : PAY_METHODS) {
            sb.append("<Pay Icon=\"").append(esc(base + "/icon/" + m[0] + ".png")).append("\" PaymentType=\"")
                    .append(esc(m[1])).append("\" PaymentCode=\"").append(esc(m[0]))
                    .append("\" PaymentCountry=\"").append(esc(m[2])).append("\"/>");
        }
        sb.append("</List><OtherPayment Id=\"").append(esc(base + "/icon/other.png")).append("\" Num=\"3\"/></Response>");
        return sb.toString();
    }

    private static String assets(List<Paid> list) {
        if (list == null || list.isEmpty()) return error(404, "no paid goods");
        StringBuilder sb = new StringBuilder("<Response><Assets>");
        int n = 0;
        for (Paid p : list) {
            String key = nvl(p.goodsKey());
            sb.append("<Asset Id=\"").append(++n).append("\" Comment=\"").append(esc(nvl(p.comment()))).append("\"/>");
            sb.append("<DigitalGoods Name=\"").append(esc(goodsName(key))).append("\" Tag=\"").append(esc(key))
                    .append("\" Count=\"").append(p.count()).append("\"/>");
        }
        return sb.append("</Assets></Response>").toString();
    }

    private static String thirdLogin(String token, String tag, String openId) {
        if (empty(tag) || empty(openId)) return error(400, "tag and open_id are required");
        String key = tag + "\u0000" + openId;
        for (User u : users) {
            if (key.equals(u.thirdKey)) return signedIn(token, u);
        }
        User user = newUser(tag + "_" + openId);
        user.thirdKey = key;
        return signedIn(token, user);
    }

    private static Reply icon(String name) {
        Color fill = new Color(ICON_COLOURS.getOrDefault(name, name.hashCode() & 0xFFFFFF));
        BufferedImage img = new BufferedImage(144, 144, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, 144, 144);
        // The name, dark on a light fill and white on a dark one, as large as fits.
        g.setColor(fill.getRed() * 299 + fill.getGreen() * 587 + fill.getBlue() * 114 >= 110000 ? Color.BLACK : Color.WHITE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int size = 40;
        do {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
        } while (g.getFontMetrics().stringWidth(name) > 136);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(name, (144 - fm.stringWidth(name)) / 2, (144 - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Reply("image/png", out.toByteArray());
    }

    private static User newUser(String account) {
        User user = new User();
        user.id = nextUserId++;
        user.account = account;
        users.add(user);
        return user;
    }

    private static User findAccount(String account) {
        for (User u : users) {
            if (u.account.equalsIgnoreCase(account)) return u;
        }
        return null;
    }

    private static User findBound(String address, boolean email) {
        for (User u : users) {
            if (address.equals(email ? u.email : u.phone)) return u;
        }
        return null;
    }

    private static void issueCode(String address) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        pendingCodes.put(address, code);
        sentCodes.put(address, code);
        System.out.println("[stand-in] code for " + address + ": " + code);
    }

    private static boolean codeMatches(String address, String code) {
        return !empty(address) && !empty(code) && code.equals(pendingCodes.get(address));
    }

    /** Makes the user the session's current user and replies it with a fresh user token. */
    private static String signedIn(String token, User user) {
        sessions.put(token, user);
        return "<User Account=\"" + esc(user.account) + "\" BindPhone=\"" + (user.phone != null)
                + "\" BindEmail=\"" + (user.email != null) + "\" PasswordProtected=\"false\"><Id>" + user.id
                + "</Id><Token>" + randomToken() + "</Token></User>";
    }

    private static String goodsName(String key) {
        int us = key.indexOf('_');
        if (us <= 0 || !key.substring(us + 1).matches("\\d+")) return key;
        return Character.toUpperCase(key.charAt(0)) + key.substring(1, us) + " x" + key.substring(us + 1);
    }

    private static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String error(int code, String message) {
        return "<Error Code=\"" + code + "\">" + esc(message) + "</Error>";
    }

    private static String result(String result, String msg) {
        return "<Response><result>" + esc(result) + "</result><msg>" + esc(msg) + "</msg></Response>";
    }

    private static String status(String result, int code, String msg) {
        return "<Response><result>" + esc(result) + "</result><errCode>" + code + "</errCode><errMsg>"
                + esc(msg) + "</errMsg></Response>";
    }

    private static Reply xml(String body) {
        return new Reply(XML, body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
        return new Reply(HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq == 0 || pair.isEmpty()) continue;
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }
}
