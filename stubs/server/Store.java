// Stands in for the app's server, which can't be had here: the in-memory state behind
// ChongyinServer (accounts, verification codes, tokens, orders, uploaded photos).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** All server state, in memory. Every public method is synchronized; failures throw {@link Fail}. */
final class Store {

    /** A refusal the app understands: status code plus the text it shows (see HttpRequestUtil.parserErrorResponseCode). */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final String REGISTER_SMS = "您的注册验证码：%s，请勿泄露。";
    static final String RESET_SMS = "您的找回密码验证码：%s，请勿泄露。";
    /** Fixed server-side key for the payment signatures. */
    private static final byte[] SIGN_KEY = "chongyin-stub-sign-key".getBytes(StandardCharsets.UTF_8);
    private static final Map<Integer, String> MESSAGES = Map.of(
            4, "失败，其他未知错误",
            5, "验证码错误或已失效",
            6, "登录超时或者未登录",
            7, "请求参数错误",
            1001, "账号或密码错误",
            2001, "错误的手机号码",
            3002, "账号已经注册",
            5001, "账号不存在");

    static Fail fail(int code) {
        return new Fail(String.valueOf(code), MESSAGES.getOrDefault(code, "失败，其他未知错误"));
    }

    private static final class Account {
        String phone = "";
        String password = "";
        String birthday = "";
        int vantages;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> bySns = new HashMap<>();      // type + ":" + openid
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();       // "reg:"/"reset:" + phone -> code
    private final Map<String, String> sms = new HashMap<>();         // phone -> last SMS text
    private final List<Map<String, Object>> orders = new ArrayList<>(); // oldest first
    private final Map<String, Map<String, Object>> ordersByNo = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();     // folder + "/" + filename

    // ---- accounts -------------------------------------------------------------------------

    /** registervericode.do / resetpwdvericode.do: makes a new code and "sends" it. */
    synchronized void sendCode(boolean register, String phone) {
        require(phone);
        if (register) {
            if (!phone.matches("\\d{11}")) throw fail(2001);
            if (byPhone.containsKey(phone)) throw fail(3002);
        } else if (!byPhone.containsKey(phone)) {
            throw fail(5001);
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put((register ? "reg:" : "reset:") + phone, code);
        String text = String.format(register ? REGISTER_SMS : RESET_SMS, code);
        sms.put(phone, text);
        System.out.println("SMS to " + phone + ": " + text);
    }

    /** register.do: returns a token for the new account. */
    synchronized String register(String phone, String password, String code) {
        require(phone, password);
        if (byPhone.containsKey(phone)) throw fail(3002);
        useCode("reg:" + phone, code);
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        byPhone.put(phone, a);
        return newToken(a);
    }

    /** resetpassword.do */
    synchronized void resetPassword(String phone, String password, String code) {
        require(phone, password);
        Account a = byPhone.get(phone);
        if (a == null) throw fail(5001);
        useCode("reset:" + phone, code);
        a.password = password;
    }

    private void useCode(String key, String code) {
        if (code == null || !code.equals(codes.get(key))) throw fail(5);
        codes.remove(key);
    }

    /** login.do */
    synchronized String login(String phone, String password) {
        require(phone, password);
        Account a = byPhone.get(phone);
        if (a == null || !a.password.equals(password)) throw fail(1001);
        return newToken(a);
    }

    /** loginbysns.do: type "1" WeChat, "0" QQ; the account is made on first use. */
    synchronized String loginBySns(String openid, String type) {
        require(openid, type);
        if (!type.equals("0") && !type.equals("1")) throw fail(7);
        return newToken(bySns.computeIfAbsent(type + ":" + openid, k -> new Account()));
    }

    private String newToken(Account a) {
        String tk = UUID.randomUUID().toString().replace("-", "");
        byToken.put(tk, a);
        return tk;
    }

    /** querypersoninfo.do */
    synchronized Map<String, String> personInfo(String tk) {
        Account a = tk == null ? null : byToken.get(tk);
        if (a == null) throw fail(6);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("phone", a.phone);
        m.put("birthday", a.birthday);
        m.put("vantages", String.valueOf(a.vantages));
        return m;
    }

    /** editpersoninfo.do */
    synchronized void editPersonInfo(String phone, String birthday) {
        require(phone);
        if (birthday == null) throw fail(7);
        Account a = byPhone.get(phone);
        if (a == null) throw fail(5001);
        a.birthday = birthday;
    }

    // ---- orders ---------------------------------------------------------------------------

    private static final String[] ORDER_FIELDS = {"cellphone", "name", "phone", "address", "size",
            "plastic", "speedup", "price", "totalno", "totalprice", "vantages", "delivery", "payment",
            "sex", "albumno"};

    /** submit.do: stores the order as sent and returns its new number. */
    synchronized String submit(Map<String, String> p) {
        require(p.get("cellphone"), p.get("photos"));
        JsonArray photos;
        try {
            JsonElement e = JsonParser.parseString(p.get("photos"));
            if (!e.isJsonArray()) throw fail(7);
            photos = e.getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail(7);
        }
        Map<String, Object> o = new HashMap<>();
        for (String f : ORDER_FIELDS) o.put(f, p.getOrDefault(f, ""));
        o.put("photos", photos);
        o.put("paystatus", "0");
        Date now = new Date();
        o.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        String no;
        do {
            no = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", random.nextInt(10000));
        } while (ordersByNo.containsKey(no));
        o.put("orderno", no);
        orders.add(o);
        ordersByNo.put(no, o);
        Account a = byPhone.get(p.get("cellphone"));
        if (a != null) {
            try {
                a.vantages += Integer.parseInt(p.getOrDefault("vantages", "0").trim());
            } catch (NumberFormatException ignored) {
                // vantages that are not an integer add nothing
            }
        }
        return no;
    }

    /** ordersall.do: summaries, newest first. */
    synchronized List<Map<String, Object>> ordersOf(String cellphone) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, Object> o = orders.get(i);
            if (o.get("cellphone").equals(cellphone)) {
                list.add(pick(o, "orderno", "size", "totalprice", "paystatus", "createTime"));
            }
        }
        return list;
    }

