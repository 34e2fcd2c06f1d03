/*
 * One instance keeps all the server state in memory, and handle() routes each request to it by
 * path suffix. The sign-in flow runs authorize, then token, then userinfo or auth/loginbig4; each
 * step accepts only what the step before issued. Purchases run pay/iapcreate and then
 * pay/Appstore, and the second step consumes the order the first created. mobile/logload keeps a
 * running log of calls. Every reply is JSON, including errors.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game portal's servers and the sign-in provider's server: one JDK HttpServer on
 * 127.0.0.1 that answers each endpoint the app calls from what it is sent (the codes, tokens,
 * users and orders it issued itself). {@link #start()} also routes the app's
 * https://&lt;host&gt;.example URLs to it as plain http, JVM-wide; other https hosts are not reached.
 */
public class StandInServer {
    /**
     * This is the name of the system property that holds the port. Each redirected https
     * connection reads the port back from it.
     */
    private static final String PORT = "standin.port";

    /**
     * Maps each authorization code to the client_id it was issued for. A code is removed the first
     * time it is exchanged.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Keyed by the sign-in access token. Both /userinfo and auth/loginbig4 look users up here.
     */
    private final Map<String, JSONObject> signInUsers = new HashMap<>();
    /**
     * Keyed by the sign-in token, so logging in again with the same token gives back the same game
     * user.
     */
    private final Map<String, JSONObject> gameUsers = new HashMap<>();
    /**
     * Orders from pay/iapcreate that have not been verified yet.
     */
    private final Set<String> orders = new HashSet<>();
    /**
     * Holds one "METHOD action" entry per logload call, in arrival order. The list is never
     * cleared.
     */
    private final List<String> logged = new ArrayList<>();
    /**
     * A single counter shared by codes, tokens, users and orders, so every issued number is
     * unique. For example, the first authorize gives code-1 and its exchange gives signin-token-2.
     * loginbig4 with that token then gives user_id 1003 and sdk-token-3.
     */
    private int counter;

