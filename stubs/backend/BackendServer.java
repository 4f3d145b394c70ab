// Stand-in for the merchant backend behind https://api.*.example: a JDK HttpsServer on 127.0.0.1:443 (its own JVM,
// started by with-backend.sh). Each request body is AES text as com.hz.utils.AESOperator makes it; the answer
// {"code","msg","data":[...]} is encrypted the same way. State starts from data.json and lives in memory.
// Usage: java -cp ... backend.BackendServer [data.json]  (-Dkeystore=target/server/server.p12 -Dport=443)
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hz.utils.AESOperator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, String> H = new HashMap<>(); // 路径 -> 方法名
    static final Map<String, String> CODES = new HashMap<>(); // 手机号 -> 短信验证码
    static final Random R = new Random();
    static final String[] RETURN_NAMES = {"", "退款申请中", "待收退货", "退款成功", "已拒绝退款"};
    static JsonObject db;
    static JsonObject store; // 本次请求的商家（店铺）
    static int sid;
    static String msg;

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static {
        String[] a = {"/common/sendSms", "sendSms", "/merchant/login", "login", "/merchant/findByToken", "findByToken",
                "/api/merchant/device/update", "deviceUpdate", "/api/merchant/logout", "logout",
                "/api/merchant/feedback", "feedback", "/api/merchant/balanceInfo", "balanceInfo",
                "/api/store/det", "storeDet", "/api/store/update", "storeUpdate", "/api/store/moneyInfo", "moneyInfo",
                "/api/store/findStoreTradePage", "tradePage", "/api/store/trade/getOrderId", "tradeOrderId",
                "/api/store/sendTelCode", "sendTelCode", "/api/store/updateBankCardNo", "updateBankCardNo",
                "/api/product/category/findAll", "catAll", "/api/product/category/add", "catAdd",
                "/api/product/category/update", "catUpdate", "/api/product/category/del", "catDel",
                "/api/product/findByCategoryId", "productsOf", "/api/product/findById", "productById",
                "/api/product/add", "productAdd", "/api/product/update", "productUpdate", "/api/product/del", "productDel",
                "/api/order/merchant/getPageTypes", "pageTypes", "/api/order/merchant/findPage", "findPage",
                "/api/order/merchant/detail", "detail", "/api/order/merchant/findByConsumeCode", "findByConsumeCode",
                "/api/order/merchant/biz/confirm", "confirm", "/api/order/merchant/biz/consume", "consume",
                "/api/order/merchant/biz/acceptReturnSubmit", "acceptReturn",
                "/api/order/merchant/biz/rejectReturnSubmit", "rejectReturn",
                "/api/order/merchant/biz/returnSuccess", "returnSuccess",
                "/api/merchant/express/guessExpress", "guessExpress", "/device/app/version", "version"};
        for (int i = 0; i < a.length; i += 2) H.put(a[i], a[i + 1]);
    }

    public static void main(String[] args) throws Exception {
        InputStream in = args.length > 0 ? new FileInputStream(args[0])
                : BackendServer.class.getResourceAsStream("/backend/data.json");
        db = G.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        new Fail(0, ""); // 先装入，避免运行中 target/classes 被重新编译时才去读
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(System.getProperty("keystore", "target/server/server.p12")), pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(System.getProperty("port", "443"));
        String ip = System.getProperty("ip", "127.0.0.1");
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ip), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", new BackendServer());
        s.start();
        System.out.println("[backend] listening on " + ip + ":" + port);
    }

    public void handle(HttpExchange x) {
        String p = x.getRequestURI().getPath();
        int code = 0;
        JsonArray data;
        msg = "成功";
        try {
            String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonObject j = body.isEmpty() ? new JsonObject() : G.fromJson(crypt(Cipher.DECRYPT_MODE, body), JsonObject.class);
            String m = H.get(p);
            if (m == null) throw new Fail(404, "没有这个接口");
            if (p.startsWith("/api/") || p.equals("/merchant/findByToken")) {
                JsonElement id = db.getAsJsonObject("tokens").get(String.valueOf(str(j, "token")));
                if (id == null) throw new Fail(1000, "登录已过期，请重新登录");
                store = find("stores", id.getAsInt());
                sid = store.get("id").getAsInt();
            }
            data = (JsonArray) BackendServer.class.getDeclaredMethod(m, JsonObject.class).invoke(null, j);
        } catch (Throwable e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            if (!(t instanceof Fail)) t.printStackTrace();
            code = t instanceof Fail ? ((Fail) t).code : 500;
            msg = t instanceof Fail ? t.getMessage() : String.valueOf(t);
            data = new JsonArray();
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.add("data", data);
        System.out.println("[req] " + p + " code=" + code + " msg=" + msg);
        try {
            byte[] out = crypt(Cipher.ENCRYPT_MODE, G.toJson(r)).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            x.sendResponseHeaders(200, out.length);
            OutputStream os = x.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // AESOperator 的算法：常量由 javac 内联，AESOperator 本身（要 android.util.Base64）不会被装入
    static String crypt(int mode, String s) throws Exception {
        Cipher c = Cipher.getInstance(AESOperator.TRANSFORMATION);
        c.init(mode, new SecretKeySpec(AESOperator.KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AESOperator.IV.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE)
            return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
    }

    // ---- 小工具 ----

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int num(JsonObject o, String k) {
        String s = str(o, k);
        return empty(s) ? 0 : (int) Double.parseDouble(s);
    }

    static JsonArray list(JsonElement... es) {
        JsonArray a = new JsonArray();
        for (JsonElement e : es) a.add(e);
        return a;
    }

    static JsonObject pick(JsonObject o, String... ks) {
        JsonObject r = new JsonObject();
        for (String k : ks) if (o.has(k)) r.add(k, o.get(k));
        return r;
    }

    static JsonArray table(String t) {
        return db.getAsJsonArray(t);
    }

    static JsonObject find(String t, int id) {
        for (JsonElement e : table(t)) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    // 本店的一条记录（storeId 0 属于所有店：固定分类）
    static JsonObject mine(String t, int id, String what) {
        JsonObject o = find(t, id);
        int s = o == null ? -1 : o.get("storeId").getAsInt();
        if (s != sid && s != 0) throw new Fail(1, what + "不存在");
        return o;
    }

    static List<JsonObject> mineAll(String t) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : table(t)) {
            int s = e.getAsJsonObject().get("storeId").getAsInt();
            if (s == sid || s == 0) l.add(e.getAsJsonObject());
        }
        return l;
    }

    static int nextId(String t) {
        int max = 0;
        for (JsonElement e : table(t)) max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        return max + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void sms(String phone) {
        String code = String.valueOf(1000 + R.nextInt(9000));
        CODES.put(phone, code);
        System.out.println("[sms] phone=" + phone + " code=" + code);
        System.out.flush();
        msg = "验证码已发送";
    }

    static JsonArray ok(String m, JsonElement... es) {
        msg = m;
        return list(es);
    }

    // ---- 登录与商家 ----

    static JsonArray sendSms(JsonObject j) {
        if (empty(str(j, "phone"))) throw new Fail(1, "手机号不能为空");
        sms(str(j, "phone").trim());
        return list();
    }

    static JsonArray login(JsonObject j) {
        String phone = str(j, "loginName"), code = str(j, "code");
        if (phone == null || code == null || !code.equals(CODES.get(phone.trim()))) throw new Fail(1, "验证码错误");
        phone = phone.trim();
        CODES.remove(phone);
        store = null;
        for (JsonElement e : table("stores"))
            if (phone.equals(str(e.getAsJsonObject(), "loginName"))) store = e.getAsJsonObject();
        if (store == null) { // 未注册的手机号登录即注册：一个状态为 0 的空店铺
            store = G.fromJson("{\"name\":\"\",\"address\":\"\",\"phone\":\"\",\"logoUrl\":\"\",\"imagesList\":[],"
                    + "\"status\":0,\"location\":\"\"}", JsonObject.class);
            store.addProperty("id", nextId("stores"));
            store.addProperty("loginName", phone);
            store.addProperty("tel", phone);
            table("stores").add(store);
        }
        String token = UUID.randomUUID().toString();
        db.getAsJsonObject("tokens").add(token, store.get("id"));
        JsonObject d = pick(store, "id");
        d.addProperty("token", token);
        d.add("storeStatus", store.get("status"));
        return ok("登录成功", d);
    }

    static JsonArray findByToken(JsonObject j) {
        JsonObject d = pick(store, "id");
        d.add("storeStatus", store.get("status"));
        return list(d);
    }

    static JsonArray deviceUpdate(JsonObject j) {
        store.addProperty("deviceId", str(j, "code"));
        return ok("更新成功");
    }

    static JsonArray logout(JsonObject j) {
        db.getAsJsonObject("tokens").remove(str(j, "token"));
        store.remove("deviceId");
        return ok("退出成功");
    }

    static JsonArray feedback(JsonObject j) {
        if (empty(str(j, "content"))) throw new Fail(1, "反馈内容不能为空");
        if (!db.has("feedback")) db.add("feedback", new JsonArray());
        JsonObject f = pick(j, "content");
        f.addProperty("storeId", sid);
        f.addProperty("createTime", now());
        table("feedback").add(f);
        return ok("反馈成功");
    }

    static JsonArray balanceInfo(JsonObject j) {
        return list(pick(store, "ali", "wechat"));
    }

    // ---- 店铺与钱包 ----

    static JsonObject det() {
        return pick(store, "id", "name", "address", "phone", "tel", "logoUrl", "imagesList", "status", "location");
    }

    static JsonArray storeDet(JsonObject j) {
        return list(det());
    }

    static JsonArray storeUpdate(JsonObject j) {
        for (String k : new String[]{"name", "address", "phone", "tel", "location"})
            if (j.has(k)) store.addProperty(k, str(j, k));
        // 状态 0 的店铺交齐名称、地址、电话即为申请开店，等待审核
        if (store.get("status").getAsInt() == 0 && !empty(str(store, "name")) && !empty(str(store, "address"))
                && !empty(str(store, "phone")))
            store.addProperty("status", 10);
        return ok("修改成功", det());
    }

    static JsonArray moneyInfo(JsonObject j) {
        int[] m = new int[3];
        for (JsonObject t : mineAll("trades")) {
            int v = num(t, "income") - num(t, "outgoings");
            m[0] += v;
            m[num(t, "channel")] += v;
        }
        JsonObject d = new JsonObject();
        d.addProperty("money", m[0]);
        d.addProperty("aliMoney", m[1]);
        d.addProperty("wechatMoney", m[2]);
        return list(d);
    }

    static JsonArray tradePage(JsonObject j) {
        int ch = num(j, "channel"), page = num(j, "page"), size = j.has("size") ? num(j, "size") : 10;
        List<JsonObject> l = mineAll("trades");
        if (ch != 0) l.removeIf(t -> num(t, "channel") != ch);
        l.sort((a, b) -> {
            int c = str(b, "createTime").compareTo(str(a, "createTime"));
            return c != 0 ? c : num(b, "id") - num(a, "id");
        });
        JsonArray r = new JsonArray();
        for (int i = page * size; i < Math.min(l.size(), page * size + size); i++) {
            JsonObject t = pick(l.get(i), "id", "channel", "income", "outgoings", "createTime", "orderId");
            t.addProperty("channelName", num(t, "channel") == 1 ? "支付宝" : "微信");
            r.add(t);
        }
        return r;
    }

    static JsonArray tradeOrderId(JsonObject j) {
        JsonObject d = new JsonObject();
        d.addProperty("id", str(mine("trades", num(j, "id"), "交易"), "orderId"));
        return list(d);
    }

    static JsonArray sendTelCode(JsonObject j) {
        sms(str(store, "tel"));
        return list();
    }

    static JsonArray updateBankCardNo(JsonObject j) {
        String tel = str(store, "tel"), code = str(j, "code");
        if (code == null || !code.equals(CODES.get(tel))) throw new Fail(1, "验证码错误");
        if (empty(str(j, "bankCardNo"))) throw new Fail(1, "卡号不能为空");
        CODES.remove(tel);
        store.addProperty("bankCardNo", str(j, "bankCardNo"));
        return ok("绑定成功");
    }

    // ---- 分类与商品 ----

    static JsonObject cat(JsonObject j, String k) {
        return mine("categories", num(j, k), "分类");
    }

    static JsonArray catAll(JsonObject j) {
        JsonArray r = new JsonArray();
        for (JsonObject c : mineAll("categories")) r.add(pick(c, "id", "name", "fixed"));
        return r;
    }

    static JsonArray catAdd(JsonObject j) {
        if (empty(str(j, "name"))) throw new Fail(1, "名称不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("categories"));
        c.addProperty("storeId", sid);
        c.addProperty("name", str(j, "name"));
        c.addProperty("fixed", false);
        table("categories").add(c);
        return ok("添加成功", pick(c, "id", "name", "fixed"));
    }

    static JsonArray catUpdate(JsonObject j) {
        JsonObject c = cat(j, "id");
        if (c.get("fixed").getAsBoolean()) throw new Fail(1, "固定分类不能修改");
        if (empty(str(j, "name"))) throw new Fail(1, "名称不能为空");
        c.addProperty("name", str(j, "name"));
        return ok("修改成功", pick(c, "id", "name", "fixed"));
    }

    static JsonArray catDel(JsonObject j) {
        JsonObject c = cat(j, "id");
        if (c.get("fixed").getAsBoolean()) throw new Fail(1, "固定分类不能删除");
        table("categories").remove(c);
        for (JsonObject p : mineAll("products"))
            if (num(p, "categoryId") == num(c, "id")) table("products").remove(p);
        return ok("删除成功");
    }

    static JsonArray productsOf(JsonObject j) {
        JsonArray r = new JsonArray();
        for (JsonObject p : mineAll("products"))
            if (num(p, "categoryId") == num(j, "categoryId")) r.add(pick(p, "id", "name", "fee", "imagesList", "categoryId"));
        return r;
    }

    static JsonObject product(JsonObject j) {
        return mine("products", num(j, "id"), "商品");
    }

    static JsonObject view(JsonObject p) {
        JsonObject r = pick(p, "id", "name", "fee", "categoryId", "imagesList");
        JsonArray items = new JsonArray();
        if (p.has("items")) for (JsonElement e : p.getAsJsonArray("items")) {
            JsonObject i = pick(e.getAsJsonObject(), "productId", "quantity"), q = find("products", num(i, "productId"));
            i.addProperty("name", q == null ? "" : str(q, "name"));
            i.addProperty("fee", q == null ? 0 : num(q, "fee"));
            items.add(i);
        }
        r.add("items", items);
        return r;
    }

    static JsonArray productById(JsonObject j) {
        return list(view(product(j)));
    }

    static void fill(JsonObject p, JsonObject j) {
        if (j.has("name")) {
            if (empty(str(j, "name"))) throw new Fail(1, "名称不能为空");
            p.addProperty("name", str(j, "name"));
        }
        if (j.has("fee")) p.addProperty("fee", num(j, "fee"));
        if (j.has("items")) {
            JsonArray items = new JsonArray();
            for (JsonElement e : j.getAsJsonArray("items")) {
                JsonObject i = new JsonObject();
                i.addProperty("productId", num(e.getAsJsonObject(), "productId"));
                i.addProperty("quantity", num(e.getAsJsonObject(), "quantity"));
                items.add(i);
            }
            p.add("items", items);
        }
    }

    static JsonArray productAdd(JsonObject j) {
        if (empty(str(j, "name"))) throw new Fail(1, "名称不能为空");
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId("products"));
        p.addProperty("storeId", sid);
        p.add("categoryId", cat(j, "categoryId").get("id"));
        p.add("imagesList", new JsonArray());
        fill(p, j);
        if (!p.has("fee")) p.addProperty("fee", 0);
        table("products").add(p);
        return ok("添加成功", view(p));
    }

    static JsonArray productUpdate(JsonObject j) {
        JsonObject p = product(j);
        fill(p, j);
        return ok("修改成功", view(p));
    }

    static JsonArray productDel(JsonObject j) {
        table("products").remove(product(j));
        return ok("删除成功");
    }

    // ---- 订单 ----
    // status 10 待接单, 20 待消费/待发货, 30 已消费/已发货；returnStatus 0 无, 10 退款申请中, 20 待收退货, 30 退款成功, 40 已拒绝

    static JsonObject order(JsonObject j) {
        return mine("orders", num(j, "id"), "订单");
    }

    static JsonObject show(JsonObject o) {
        JsonObject r = o.deepCopy();
        int st = num(o, "status"), rs = num(o, "returnStatus");
        boolean ex = num(o, "hasExpress") != 0, open = rs == 0 || rs == 40;
        int sum = 0, qty = 0;
        for (JsonElement e : o.getAsJsonObject("detailJSON").getAsJsonArray("skus")) {
            sum += num(e.getAsJsonObject(), "fee") * num(e.getAsJsonObject(), "quantity");
            qty += num(e.getAsJsonObject(), "quantity");
        }
        JsonObject u = find("users", num(o, "userId"));
        r.add("userInfo", u == null ? new JsonObject() : pick(u, "name", "loginName", "avatarUrl"));
        r.addProperty("sumFee", sum);
        r.addProperty("merSumFee", sum);
        r.addProperty("sumQuantity", qty);
        String name = st == 10 ? "待接单" : st == 20 ? (ex ? "待发货" : "待消费") : (ex ? "已发货" : "已消费");
        r.addProperty("statusNameMerchant", open ? name : RETURN_NAMES[rs / 10]);
        r.addProperty("returnStatusNameMerchant", RETURN_NAMES[rs / 10]);
        r.addProperty("payedTypeName", num(o, "payedType") == 1 ? "支付宝" : "微信");
        r.addProperty("canConfirm", open && st == 10);
        r.addProperty("canConsume", open && st == 20);
        r.addProperty("canAcceptReturnSubmit", rs == 10);
        r.addProperty("canRejectReturnSubmit", rs == 10);
        r.addProperty("canReturnSuccess", rs == 20);
        if (!empty(str(o, "expressNo"))) {
            JsonObject t = new JsonObject();
            t.addProperty("LogisticCode", str(o, "expressNo"));
            t.addProperty("ShipperCode", str(o, "expressId"));
            t.addProperty("Success", true);
            t.add("Traces", new JsonArray());
            r.add("expressTrace", t);
        }
        return r;
    }

    static JsonArray pageTypes(JsonObject j) {
        boolean ex = "true".equals(str(j, "hasExpress")) || "1".equals(str(j, "hasExpress"));
        String[] names = {"待接单", ex ? "待发货" : "待消费", ex ? "退货" : "退款", "已完成"};
        JsonArray r = new JsonArray();
        for (int i = 0; i < 4; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("pageType", (ex ? 11 : 1) + i);
            t.addProperty("name", names[i]);
            r.add(t);
        }
        return r;
    }

    static JsonArray findPage(JsonObject j) {
        int type = num(j, "pageType"), page = num(j, "page"), size = j.has("size") ? num(j, "size") : 10;
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : mineAll("orders")) {
            JsonObject v = show(o);
            int rs = num(o, "returnStatus");
            boolean[] in = {v.get("canConfirm").getAsBoolean(), v.get("canConsume").getAsBoolean(), rs == 10 || rs == 20,
                    num(o, "status") == 30 || rs == 30};
            if ((num(o, "hasExpress") != 0) == (type > 10) && type % 10 >= 1 && type % 10 <= 4 && in[type % 10 - 1])
                l.add(v);
        }
        l.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        JsonArray r = new JsonArray();
        for (int i = page * size; i < Math.min(l.size(), page * size + size); i++) r.add(l.get(i));
        return r;
    }

    static JsonArray detail(JsonObject j) {
        return list(show(order(j)));
    }

    static JsonArray findByConsumeCode(JsonObject j) {
        JsonArray r = new JsonArray();
        for (JsonObject o : mineAll("orders"))
            if (str(o, "consumeCode").equalsIgnoreCase(String.valueOf(str(j, "consumeCode")).trim())) r.add(show(o));
        msg = r.size() == 0 ? "没有找到结果" : "查询成功";
        return r;
    }

    // 该订单此刻允许 flag 所说的操作时才返回它
    static JsonObject allowed(JsonObject j, String flag) {
        JsonObject o = order(j);
        if (!show(o).get(flag).getAsBoolean()) throw new Fail(1, "订单当前状态不能进行此操作");
        return o;
    }

    static JsonArray confirm(JsonObject j) {
        JsonObject o = allowed(j, "canConfirm");
        o.addProperty("status", 20);
        o.addProperty("confirmTime", now());
        return ok("接单成功", show(o));
    }

    static JsonArray consume(JsonObject j) {
        JsonObject o = allowed(j, "canConsume");
        boolean ex = num(o, "hasExpress") != 0;
        if (ex) {
            if (empty(str(j, "expressNo"))) throw new Fail(1, "请填写快递单号");
            o.addProperty("expressNo", str(j, "expressNo").trim());
            o.addProperty("expressId", String.valueOf(str(j, "expressId")));
        }
        o.addProperty("status", 30);
        JsonObject t = new JsonObject(); // 消费/发货的订单记一笔进账
        t.addProperty("id", nextId("trades"));
        t.addProperty("storeId", sid);
        t.add("channel", o.get("payedType"));
        t.add("income", show(o).get("merSumFee"));
        t.addProperty("outgoings", 0);
        t.addProperty("createTime", now());
        t.add("orderId", o.get("id"));
        table("trades").add(t);
        return ok(ex ? "发货成功" : "消费成功", show(o));
    }

    static JsonArray acceptReturn(JsonObject j) {
        JsonObject o = allowed(j, "canAcceptReturnSubmit");
        o.addProperty("returnStatus", 20);
        return ok("已同意退款", show(o));
    }

    static JsonArray rejectReturn(JsonObject j) {
        JsonObject o = allowed(j, "canRejectReturnSubmit");
        o.addProperty("returnStatus", 40);
        return ok("已拒绝退款", show(o));
    }

    static JsonArray returnSuccess(JsonObject j) {
        JsonObject o = allowed(j, "canReturnSuccess");
        o.addProperty("returnStatus", 30);
        return ok("已收到退货", show(o));
    }

    static JsonArray guessExpress(JsonObject j) {
        String no = String.valueOf(str(j, "expressNo")).trim();
        JsonArray r = new JsonArray();
        for (JsonElement e : table("express"))
            if (no.matches(str(e.getAsJsonObject(), "pattern"))) r.add(pick(e.getAsJsonObject(), "id", "name"));
        msg = r.size() == 0 ? "没有匹配的快递公司" : "成功";
        return r;
    }

    static JsonArray version(JsonObject j) {
        JsonObject d = new JsonObject();
        d.add("app.android.merchant.version", db.get("version"));
        return list(d);
    }
}
