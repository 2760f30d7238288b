/*
 * Replacement server for tests and the start command (started through ReplacementServers.start()),
 * not the real service: the upload server (UPLOAD_SERVER, or the config's fileserverip, which the
 * API server points here) and the file server (FILE_SERVER) of com.sytavik.welretra.
 *
 * POST /files?id=&sign=[&type=]: one multipart file (api/FileUploader); type absent = image (a
 * thumbnail is made), 1 = thumbnail, 2 = archive. POST /slicedfiles?id=&sign=: one slice of a
 * resumable upload (upload/ChunkedFileUploader) with headers slice-extension, slice-range
 * "start-end/total" (end exclusive) and slice-index; a slice that completes the file answers the
 * result as data, the others code 0 without data. sign must be MD5 hex of id + the key that
 * FileUploader.SignUtil uses. Answers are plain JSON {resultcode, result, data}; paths in them
 * are relative to the file server, which serves every stored file on GET by its path.
 */
package com.silkroadpk.meelan.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadServer implements HttpHandler {
    /** The key that FileUploader.SignUtil appends to the id before hashing. */
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    public static final int THUMB_SIZE = 240;
    private static final Pattern RANGE = Pattern.compile("(\\d+)-(\\d+)/(\\d+)");

    private static final class Partial {
        String ext;
        byte[] data;
        final TreeMap<Long, Long> got = new TreeMap<>();
    }

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<String> uploaded = new ArrayList<>();
    private final Map<String, Partial> partials = new HashMap<>();
    private final List<Integer> failing = new ArrayList<>();
    private final List<Integer> kept = new ArrayList<>();
    private int next = 1;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                serve(ex, path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !(path.equals("/files") || path.equals("/slicedfiles"))) {
                Wire.status(ex, 404);
                return;
            }
            byte[] body = Wire.readAll(ex.getRequestBody());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String id = query.get("id");
            JSONObject out;
            if (id == null || !ApiServer.md5Hex((id + SIGN_KEY).getBytes(StandardCharsets.UTF_8)).equals(query.get("sign"))) {
                out = answer(ApiServer.BAD_REQUEST, "Bad upload sign", null);
            } else if (path.equals("/files")) {
                out = file(ex, body, id, query.get("type"));
            } else {
                int index = (int) ApiServer.parseLong(ex.getRequestHeaders().getFirst("slice-index"));
                synchronized (this) {
                    if (failing.remove((Integer) index)) {
                        Wire.status(ex, 500);
                        return;
                    }
                }
                out = slice(ex, body, id);
                synchronized (this) {
                    if (out.getInt("resultcode") == ApiServer.OK) {
                        kept.add(index);
                    }
                }
            }
            byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            Wire.status(ex, 500);
        }
    }

    private JSONObject file(HttpExchange ex, byte[] body, String id, String type) throws JSONException {
        byte[][] part = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (part == null) {
            return answer(ApiServer.BAD_REQUEST, "No file in the request", null);
        }
        String name = new String(part[0], StandardCharsets.UTF_8);
        String path = store(id, name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "", part[1]);
        JSONObject data = new JSONObject().put("imagepath", path);
        BufferedImage image = image(part[1]);
        if (image != null) {
            data.put("width", image.getWidth()).put("height", image.getHeight());
        }
        if ("1".equals(type)) {
            data.put("thumbnailpath", path).put("thumbnailwidth", data.optInt("width")).put("thumbnailheight", data.optInt("height"));
        } else if (type == null && image != null) {
            BufferedImage thumb = thumbnail(image);
            String format = path.endsWith(".png") ? "png" : "jpg";
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(thumb, format, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            data.put("thumbnailpath", store(id + "-thumb", format, out.toByteArray()))
                    .put("thumbnailwidth", thumb.getWidth()).put("thumbnailheight", thumb.getHeight());
        }
        return answer(ApiServer.OK, "", data);
    }

    private synchronized JSONObject slice(HttpExchange ex, byte[] body, String id) throws JSONException {
        byte[][] part = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("slice-range")));
        if (part == null || !m.matches()) {
            return answer(ApiServer.BAD_REQUEST, "A slice needs a file and slice-range", null);
        }
        long start = Long.parseLong(m.group(1)), end = Long.parseLong(m.group(2)), total = Long.parseLong(m.group(3));
        Partial p = partials.get(id);
        if (p == null && total > 0 && total < Integer.MAX_VALUE) {
            p = new Partial();
            p.data = new byte[(int) total];
            p.ext = String.valueOf(ex.getRequestHeaders().getFirst("slice-extension"));
            partials.put(id, p);
        }
        if (p == null || total != p.data.length || end > total || end - start != part[1].length) {
            return answer(ApiServer.BAD_REQUEST, "The slice does not fit the range " + m.group(), null);
        }
        System.arraycopy(part[1], 0, p.data, (int) start, part[1].length);
        p.got.put(start, Math.max(end, p.got.containsKey(start) ? p.got.get(start) : 0));
        long reach = 0;
        for (Map.Entry<Long, Long> r : p.got.entrySet()) {
            if (r.getKey() > reach) {
                return answer(ApiServer.OK, "", null);
            }
            reach = Math.max(reach, r.getValue());
        }
        if (reach < total) {
            return answer(ApiServer.OK, "", null);
        }
        partials.remove(id);
        String path = store(id, p.ext, p.data);
        BufferedImage image = image(p.data);
        JSONObject data = image == null ? new JSONObject().put("videopath", path)
                : new JSONObject().put("imagepath", path).put("width", image.getWidth()).put("height", image.getHeight());
        return answer(ApiServer.OK, "", data);
    }

    private void serve(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(path);
        }
        if (data == null) {
            Wire.status(ex, 404);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(path);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(200, head ? -1 : data.length);
        if (!head) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
        }
        ex.close();
    }

    private synchronized String store(String id, String ext, byte[] data) {
        String path = "/media/" + (next++) + "-" + id.substring(0, Math.min(12, id.length()))
                + (ext.matches("[A-Za-z0-9]{1,8}") ? "." + ext.toLowerCase() : "");
        files.put(path, data);
        uploaded.add(path);
        return path;
    }

    /** {file name, content} of the multipart part named "file", or null. */
    private static byte[][] filePart(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        byte[] delim = ("\r\n--" + contentType.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int head = pos + delim.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("name=\"file\"") && name.find()) {
                return new byte[][] {name.group(1).getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(body, headEnd + 4, end)};
            }
            pos = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static BufferedImage image(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (Exception e) {
            return null;
        }
    }

    private static BufferedImage thumbnail(BufferedImage image) {
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale)), h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        return thumb;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static JSONObject answer(int code, String message, JSONObject data) throws JSONException {
        JSONObject out = new JSONObject().put("resultcode", code).put("result", message);
        return data == null ? out : out.put("data", data);
    }

    // ---- hooks for tests ----

    /** Puts a file on the file server at path (starting with "/"); returns the path. */
    public synchronized String putFile(String path, byte[] data) {
        files.put(path, data);
        return path;
    }

    /** The content served at path, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** The paths stored by uploads so far (thumbnails included), oldest first. */
    public synchronized List<String> uploadedPaths() {
        return new ArrayList<>(uploaded);
    }

    /** The next slice with this slice-index gets HTTP 500 once and is not kept (n calls: the next n such slices). */
    public synchronized void failSliceOnce(int index) {
        failing.add(index);
    }

    /** The slice-index of each slice kept so far, in the order they came. */
    public synchronized List<Integer> keptSlices() {
        return new ArrayList<>(kept);
    }

    /** Forgets files, unfinished uploads, kept slices and pending failures. */
    public synchronized void reset() {
        files.clear();
        uploaded.clear();
        kept.clear();
        partials.clear();
        failing.clear();
    }
}
