// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves.
// Here: sends a request with HttpURLConnection on a background thread (form-encoded POST,
// multipart POST when a file is present, or GET with a query string) and reports the outcome
// to a RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final byte[] CRLF = {'\r', '\n'};

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int soTimeout = 15000;

    public HttpUtils() {
    }

    /** Sets the read timeout in milliseconds. */
    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    /**
     * Sends the request in the background. The result is the response body as a UTF-8 string
     * (T is expected to be String).
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         RequestCallBack<T> callBack) {
        // This send returns void and the queued request cannot be cancelled, whereas xUtils 2's
        // send returns an HttpHandler through which the caller can cancel it.
        RequestParams p = params != null ? params : new RequestParams();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            mainHandler.post(callBack::onStart);
        }
        EXECUTOR.execute(() -> execute(method, url, p, callBack));
    }

    @SuppressWarnings("unchecked")
    private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
                             RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            String form = formEncode(params);
            String target = url;
            if (method == HttpRequest.HttpMethod.GET && !form.isEmpty()) {
                target = url + (url.contains("?") ? "&" : "?") + form;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(soTimeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                conn.setDoOutput(true);
                if (hasFile(params)) {
                    writeMultipart(conn, params, callBack);
                } else {
                    byte[] body = form.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : readString(in);
            if (code >= 200 && code < 300) {
                ResponseInfo<T> info = new ResponseInfo<>((T) body);
                mainHandler.post(() -> callBack.onSuccess(info));
            } else {
                String reason = conn.getResponseMessage();
                String msg = "HTTP " + code + (reason != null ? " " + reason : "");
                HttpException error = new HttpException(code, msg);
                mainHandler.post(() -> callBack.onFailure(error, msg));
            }
        } catch (IOException | RuntimeException e) {
            HttpException error = new HttpException(e);
            String msg = error.getMessage();
            mainHandler.post(() -> callBack.onFailure(error, msg));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static boolean hasFile(RequestParams params) {
        for (Map.Entry<String, Object> part : params.getParts()) {
            if (part.getValue() instanceof File) {
                return true;
            }
        }
        return false;
    }

    /** Text parameters as "a=1&b=2", UTF-8; a null value gives just the name. */
    private static String formEncode(RequestParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> part : params.getParts()) {
            if (part.getValue() instanceof File) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(part.getKey(), "UTF-8"));
            if (part.getValue() != null) {
                sb.append('=').append(URLEncoder.encode((String) part.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** Writes all parts, in order, as multipart/form-data and reports upload progress. */
    private void writeMultipart(HttpURLConnection conn, RequestParams params,
                                RequestCallBack<?> callBack) throws IOException {
        String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
        List<byte[]> heads = new ArrayList<>();
        long total = 0;
        for (Map.Entry<String, Object> part : params.getParts()) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"")
                    .append(quote(part.getKey())).append('"');
            if (part.getValue() instanceof File) {
                File file = (File) part.getValue();
                head.append("; filename=\"").append(quote(file.getName())).append("\"\r\n")
                        .append("Content-Type: ").append(contentType(file)).append("\r\n\r\n");
                total += file.length();
            } else {
                head.append("\r\n\r\n");
                if (part.getValue() != null) {
                    head.append((String) part.getValue());
                }
            }
            byte[] bytes = head.toString().getBytes(StandardCharsets.UTF_8);
            heads.add(bytes);
            total += bytes.length + CRLF.length;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        total += end.length;

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        long step = Math.max(8192, total / 100);
        long current = 0;
        long reported = 0;
        reportProgress(callBack, total, 0);
        try (OutputStream out = conn.getOutputStream()) {
            List<Map.Entry<String, Object>> parts = params.getParts();
            for (int i = 0; i < parts.size(); i++) {
                out.write(heads.get(i));
                current += heads.get(i).length;
                if (parts.get(i).getValue() instanceof File) {
                    try (InputStream in = new FileInputStream((File) parts.get(i).getValue())) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            if (current - reported >= step) {
                                reported = current;
                                reportProgress(callBack, total, current);
                            }
                        }
                    }
                }
                out.write(CRLF);
                current += CRLF.length;
            }
            out.write(end);
            out.flush();
        }
        reportProgress(callBack, total, total);
    }

    private void reportProgress(RequestCallBack<?> callBack, long total, long current) {
        // Progress is reported only while a multipart body uploads, and isUploading is always
        // true; xUtils 2 also reports progress while reading the response, with isUploading false.
        mainHandler.post(() -> callBack.onLoading(total, current, true));
    }

    private static String quote(String s) {
        return s.replace("\"", "%22").replace("\r", " ").replace("\n", " ");
    }

    private static String contentType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    private static String readString(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
