/*
 * Small working replacement of the app's backend, for runs and tests here (not the real service).
 * Plain JDK HTTP servers on 127.0.0.1 ports 80, 8080 and 443 (TLS), routing by path whatever the
 * host (the app's /mobile/ endpoints over TLS only, images on all three), with all state in memory,
 * answering in the JSON shapes the app parses. The driver-position socket is in PositionSocket.
 * Dispatcher actions that no screen of the app performs are methods here.
 */
package busserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static Backend instance;

    private static final String[] SAVE_FIELDS = {"beginCity", "beginArea", "beginAreaSite", "endCity", "endArea",
            "endAreaSite", "peopleNum", "travelType", "cost", "phone", "fromTime", "orderTotal", "cityFee",
            "userName", "beforePayType", "seat"};
    private static final String[] LIST_KEYS = {"beginCityName", "beginArea", "endCityName", "endArea",
            "beginAreaSite", "endAreaSite", "fromTime", "travelType", "codeName", "empPic", "carType", "orderStatus",
            "payStatus", "orderTotal", "drivePhone", "empName", "carNum", "peopleNum", "ordersId"};
    private static final String[] OPEN_KEYS = {"orderStatus", "payStatus", "ordersId", "orderTotal", "carType",
            "carNum", "empPic", "empName", "drivePhone", "beginCityName", "beginArea", "endCityName", "endArea",
            "beginAreaSite", "endAreaSite", "fromTime", "peopleNum"};
    private static final String[] DETAIL_KEYS = {"comment", "orderTotal", "empName", "carNum", "drivePhone", "cost",
            "peopleNum", "cityFee", "empPic", "travelType", "payType", "scoreId", "carColour", "carType"};
    private static final String[] STATUS_NAMES = {"", "等待派车", "司机已接单", "行程中", "待评价", "待评价", "已完成",
            "已取消", "等待派车"};
    private static final byte[] DRIVER_PIC = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAAB"
            + "LbSncAAAAE0lEQVR4XmMwTluFFTFgCg1mCQBv2VDBj20/kwAAAABJRU5ErkJggg==");

    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();   // by phone
    private final Map<String, String> sessions = new HashMap<>();                   // token -> user uuid
    private final Map<String, String> codes = new HashMap<>();                      // phone -> SMS code
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();  // by ordersId
    private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>(); // by carNum
    private final Map<String, Map<String, Object>> lines = new HashMap<>();        // "177-182" -> prices
    private final Map<String, String> reasons = new LinkedHashMap<>();              // codeId -> codeName
    private final List<Map<String, Object>> tags = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();                     // path -> bytes
    private final Random random = new Random();
    private int orderSeq, imageSeq, driverTurn;

    private Backend() {
        Map<String, Object> prices = obj("cityFee", 10, "carpoolPrice", 90, "charterPriceFour", 360,
                "charterPriceSix", 540);
        lines.put("177-182", prices);
        lines.put("182-177", prices);
        driver("湘A12345", "大众朗逸", "白色", "王建国", "13807310001", "28.1941,112.9823,0.0");
        driver("湘J23456", "丰田卡罗拉", "银色", "李明", "13907360002", "29.0319,111.6985,90.0");
        driver("湘A34567", "别克GL8", "黑色", "张伟", "13607310003", "28.2282,112.9388,180.0");
        String[] reasonNames = {"行程有变，暂不需要用车", "司机迟到", "等待时间太长", "其他原因"};
        for (int i = 0; i < reasonNames.length; i++) reasons.put(String.valueOf(i + 1), reasonNames[i]);
        String[][] tagNames = {{"态度恶劣", "车内脏乱", "绕路"}, {"服务一般", "迟到"}, {"服务尚可", "准时到达"},
                {"服务热情", "车内整洁"}, {"非常满意", "驾驶平稳", "准时到达"}};
        for (int star = 1; star <= 5; star++) {
            for (String name : tagNames[star - 1]) {
                tags.add(obj("codeName", name, "codeId", String.valueOf(tags.size() + 1), "starId", String.valueOf(star)));
            }
        }
    }

    private void driver(String carNum, String carType, String colour, String name, String phone, String position) {
        String pic = "/upload/driver/" + (drivers.size() + 1) + ".png";
        images.put(pic, DRIVER_PIC);
        drivers.put(carNum, str("carNum", carNum, "carType", carType, "carColour", colour, "empName", name,
                "phone", phone, "empPic", pic, "position", position));
    }

    /** Starts the servers once (per class loader) and returns the running backend. */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend backend = new Backend();
            Exception[] failure = {null};
            // Started from a daemon thread, so the servers' own threads are daemons and end with the run.
            Thread starter = new Thread(() -> {
                try {
                    backend.listen();
                } catch (Exception e) {
                    failure[0] = e;
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) throw new IllegalStateException("backend replacement could not start", failure[0]);
            instance = backend;
        }
        return instance;
    }

    private void listen() throws Exception {
        for (int port : new int[] {80, 8080}) {
            serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        }
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https);
        } else {
            System.out.println("[busserver] no javax.net.ssl.trustStore set: port 443 not served");
        }
        PositionSocket.listen(this);
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "busserver-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            byte[] image;
            synchronized (this) {
                image = images.get(path);
            }
            if (image != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
                return;
            }
            if (path.startsWith("/mobile/") && !(ex instanceof HttpsExchange)) {
                send(ex, 403, "text/plain", "the service answers over https only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            p.remove("password"); // a password is read from the form body only, never from the address
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            JSONObject answer = route(path, p, ex.getRequestHeaders(), body);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                System.out.println("[busserver] " + path + " " + p + " -> " + answer);
                send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the answer could not be sent any more
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) ex.getResponseBody().write(bytes);
    }

    private static void form(String encoded, Map<String, String> p) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private synchronized JSONObject route(String path, Map<String, String> p, Headers h, byte[] body) throws Exception {
        String token = p.get("token");
        if (token != null && !sessions.containsKey(token)) {
            return path.endsWith("/queryOrdersList") ? answer(false, "登录已失效，请重新登录", "pb", pb(0, 0))
                    : answer(false, "登录已失效，请重新登录");
        }
        String phone = p.get("mobilePhone");
        Map<String, String> order = orders.get(p.get("ordersId"));
        switch (path) {
            case "/mobile/auth/sendMessage.do":
                return sendCode(phone);
            case "/mobile/auth/sendPwdMS.do":
                return users.containsKey(phone) ? sendCode(phone) : answer(false, "该手机号未注册");
            case "/mobile/auth/validateRomdom":
                return codeMatches(phone, p.get("checkCode")) ? answer(true, "验证成功") : answer(false, "验证码错误");
            case "/mobile/auth/register.do":
                if (users.containsKey(phone)) return answer(false, "该手机号已注册");
                if (!codeMatches(phone, p.get("checkCode"))) return answer(false, "验证码错误");
                codes.remove(phone);
                addUser(phone, p.get("password"), phone);
                return answer(true, "注册成功");
            case "/mobile/auth/updatePassword.do":
                if (!users.containsKey(phone)) return answer(false, "该手机号未注册");
                if (!codeMatches(phone, p.get("checkCode"))) return answer(false, "验证码错误");
                codes.remove(phone);
                users.get(phone).put("password", p.get("password"));
                return answer(true, "密码修改成功");
            case "/mobile/auth/login.do":
                return login(p.get("loginName"), p.get("password"));
            case "/mobile/auth/loginOut.do": {
                Map<String, String> u = userByUuid(p.get("uuid"));
                if (u == null) return answer(false, "用户不存在");
                sessions.values().removeIf(u.get("uuid")::equals);
                return answer(true, "退出成功");
            }
            case "/mobile/auth/queryAuthUser.do": {
                Map<String, String> u = userByUuid(p.get("uuid"));
                if (u == null) return answer(false, "用户不存在");
                Map<String, Object> basic = obj("birthday", u.get("birthday"), "industry", u.get("industry"),
                        "sex", u.get("sex"), "uuid", u.get("basicUuid"));
                return answer(true, "查询成功", "beans", List.of(obj("userName", u.get("userName"),
                        "loginName", u.get("loginName"), "basicUser", basic)));
            }
            case "/mobile/auth/modifyUser.do": {
                JSONObject in = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject basic = in.optJSONObject("basicUser");
                Map<String, String> u = userByUuid(basic == null ? null : basic.optString("userId"));
                if (u == null) return answer(false, "用户不存在");
                u.put("userName", in.optString("userName"));
                u.put("userImg", in.optString("userImg"));
                for (String k : new String[] {"sex", "industry", "birthday"}) u.put(k, basic.optString(k));
                return answer(true, "修改成功");
            }
            case "/mobile/auth/uploadIMG.do": {
                String userId = h.getFirst("userId");
                if (userByUuid(userId) == null) return answer(false, "用户不存在");
                if (body.length == 0 || !String.valueOf(body.length).equals(h.getFirst("fileSize"))) {
                    return answer(false, "上传失败");
                }
                String name = String.valueOf(h.getFirst("fileName"));
                String stored = "/upload/head/" + userId + "_" + (++imageSeq)
                        + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg");
                images.put(stored, body);
                return answer(true, "上传成功", "ext", stored);
            }
            case "/mobile/line/queryWhetherLine":
                return line(p) == null ? answer(false, "该线路暂未开通") : answer(true, "该线路已开通");
            case "/mobile/line/queryLine": {
                Map<String, Object> prices = line(p);
                if (prices == null) return answer(false, "该线路暂未开通");
                JSONObject a = answer(true, "查询成功");
                for (Map.Entry<String, Object> e : prices.entrySet()) a.put(e.getKey(), e.getValue());
                return a;
            }
            case "/mobile/orders/saveOrders":
                if (token == null) return answer(false, "请先登录");
                if (line(p) == null) return answer(false, "该线路暂未开通");
                return answer(true, "下单成功", "maps", List.of(obj("ordersId", newOrder(sessions.get(token), p))));
            case "/mobile/orders/queryOrdersList": {
                List<Map<String, String>> mine = ordersOf(p.get("userId"));
                int size = Math.max(1, number(p.get("pageSize"), 10));
                int from = (Math.max(1, number(p.get("pageNo"), 1)) - 1) * size;
                List<Object> beans = new ArrayList<>();
                for (int i = mine.size() - 1 - from; i >= 0 && beans.size() < size; i--) {  // newest first
                    beans.add(pick(mine.get(i), LIST_KEYS));
                }
                return answer(true, "查询成功", "pb", pb((mine.size() + size - 1) / size, beans.size()), "beans", beans);
            }
            case "/mobile/orders/queryOrdersRespByUserId": {
                Map<String, String> open = null;
                for (Map<String, String> o : ordersOf(p.get("userId"))) {
                    String status = o.get("orderStatus");
                    if (!status.equals("7") && !(status.equals("6") && o.get("payStatus").equals("1"))) open = o;
                }
                JSONObject a = answer(true, open == null ? "暂无未完成订单" : "查询成功");
                if (open != null) {
                    for (String k : OPEN_KEYS) a.put(k, open.get(k));
                }
                return a;
            }
            case "/mobile/orders/queryOrdersRespByOrderId": {
                if (order == null) return answer(false, "订单不存在");
                JSONObject a = answer(true, "查询成功");
                for (String k : new String[] {"beginArea", "endArea", "beginAreaSite", "endAreaSite", "peopleNum",
                        "fromTime"}) {
                    a.put(k, order.get(k));
                }
                return a;
            }
            case "/mobile/orders/queryOrdersByorderId":
                if (order == null) return answer(false, "订单不存在");
                return answer(true, "查询成功", "beans", List.of(pick(order, DETAIL_KEYS)));
            case "/mobile/orders/queryOrdersAndQueueByOrdersId":
                if (order == null) return answer(false, "订单不存在");
                if (order.get("carNum").isEmpty()) return answer(false, "该订单暂无司机信息");
                return answer(true, "查询成功", "beans", List.of(pick(order, new String[] {"empName", "carNum",
                        "drivePhone", "empPic", "carColour", "carType"})));
            case "/mobile/orders/deleteOrders":
                if (order == null) return answer(false, "订单不存在");
                if (!Set.of("1", "2", "8").contains(order.get("orderStatus"))) return answer(false, "该订单当前不能取消");
                status(order, "7");
                return answer(true, "订单已取消");
            case "/mobile/queue/queryCjQueue": {
                Map<String, String> d = drivers.get(p.get("carNum"));
                if (d == null) return answer(false, "车辆不存在");
                JSONObject a = answer(true, "查询成功");
                for (String k : new String[] {"carType", "phone", "empPic", "carNum", "empName"}) a.put(k, d.get(k));
                return a;
            }
            case "/mobile/reasonType/queryReasonType": {
                List<Object> beans = new ArrayList<>();
                reasons.forEach((id, name) -> beans.add(obj("codeName", name, "codeId", id)));
                return answer(true, "查询成功", "beans", beans);
            }
            case "/mobile/usercancel/saveUserCancel":
                if (order == null) return answer(false, "订单不存在");
                if (!order.get("orderStatus").equals("7")) return answer(false, "该订单未取消");
                if (!reasons.containsKey(p.get("reasonId"))) return answer(false, "请选择取消原因");
                order.put("reasonId", p.get("reasonId"));
                return answer(true, "提交成功");
            case "/mobile/tag/queryTagByStarid":
                return answer(true, "查询成功", "beans", tags);
            case "/mobile/score/saveScore": {
                if (order == null) return answer(false, "订单不存在");
                if (!Set.of("4", "5").contains(order.get("orderStatus"))) return answer(false, "该订单当前不能评价");
                int score = number(p.get("scoreId"), 0);
                if (score < 1 || score > 5) return answer(false, "请选择评分");
                order.put("scoreId", String.valueOf(score));
                order.put("tagId", p.getOrDefault("tagId", ""));
                order.put("comment", p.getOrDefault("comment", ""));
                status(order, "6");
                return answer(true, "评价成功");
            }
            default:
                return null;
        }
    }

    private JSONObject sendCode(String phone) {
        if (phone == null || phone.isEmpty()) return answer(false, "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[busserver] SMS to " + phone + ": code " + code);
        return answer(true, "验证码已发送");
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private Map<String, Object> line(Map<String, String> p) {
        return lines.get(p.get("beginCity") + "-" + p.get("endCity"));
    }

    private Map<String, String> userByUuid(String uuid) {
        for (Map<String, String> u : users.values()) {
            if (u.get("uuid").equals(uuid)) return u;
        }
        return null;
    }

    private List<Map<String, String>> ordersOf(String userUuid) {
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            if (o.get("userId").equals(userUuid)) mine.add(o);
        }
        return mine;
    }

    private String newOrder(String userUuid, Map<String, String> fields) {
        Map<String, String> o = new HashMap<>();
        for (String k : SAVE_FIELDS) o.put(k, fields.getOrDefault(k, ""));
        String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq);
        o.putAll(str("ordersId", id, "userId", userUuid, "beginCityName", cityName(o.get("beginCity")),
                "endCityName", cityName(o.get("endCity")), "payStatus", "2", "payType", "", "scoreId", "",
                "tagId", "", "comment", "", "reasonId", "", "carNum", "", "carType", "", "carColour", "",
                "empName", "", "drivePhone", "", "empPic", ""));
        status(o, "1");
        orders.put(id, o);
        return id;
    }

    private static String cityName(String id) {
        return "177".equals(id) ? "长沙市" : "182".equals(id) ? "常德市" : "";
    }

    private static void status(Map<String, String> order, String status) {
        order.put("orderStatus", status);
        order.put("codeName", STATUS_NAMES[Integer.parseInt(status)]);
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Map<String, Object> pb(int pageCount, int pageDataCount) {
        return obj("pageCount", pageCount, "pageDataCount", pageDataCount);
    }

    private static Map<String, Object> pick(Map<String, String> from, String[] keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, from.get(k));
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> str(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static JSONObject answer(boolean result, String desc, Object... more) {
        Map<String, Object> m = obj(more);
        m.put("result", result);
        m.put("resultDesc", desc);
        return new JSONObject(m);
    }

    private static JSONObject copy(Map<String, String> m) {
        return m == null ? null : new JSONObject(new HashMap<>(m));
    }

    private Map<String, String> orderOf(String ordersId) {
        Map<String, String> o = orders.get(ordersId);
        if (o == null) throw new IllegalArgumentException("no order " + ordersId);
        return o;
    }

    /** "lat,lon,angle" of the driver with this phone, or null for an unknown phone (PositionSocket). */
    synchronized String driverPosition(String phone) {
        for (Map<String, String> d : drivers.values()) {
            if (d.get("phone").equals(phone)) return d.get("position");
        }
        return null;
    }

    // ---- Java API for tests and the start ----

    /** The last SMS code sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** Makes the user, or sets the password and name of an existing one. */
    public synchronized void addUser(String phone, String password, String userName) {
        Map<String, String> u = users.get(phone);
        if (u == null) {
            u = str("uuid", UUID.randomUUID().toString().replace("-", ""), "loginName", phone, "userImg", "",
                    "sex", "", "industry", "", "birthday", "", "basicUuid", UUID.randomUUID().toString().replace("-", ""));
            users.put(phone, u);
        }
        u.put("password", password);
        u.put("userName", userName);
    }

    /** The answer of login.do; on success a new session is open under the returned token. */
    public synchronized JSONObject login(String phone, String password) {
        Map<String, String> u = users.get(phone);
        if (u == null || !u.get("password").equals(password)) return answer(false, "手机号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.get("uuid"));
        return answer(true, "登录成功", "token", token, "uuid", u.get("uuid"), "loginName", u.get("loginName"),
                "userName", u.get("userName"), "userImg", u.get("userImg"));
    }

    /** The user's record without the password (uuid, loginName, userName, userImg, sex, industry, birthday), or null. */
    public synchronized JSONObject user(String phone) {
        JSONObject u = copy(users.get(phone));
        if (u != null) {
            u.remove("password");
            u.remove("basicUuid");
        }
        return u;
    }

    /** Makes an order for the user from saveOrders' form fields (as saveOrders does) and returns its ordersId. */
    public synchronized String addOrder(String userUuid, JSONObject fields) {
        Map<String, String> f = new HashMap<>();
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String k = keys.next();
            f.put(k, fields.optString(k));
        }
        return newOrder(userUuid, f);
    }

    /** The order's whole state (orderStatus, payStatus, scoreId, tagId, comment, reasonId, carNum, ...), or null. */
    public synchronized JSONObject order(String ordersId) {
        return copy(orders.get(ordersId));
    }

    /** The user's ordersIds, oldest first. */
    public synchronized List<String> orderIds(String userUuid) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> o : ordersOf(userUuid)) ids.add(o.get("ordersId"));
        return ids;
    }

    /** Dispatcher: gives the order the next driver in turn (orderStatus 2) and returns its carNum. */
    public synchronized String assignDriver(String ordersId) {
        Map<String, String> o = orderOf(ordersId);
        Map<String, String> d = new ArrayList<>(drivers.values()).get(driverTurn++ % drivers.size());
        for (String k : new String[] {"carNum", "carType", "carColour", "empName", "empPic"}) o.put(k, d.get(k));
        o.put("drivePhone", d.get("phone"));
        status(o, "2");
        return d.get("carNum");
    }

    /** Dispatcher: the driver has arrived, the trip is under way (orderStatus 3). */
    public synchronized void driverArrived(String ordersId) {
        status(orderOf(ordersId), "3");
    }

    /** Dispatcher: the trip is over and waits for the rating (orderStatus 4). */
    public synchronized void finishTrip(String ordersId) {
        status(orderOf(ordersId), "4");
    }

    /** The order is paid (payStatus 1). */
    public synchronized void markPaid(String ordersId) {
        Map<String, String> o = orderOf(ordersId);
        o.put("payStatus", "1");
        o.put("payType", "1");
    }

    /** Moves the driver of this car; the position socket sends the new place to its listeners. */
    public synchronized void setDriverPosition(String carNum, double lat, double lon, float angle) {
        Map<String, String> d = drivers.get(carNum);
        if (d == null) throw new IllegalArgumentException("no car " + carNum);
        d.put("position", lat + "," + lon + "," + angle);
    }

    /** Closes every open position-socket connection, as a restart of the service does. */
    public void dropPositionConnections() {
        PositionSocket.dropAll();
    }
}
