/*
 * Stand-in for the app's HTTP server, which cannot be had here: a small working replacement on
 * NanoHTTPD, for the tests and the start only, never part of the app. It answers the calls the app
 * makes under App.getServerBaseURL(), keeps pass codes and comments in memory, answers the toilet
 * list from wclist.json beside it, and serves the photos in upload/ and the uploaded files. The SMS
 * gateway is not rebuilt: a pass code is printed on this console.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class StubServer extends NanoHTTPD {

    static final File DIR = new File("stubs/server");
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final List<Map<String, String>> comments = new CopyOnWriteArrayList<>();
    final Random random = new Random();
    final File uploads;

    /** Starts listening on 127.0.0.1 at port (0: any free port, see getListeningPort()). */
    public StubServer(int port) throws IOException {
        super("127.0.0.1", port);
        uploads = Files.createTempDirectory("upload").toFile();
        start(SOCKET_READ_TIMEOUT, true);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("Server stand-in on 127.0.0.1:" + server.getListeningPort());
        Thread.currentThread().join();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            if (uri.startsWith("/upload/")) {
                String name = uri.substring("/upload/".length());
                File file = new File(uploads, name).isFile() ? new File(uploads, name) : new File(DIR, "upload/" + name);
                if (!file.isFile()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
                }
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new FileInputStream(file), file.length());
            }
            Map<String, String> files = new TreeMap<>();
            if (session.getMethod() == Method.POST) {
                // Like servers that take any multipart body, this reads the app's multipart/mixed
                // upload as form data; its fields are UTF-8 text, though the request does not say so.
                session.getHeaders().put("content-type", session.getHeaders().get("content-type")
                        .replace("multipart/mixed", "multipart/form-data") + "; charset=UTF-8");
                session.parseBody(files);
            }
            Map<String, String> p = session.getParms();
            Map<String, Object> result = new HashMap<>();
            result.put("success", true);
            switch (uri.substring(uri.lastIndexOf('/') + 1)) {
                case "getWcList":
                    return newFixedLengthResponse(Response.Status.OK, "application/json",
                            new String(Files.readAllBytes(new File(DIR, "wclist.json").toPath()), StandardCharsets.UTF_8));
                case "getPassCode":
                    String code = String.format("%06d", random.nextInt(1000000));
                    codes.put(p.get("phone"), code);
                    System.out.println("SMS to " + p.get("phone") + ": pass code " + code);
                    break;
                case "login":
                    result.put("success", p.get("code") != null && p.get("code").equals(codes.get(p.get("phone"))));
                    break;
                case "getCommentsList":
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (Map<String, String> comment : comments) {
                        if (comment.get("wcid").equals(p.get("wcid"))) {
                            rows.add(0, comment);
                        }
                    }
                    int page = Integer.parseInt(p.get("page"));
                    int limit = Integer.parseInt(p.get("limit"));
                    result.put("rows", rows.subList(Math.min(rows.size(), (page - 1) * limit), Math.min(rows.size(), page * limit)));
                    result.put("rowsCount", String.valueOf(rows.size()));
                    result.put("totalCount", String.valueOf((rows.size() + limit - 1) / limit));
                    break;
                case "comments":
                    if (p.get("wcid") == null || p.get("wcid").trim().isEmpty() || p.get("content") == null || p.get("content").trim().isEmpty()) {
                        result.put("success", false);
                        break;
                    }
                    List<String> small = new ArrayList<>();
                    List<String> big = new ArrayList<>();
                    for (String path : files.values()) {
                        // The stand-in makes no thumbnail: "small" is a copy of the file.
                        String name = UUID.randomUUID() + ".jpg";
                        Files.copy(Paths.get(path), new File(uploads, name).toPath());
                        Files.copy(Paths.get(path), new File(uploads, "s_" + name).toPath());
                        big.add("/upload/" + name);
                        small.add("/upload/s_" + name);
                    }
                    Map<String, String> comment = new HashMap<>();
                    comment.put("wcid", p.get("wcid"));
                    comment.put("userid", p.get("userid"));
                    comment.put("content", p.get("content"));
                    comment.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    comment.put("small", String.join(",", small));
                    comment.put("big", String.join(",", big));
                    comments.add(comment);
                    break;
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "");
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", new Gson().toJson(result));
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
