// Stand-in for the RCMS service and its FTP server, which can't be had here. It answers the app's
// URLs on this machine (stubs/hosts points the host names here): HTTP on port 80 for check_user,
// get_work_details, attendance_api, check_version, the app update and the connectivity probe, and
// FTP on port 21 (Apache FtpServer) for the upload. It works from the data file stubs/rcms-service.json,
// read again on every request. Sign-in is a plain check of the file's users.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RcmsService {
    /** The data file; a test may point it at another one. */
    public static volatile File dataFile = new File("stubs/rcms-service.json");
    /** What the FTP user sees as "/". */
    public static final File ftpRoot = new File("target/ftp-root");

    private static HttpServer http;
    private static FtpServer ftp;

    private RcmsService() {
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        ftpRoot.mkdirs();
        JSONObject ftpUser = data().getJSONObject("ftp");
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(21);
        serverFactory.addListener("default", listenerFactory.createListener());
        BaseUser user = new BaseUser();
        user.setName(ftpUser.getString("user"));
        user.setPassword(ftpUser.getString("password"));
        user.setHomeDirectory(ftpRoot.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        ftp = serverFactory.createServer();
        ftp.start();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        http.createContext("/", RcmsService::handle);
        http.start();
    }

    private static JSONObject data() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject data = data();
            switch (path) {
                case "/":
                    reply(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
                    break;
                case "/service/check_user":
                    json(exchange, checkUser(data, query.get("email"), query.get("password")));
                    break;
                case "/service/get_work_details":
                    json(exchange, workDetails(data, query.get("username")));
                    break;
                case "/service/attendance_api":
                    boolean arrived = user(data, query.get("username")) != null && query.get("file_name") != null
                            && new File(ftpRoot, "file_zip/" + new File(query.get("file_name")).getName()).isFile();
                    json(exchange, new JSONObject().put("success", arrived ? 1 : 0));
                    break;
                case "/service/check_version":
                    json(exchange, new JSONObject().put("app_version", data.getInt("app_version")));
                    break;
                case "/rcms/app_update/rcms_csm.apk":
                    File apk = new File(data.optString("apk"));
                    if (apk.isFile()) {
                        reply(exchange, 200, Files.readAllBytes(apk.toPath()));
                    } else {
                        reply(exchange, 404, new byte[0]);
                    }
                    break;
                default:
                    reply(exchange, 404, new byte[0]);
            }
        } catch (JSONException e) {
            reply(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** success: 1 signed in, 2 inactive account, 3 wrong password, 4 unknown user. */
    private static JSONObject checkUser(JSONObject data, String email, String password) throws JSONException {
        JSONObject user = user(data, email);
        int success;
        if (user == null) {
            success = 4;
        } else if (!user.getString("password").equals(password)) {
            success = 3;
        } else if (!user.getString("state").equals("active")) {
            success = 2;
        } else {
            success = 1;
        }
        JSONObject answer = new JSONObject().put("success", success).put("app_version", data.getInt("app_version"));
        for (String field : new String[]{"so_code", "group_id", "group_name", "user_id", "user_type", "observer_name"}) {
            answer.put(field, success == 1 ? user.getString(field) : "");
        }
        return answer;
    }

    private static JSONObject workDetails(JSONObject data, String username) throws JSONException {
        JSONArray staffs = new JSONArray();
        JSONArray all = data.getJSONArray("staffs");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("supervisor").equals(username)) {
                staffs.put(all.getJSONObject(i));
            }
        }
        return new JSONObject()
                .put("category", data.getJSONArray("category"))
                .put("rating", data.getJSONArray("rating"))
                .put("attendance_shift", data.getJSONArray("attendance_shift"))
                .put("staffs", staffs);
    }

    private static JSONObject user(JSONObject data, String email) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("email").equals(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int at = pair.indexOf('=');
                if (at > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        reply(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
