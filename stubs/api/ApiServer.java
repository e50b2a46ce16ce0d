/*
 * Stand-in for the IP-telephony service's HTTP API, which can't be had here. A small HTTP server
 * on 127.0.0.1 that the application reaches through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT): requests arrive in absolute form and are
 * served by path. Accounts live in memory; calls, conferences and SMS are printed, not placed.
 * Usage: java -cp target/ipphone-stubs.jar api.ApiServer PORT
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApiServer implements HttpHandler {

    static final double STARTING_CREDIT = 5.00;
    static final String CURRENCY = "RUB";
    /** Call prices per minute and SMS prices per part, by number prefix; the longest prefix wins. */
    static final String[][] CALL_PRICES = {{"7495", "0.45"}, {"79", "1.20"}, {"7", "0.90"}, {"1", "1.10"},
            {"44", "1.30"}, {"49", "1.40"}, {"", "4.00"}};
    static final String[][] SMS_PRICES = {{"7", "1.50"}, {"", "3.00"}};
    static final Charset CP1251 = Charset.forName("windows-1251");

    static class Account {
        String password;
        String mobile;
        double balance = STARTING_CREDIT;
        String activationCode;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Random random = new Random();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        ApiServer api = start(Integer.parseInt(args[0]));
        System.out.println("API stand-in listening on 127.0.0.1:" + api.getPort());
    }

    /** Starts a server; port 0 takes a free one. */
    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer();
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.server.createContext("/", api);
        api.server.start();
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.length() == 0) {
            raw = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
        }
        String reply;
        synchronized (this) {
            reply = serve(exchange.getRequestURI().getPath(), raw);
        }
        byte[] bytes = (reply == null ? "not found" : reply).getBytes("US-ASCII");
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    String serve(String path, String raw) {
        Map<String, String> p = parse(raw);
        if (path.equals("/scripts/api/user.php") && "register".equals(p.get("action"))) {
            return register(p);
        }
        Account account = accounts.get(p.get("username"));
        int at = raw.indexOf("&signature=");
        if (account == null || at < 0
                || !md5(raw.substring(0, at) + "&&password=" + account.password).equals(p.get("signature"))) {
            return xml("150", "wrong user or signature");
        }
        if (path.equals("/scripts/api/user.php") && "balance".equals(p.get("action"))) {
            return "<response><code>200</code>" + balanceTags(account) + "</response>";
        }
        if (path.equals("/scripts/api/user.php") && "profile".equals(p.get("action"))) {
            return "<response><code>200</code>" + balanceTags(account) + "<value>" + account.mobile
                    + "</value><desc>OK</desc></response>";
        }
        if (path.equals("/scripts/userinfo_api/register.php")) {
            if (account.activationCode.equals(p.get("code"))) {
                return xml("0", "OK");
            }
            return xml("3", "wrong activation key");
        }
        if (path.equals("/scripts/userinfo_api/userinfo.php")) {
            return "<response><code>0</code><login>" + p.get("username") + "</login><mobile>" + account.mobile
                    + "</mobile>" + balanceTags(account) + "</response>";
        }
        if (path.equals("/scripts/balance/balance.php")) {
            return "<html><body>" + balanceTags(account) + "</body></html>";
        }
        if (path.equals("/scripts/api/tariffs.php")) {
            String number = p.get("number");
            String price = price(number, "SMSOUT".equals(p.get("srv_code")));
            if (price == null) {
                return "error;" + number + ";no tariff";
            }
            return number + ";" + number + ";;" + p.get("srv_code") + ";1;0;60;60;" + price + ";" + CURRENCY;
        }
        if (path.equals("/scripts/tariffs_api/tariffs_api.php")) {
            return "<tariff_info><price>" + price(p.get("number"), "SMSOUT".equals(p.get("srv_code")))
                    + "</price><crcy>" + CURRENCY + "</crcy></tariff_info>";
        }
        if (path.equals("/scripts/api/callback.php")) {
            return order("callback", account, new String[] {p.get("number1"), p.get("number2")}, "200");
        }
        if (path.equals("/scripts/webphone_api/webphone.php")) {
            return order("webphone call", account, new String[] {p.get("number1"), p.get("number2")}, "0");
        }
        if (path.equals("/scripts/api/cnf.php")) {
            String[] numbers = String.valueOf(p.get("numbers")).split(";");
            if (numbers.length < 2) {
                return xml("400", "at least two numbers needed");
            }
            return order("conference", account, numbers, "200");
        }
        if (path.equals("/scripts/webconf_api/webconf.php")) {
            List<String> numbers = new ArrayList<String>();
            numbers.add(p.get("owner"));
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().matches("number[0-9]*")) {
                    numbers.add(e.getValue());
                }
            }
            return order("web conference", account, numbers.toArray(new String[0]), "0");
        }
        if (path.equals("/scripts/api/sms.php")) {
            String number = p.get("number");
            if (!valid(number)) {
                return xml("400", "wrong number " + number);
            }
            int parts = parts(p.get("message"));
            double sum = parts * Double.parseDouble(price(number, true));
            if (sum > account.balance) {
                return xml("402", "not enough money");
            }
            account.balance -= sum;
            System.out.println("SMS to " + number + " from " + p.get("senderid") + ": " + p.get("message"));
            return xml("200", "OK");
        }
        if (path.equals("/scripts/sms_api/sendsms.php")) {
            String tariff = price(p.get("to"), true);
            int parts = parts(p.get("message"));
            return "<sms_cost><tariff>" + tariff + "</tariff><parts>" + parts + "</parts><sum>"
                    + format(parts * Double.parseDouble(tariff)) + "</sum></sms_cost>";
        }
        return null;
    }

    private String register(Map<String, String> p) {
        String login = p.get("login");
        String password = p.get("password");
        if (login == null || login.length() == 0 || password == null || password.length() == 0) {
            return xml("150", "login and password needed");
        }
        Account account = accounts.get(login);
        if (account == null) {
            account = new Account();
            account.password = password;
            account.mobile = p.get("mobile");
            account.activationCode = String.valueOf(1000 + random.nextInt(9000));
            accounts.put(login, account);
            System.out.println("SMS to " + account.mobile + ": activation code " + account.activationCode);
        } else if (!account.password.equals(password)) {
            return xml("150", "login taken");
        }
        return "<response><code>200</code>" + balanceTags(account) + "<desc>OK</desc></response>";
    }

    /** Checks each number and prints the order it would place. */
    private String order(String what, Account account, String[] numbers, String okCode) {
        String line = "";
        for (int i = 0; i < numbers.length; i++) {
            if (!valid(numbers[i])) {
                return xml("400", "wrong number " + numbers[i]);
            }
            line = line + (i == 0 ? "" : " -> ") + numbers[i];
        }
        System.out.println("ORDER " + what + " for " + account.mobile + ": " + line);
        return xml(okCode, "OK");
    }

    /** 11 digits, or a SIP address. */
    static boolean valid(String number) {
        if (number == null) {
            return false;
        }
        if (number.startsWith("sip") || number.indexOf('@') > 0) {
            return true;
        }
        return number.matches("[0-9]{11}");
    }

    static String price(String number, boolean sms) {
        if (number == null || !number.matches("[0-9]+")) {
            return null;
        }
        String[][] table = sms ? SMS_PRICES : CALL_PRICES;
        for (int i = 0; i < table.length; i++) {
            if (number.startsWith(table[i][0])) {
                return table[i][1];
            }
        }
        return null;
    }

    /** 70 characters a part when the text has Cyrillic, 160 when not. */
    static int parts(String message) {
        int size = 160;
        for (int i = 0; i < message.length(); i++) {
            if (Character.UnicodeBlock.of(message.charAt(i)) == Character.UnicodeBlock.CYRILLIC) {
                size = 70;
            }
        }
        return Math.max(1, (message.length() + size - 1) / size);
    }

    private static String balanceTags(Account account) {
        return "<balance>" + format(account.balance) + "</balance><crcy>" + CURRENCY + "</crcy>";
    }

    private static String xml(String code, String desc) {
        return "<response><code>" + code + "</code><desc>" + desc + "</desc></response>";
    }

    static String format(double value) {
        return String.format(java.util.Locale.ROOT, "%.2f", value);
    }

    /** Parameters of a query or form body: '+' is a space, %XX a cp1251 byte. */
    static Map<String, String> parse(String raw) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String[] pairs = raw.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                params.put(pairs[i].substring(0, eq), decode(pairs[i].substring(eq + 1)));
            }
        }
        return params;
    }

    static String decode(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c == '+' ? ' ' : c);
            }
        }
        return new String(bytes.toByteArray(), CP1251);
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < hash.length; i++) {
                hex.append(String.format("%02x", hash[i] & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