    /**
     * Starts the server and the routing once per JVM (several class loaders may call this; the
     * port is kept in a system property they share) and answers the port.
     */
    public static synchronized int start() throws IOException {
        // URL.setURLStreamHandlerFactory throws an Error if it is called a second time in one JVM.
        // That is why the whole setup sits behind this property check.
        if (System.getProperty(PORT) == null) {
            // Port 0 lets the OS pick a free port, which is read back just below.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final StandInServer answers = new StandInServer();
            server.createContext("/", exchange -> answers.handle(exchange));
            server.start();
            System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
            // Returning null for any protocol other than https leaves the JVM's default handlers
            // in place for it.
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().endsWith(".example")) {
                        throw new UnknownHostException(url.getHost());
                    }
                    return new URL("http", "127.0.0.1", Integer.parseInt(System.getProperty(PORT)),
                            "/" + url.getHost() + url.getFile()).openConnection();
                }
            } : null);
        }
        return Integer.parseInt(System.getProperty(PORT));
    }

    /**
     * Synchronized so the maps and the counter are only touched by one request at a time.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        // Form fields in the body are merged over the query, so a body value wins when a key
        // appears in both.
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        int status = 200;
        JSONObject answer;
        try {
            // Paths are matched by suffix, so the host segment added by the redirect never affects
            // which branch is taken.
            if (path.endsWith("/authorize")) {
                String code = "code-" + (++counter);
                codes.put(code, params.get("client_id"));
                // Answers with a 302 whose Location carries the code back to redirect_uri.
                exchange.getResponseHeaders().add("Location", params.get("redirect_uri") + "?code=" + code);
                status = 302;
                answer = new JSONObject().put("code", code);
            } else if (path.endsWith("/token")) {
                answer = token(params);
                status = answer.has("error") ? 400 : 200;
            } else if (path.endsWith("/userinfo")) {
                JSONObject user = signInUsers.get(params.get("access_token"));
                // This endpoint signals the result with signal 1 or 0 in the body rather than with
                // the HTTP status.
                answer = user == null ? new JSONObject().put("signal", 0).put("message", "invalid token")
                        : new JSONObject().put("signal", 1).put("message", "ok").put("data", user);
            } else if (path.endsWith("/logout")) {
                answer = new JSONObject().put("signal", 1).put("message", "logged out");
            } else if (path.endsWith("/auth/loginbig4")) {
                answer = loginBig4(params.get("big4_access_token"));
            } else if (path.endsWith("/app/dashboard")) {
                // dashboard.json is loaded from the class path, next to this class.
                answer = success().put("data", new JSONArray(new String(readAll(
                        StandInServer.class.getResourceAsStream("dashboard.json")), "UTF-8")));
            } else if (path.endsWith("/mobile/logload")) {
                logged.add(exchange.getRequestMethod() + " " + params.get("action"));
                answer = success().put("logged", new JSONArray(logged));
            } else if (path.endsWith("/pay/iapcreate")) {
                answer = iapCreate(params.get("order_info"));
            } else if (path.endsWith("/pay/Appstore")) {
                answer = verifyPurchase(params.get("trans_id"), params.get("receipt"));
            } else if (path.endsWith("/mobile/invitefriends")) {
                answer = invite(params.get("ids"));
            } else {
                status = 404;
                answer = new JSONObject().put("status", "error").put("message", "not found");
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("status", "success");
    }

    private static JSONObject refusal(String message) throws Exception {
        return new JSONObject().put("status", "error").put("message", message);
    }

    /**
     * A code it issued, used once, gives a new sign-in user and token.
     */
    private JSONObject token(Map<String, String> params) throws Exception {
        // An unknown code, or one already used, gives invalid_grant. Either way it is not in the
        // map.
        if (codes.remove(params.get("code")) == null) {
            return new JSONObject().put("error", "invalid_grant");
        }
        int n = ++counter;
        String accessToken = "signin-token-" + n;
        signInUsers.put(accessToken, new JSONObject().put("id", "vid" + n).put("username", "player" + n)
                .put("email", "player" + n + "@idprovider.example"));
        return new JSONObject().put("access_token", accessToken).put("token_type", "Bearer").put("expires_in", 3600);
    }

    /**
     * One game user per sign-in token, with its own SDK access token.
     */
    private JSONObject loginBig4(String signInToken) throws Exception {
        JSONObject signInUser = signInUsers.get(signInToken);
        if (signInUser == null) {
            // Tokens that did not come from /token are refused, and no game user is created for
            // them.
            return refusal("Sign-in token not recognised");
        }
        JSONObject user = gameUsers.get(signInToken);
        if (user == null) {
            int n = ++counter;
            user = new JSONObject().put("user_id", "100" + n).put("username", signInUser.getString("username"))
                    .put("avatar", "https://cdn.gamelink.example/avatar/" + n + ".png")
                    .put("email", signInUser.getString("email")).put("access_token", "sdk-token-" + n);
            gameUsers.put(signInToken, user);
        }
        return success().put("data", user);
    }

    private JSONObject iapCreate(String packageId) throws Exception {
        // A null or empty order_info is refused, and no order is recorded.
        if (packageId == null || packageId.isEmpty()) {
            return refusal("No package chosen");
        }
        String orderId = "order-" + (++counter);
        orders.add(orderId);
        return success().put("data", orderId);
    }

    /**
     * Confirms an order it created, once, when the receipt's purchase names it as developer
     * payload.
     */
    private JSONObject verifyPurchase(String transId, String receipt) throws Exception {
        // The receipt is a JSON object whose purchaseData field is itself a JSON string, so it is
        // parsed twice.
        JSONObject purchase = new JSONObject(new JSONObject(receipt).getString("purchaseData"));
        if (!orders.contains(transId) || !transId.equals(purchase.optString("developerPayload"))) {
            return refusal("Purchase " + transId + " could not be verified");
        }
        // Removing the order means a second verification of the same transId is refused.
        orders.remove(transId);
        return success().put("message", "verified");
    }

    private JSONObject invite(String ids) throws Exception {
        JSONArray lists = new JSONArray();
        // Empty ids are skipped, so "a,,b" gives the list [a, b]. With no ids, the list stays
        // empty.
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (!id.isEmpty()) {
                lists.put(id);
            }
        }
        // A refusal carries both message and msg, and every reply carries the lists array, even
        // when it is empty.
        return (lists.length() == 0 ? refusal("No friend invited").put("msg", "No friend invited") : success()).put("lists", lists);
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or with an empty name are dropped, so "a=1&b&=2" gives only
                // a=1. For a repeated key, the last value wins.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read() returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
