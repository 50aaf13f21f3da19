// Stand-in for MemoServer, the app's backend, which can't be had: a small working replacement on
// the JDK's HttpServer, for the tests and the start only (never compiled into the app). It speaks
// the protocol the app's code expects, keeps users and records in memory, stores uploaded files in
// a folder and serves them, and serves the update XML and APK from stubs/server/update. The app's
// fixed hosts reach it through the JVM proxy setting (http.proxyHost/http.proxyPort): requests
// arrive with absolute URIs and are routed by path alone, whatever the host.
package com.quatefen.memo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoServer {
    private static final String ONLINE = "/MemoServer/online/";
    private static final String FILES = "/MemoServer/files/";
    private static final String UPDATE = "/MemoServer/update/";

    private final Map<String, String[]> users = new HashMap<String, String[]>(); // name -> {phone, password}
    private final List<JSONObject> records = new ArrayList<JSONObject>();
    private final File fileDir;
    private final File updateDir;
    private HttpServer server;

    public MemoServer(File fileDir, File updateDir) {
        this.fileDir = fileDir;
        this.updateDir = updateDir;
    }

    /** Starts on a free port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(FILES) || path.startsWith(UPDATE)) {
            File file = new File(path.startsWith(FILES) ? fileDir : updateDir, new File(path).getName());
            if (file.isFile()) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject answer = new JSONObject();
        switch (path.startsWith(ONLINE) ? path.substring(ONLINE.length()) : path) {
            case "registerPhoneCheck":
                answer.put("msg", findByPhone(query.get("phone")) == null ? "0111" : "1000");
                break;
            case "register":
                if (users.containsKey(query.get("username"))) {
                    answer.put("msg", "0100");
                } else {
                    users.put(query.get("username"), new String[]{query.get("phone"), query.get("password")});
                    answer.put("msg", "0011");
                }
                break;
            case "login":
                String[] user = users.get(query.get("username"));
                answer.put("msg", user != null && user[1].equals(query.get("password")) ? "0001" : "0010");
                break;
            case "updatePassword":
                String name = findByPhone(query.get("phone"));
                if (name == null) {
                    answer.put("msg", "1010");
                } else {
                    users.get(name)[1] = query.get("password");
                    answer.put("msg", "1001");
                }
                break;
            case "upload":
                answer.put("msg", upload(exchange));
                break;
            case "download":
                JSONArray list = new JSONArray();
                for (JSONObject record : records) {
                    if (record.getString("username").equals(query.get("username"))) {
                        list.put(record);
                    }
                }
                answer.put("resultcode", "0111").put("record", list);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private String findByPhone(String phone) {
        for (Map.Entry<String, String[]> entry : users.entrySet()) {
            if (entry.getValue()[0].equals(phone)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Stores a multipart upload as a new record: "0101", or "1100" for an unknown user. */
    private String upload(final HttpExchange exchange) throws Exception {
        FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                return -1;
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        });
        int id = records.size() + 1;
        JSONObject record = new JSONObject().put("id", id).put("photo", "null").put("nail", "null").put("voice", "null")
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        while (items.hasNext()) {
            FileItemStream item = items.next();
            if (item.isFormField()) {
                record.put(item.getFieldName(), Streams.asString(item.openStream(), "UTF-8"));
            } else {
                String name = id + "_" + new File(item.getName()).getName();
                Files.copy(item.openStream(), new File(fileDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (name.endsWith(".3gp")) {
                    record.put("voice", "MemoServer/files/" + name);
                } else {
                    record.put("photo", "MemoServer/files/" + name).put("nail", "MemoServer/files/" + name);
                }
            }
        }
        if (!users.containsKey(record.optString("username"))) {
            return "1100";
        }
        records.add(record);
        return "0101";
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
