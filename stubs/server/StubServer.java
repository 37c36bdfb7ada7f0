// Stand-in for the vendor's API and web-UI servers, which can't be had here. It holds the accounts
// given to it, issues tokens at login, answers the login check and the update call, serves the
// APK to download and the web UI page, whose buttons call the app's `ddjs` bridge.
// Run: java stubs/server/StubServer.java PORT VERSION INFO APK_FILE user=passwd...
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=utf-8></head><body>"
            + "<script>ddjs.setHome(location.pathname == '/ui')</script>"
            + "<p><a href='/ui/more'>更多</a> <a href='https://example.org/'>外部链接</a></p>"
            + "<p>无障碍: <span id=a></span> <button onclick='ddjs.openAccessibility()'>开启</button></p>"
            + "<p>悬浮窗: <span id=o></span> <button onclick='ddjs.openDrawOverlays()'>开启</button></p>"
            + "<script>a.textContent = ddjs.checkAccessibility(); o.textContent = ddjs.checkDrawOverlay()</script>"
            + "<textarea id=s>java.lang.System.setProperty('script.ran', 'yes')</textarea>"
            + "<button onclick='ddjs.runScript(s.value)'>运行</button></body></html>";

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3], java.util.Arrays.copyOfRange(args, 4, args.length));
        System.out.println("listening on http://127.0.0.1:" + args[0]);
    }

    public static HttpServer start(int port, String version, String info, String apk, String... accounts) throws IOException {
        Map<String, String> passwords = new HashMap<>();
        for (String account : accounts) passwords.put(account.split("=", 2)[0], account.split("=", 2)[1]);
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            String text = "";
            byte[] body = null;
            if (path.equals("/login")) {
                if (form.containsKey("passwd") && form.get("passwd").equals(passwords.get(form.get("user")))) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    text = "{\"token\":\"" + token + "\"}";
                } else {
                    code = 403;
                    text = "账号或密码错误";
                }
            } else if (path.equals("/isLogin")) {
                code = tokens.contains(form.getOrDefault("token", "")) ? 200 : 401;
            } else if (path.equals("/update")) {
                text = "{\"version\":\"" + version + "\",\"info\":\"" + info.replace("\"", "\\\"")
                        + "\",\"url\":\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/app.apk\"}";
            } else if (path.equals("/app.apk")) {
                body = Files.readAllBytes(Paths.get(apk));
            } else if (path.startsWith("/ui")) {
                text = PAGE;
            } else {
                code = 404;
            }
            if (body == null) body = text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