    /** order.do: the details, each photo marked with whether its file was uploaded. */
    synchronized Map<String, Object> order(String orderno) {
        Map<String, Object> o = find(orderno);
        Map<String, Object> d = pick(o, "orderno", "name", "cellphone", "address", "size", "plastic",
                "price", "totalprice", "totalno", "vantages", "delivery", "payment", "paystatus", "albumno");
        JsonArray photos = new JsonArray();
        for (JsonElement e : (JsonArray) o.get("photos")) {
            JsonObject in = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonObject out = new JsonObject();
            String url = in.has("url") && !in.get("url").isJsonNull() ? in.get("url").getAsString() : "";
            out.addProperty("url", url);
            out.add("num", in.has("num") ? in.get("num") : null);
            out.addProperty("received", uploads.containsKey(uploadKeyOf(url)));
            photos.add(out);
        }
        d.put("photos", photos);
        return d;
    }

    /** "http://photo-bucket.example/<folder>/<file>" -> "<folder>/<file>". */
    private static String uploadKeyOf(String url) {
        int scheme = url.indexOf("://");
        int path = url.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        return path < 0 ? "" : url.substring(path + 1);
    }

    /** alipay.do: an order string with its signature appended. */
    synchronized String alipayOrder(String orderno) {
        Map<String, Object> o = payable(orderno);
        String s = "partner=\"2088000000000000\"&seller_id=\"shop@example.com\""
                + "&out_trade_no=\"" + orderno + "\"&subject=\"照片冲印\""
                + "&body=\"" + o.get("size") + " x" + o.get("totalno") + "\""
                + "&total_fee=\"" + o.get("totalprice") + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        // Alipay's mobile.securitypay.pay service takes an RSA signature made with the merchant's
        // private key (sign_type "RSA"). This stub instead signs with HMAC-SHA256 under the fixed
        // SIGN_KEY, so the appended sign can be checked only by this Store, not by Alipay.
        return s + "&sign=\"" + sign(s) + "\"&sign_type=\"HMAC-SHA256\"";
    }

    /** wxpay.do: the fields of a WeChat pay request for the order. */
    synchronized Map<String, String> wxpayRequest(String orderno) {
        payable(orderno);
        Map<String, String> m = new TreeMap<>();
        m.put("appid", "wxchongyinstub01");
        m.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        m.put("package", "Sign=WXPay");
        m.put("partnerid", "1900000001");
        m.put("prepayid", "wx" + orderno);
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        Map<String, String> out = new LinkedHashMap<>(m);
        // WeChat Pay's APP request signature is computed over the sorted fields with "&key=" and
        // the merchant key appended, then written in uppercase hex. This stub signs the bare
        // joined fields with SIGN_KEY and writes lowercase hex, so WeChat would not accept it.
        out.put("sign", sign(sb.toString()));
        return out;
    }

    private Map<String, Object> payable(String orderno) {
        Map<String, Object> o = find(orderno);
        if (!"0".equals(o.get("paystatus"))) throw new Fail("4", "订单已支付");
        return o;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests: the payment stand-ins never report back. */
    synchronized boolean markPaid(String orderno) {
        Map<String, Object> o = orderno == null ? null : ordersByNo.get(orderno);
        if (o == null) return false;
        o.put("paystatus", "1");
        return true;
    }

    private Map<String, Object> find(String orderno) {
        Map<String, Object> o = orderno == null ? null : ordersByNo.get(orderno);
        if (o == null) throw fail(7);
        return o;
    }

    private static Map<String, Object> pick(Map<String, Object> o, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, o.get(k));
        return m;
    }

    // ---- uploads and test access ----------------------------------------------------------

    synchronized void upload(String folder, String filename, byte[] bytes) {
        uploads.put(folder + "/" + filename, bytes.clone());
    }

    synchronized byte[] uploaded(String folder, String filename) {
        byte[] b = uploads.get(folder + "/" + filename);
        return b == null ? null : b.clone();
    }

    synchronized String lastSms(String phone) {
        return sms.get(phone);
    }

    private static void require(String... values) {
        for (String v : values) if (v == null || v.isEmpty()) throw fail(7);
    }
}
