/*
 * Stand-in for the account server, a game's sign-in server that this project does not rebuild.
 * It keeps accounts, SMS codes and login tokens in memory and computes each answer from the
 * request; the SMS codes it makes are printed here, standing in for the SMS gateway too.
 * Needs the JDK alone: java stubs/AccountServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
    private static final Pattern JSON_FIELD =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, String> smsCodes = new HashMap<>();     // phone -> code
    private static final Map<String, String[]> accounts = new HashMap<>();   // phone -> username, password
    private static final Map<String, String> tokens = new HashMap<>();       // token -> phone

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AccountServer::handle);
        server.start();
        System.out.println("account server on http://127.0.0.1:" + args[0]);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer = switch (exchange.getRequestURI().getPath()) {
            case "/user/sendSmsCode" -> sendSmsCode(form(body));
            case "/user/register" -> register(json(body));
            case "/api/auth/login" -> login(json(body));
            case "/verify/idcard" -> verifyIdCard(form(body));
            case "/api/ad/record" -> recordAd(body, exchange.getRequestHeaders().getFirst("Authorization"));
            default -> null;
        };
        byte[] bytes = (answer != null ? answer : reply(404, "not found", "null")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer != null ? 200 : 404, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String sendSmsCode(Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        if (phone.isEmpty()) {
            return reply(400, "phone required", "null");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return reply(200, "sent", "null");
    }

    private static String register(Map<String, String> request) {
        String phone = request.getOrDefault("phone", "");
        if (phone.isEmpty() || accounts.containsKey(phone)) {
            return reply(409, "phone missing or already registered", "null");
        }
        if (!request.getOrDefault("smsCode", "").equals(smsCodes.get(phone))) {
            return reply(400, "wrong sms code", "null");
        }
        smsCodes.remove(phone);
        accounts.put(phone, new String[] {request.getOrDefault("username", ""), request.getOrDefault("password", "")});
        System.out.println("registered " + phone);
        return reply(200, "registered", "null");
    }

    private static String login(Map<String, String> request) {
        String account = request.getOrDefault("account", "");
        for (Map.Entry<String, String[]> entry : accounts.entrySet()) {
            boolean named = account.equals(entry.getKey()) || account.equals(entry.getValue()[0]);
            if (named && entry.getValue()[1].equals(request.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, entry.getKey());
                return reply(200, "ok", "{\"token\":\"" + token + "\"}");
            }
        }
        return reply(401, "wrong account or password", "null");
    }

    private static String verifyIdCard(Map<String, String> form) {
        boolean valid = !form.getOrDefault("name", "").isEmpty() && isValidIdNumber(form.getOrDefault("idCard", ""));
        return reply(200, "ok", "{\"error_code\":" + (valid ? 0 : 1) + "}");
    }

    /** GB 11643: 17 digits, a real birth date at 6..14, and the check character at the end. */
    private static boolean isValidIdNumber(String id) {
        id = id.toUpperCase();
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            if (LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private static String recordAd(String body, String authorization) {
        String phone = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring(7)) : null;
        if (phone == null) {
            return reply(401, "unknown token", "null");
        }
        System.out.println("ad record from " + phone + ": " + body);
        return reply(200, "recorded", "null");
    }

    private static String reply(int code, String message, String data) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"data\":" + data + "}";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The flat JSON objects that the app sends: string, number and null values. */
    private static Map<String, String> json(String body) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = JSON_FIELD.matcher(body);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        }
        return fields;
    }

    private static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case 'u' -> { out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                case 'n' -> out.append('\n');
                case 't' -> out.append('\t');
                case 'r' -> out.append('\r');
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                default -> out.append(e);
            }
        }
        return out.toString();
    }
}
