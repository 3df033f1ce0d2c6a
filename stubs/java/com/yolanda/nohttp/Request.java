/*
 * Stand-in for NoHttp (com.yolanda.nohttp): one HTTP request on HttpURLConnection. GET sends its
 * parameters in the query, POST as a form body; the answer body is read as UTF-8 text.
 */
package com.yolanda.nohttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects form parameters and timeouts; open connects and sends, and execute reads the whole body
 * and disconnects. For codes of 400 and up the body comes from the error stream, so these return a
 * Response and do not throw. cancel marks the request and disconnects whatever connection is open
 * at that moment.
 */
public class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 10 * 1000;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void add(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Connects and sends the request; the caller reads the answer. */
    public HttpURLConnection open() throws IOException {
        String query = encodeParams();
        String target = url;
        if (method == RequestMethod.GET && !query.isEmpty())
            target += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        connection = conn;
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(method.name());
        if (method == RequestMethod.POST) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return conn;
    }

    /** Runs the request and returns the answer body as text. */
    @SuppressWarnings("unchecked")
    Response<T> execute() throws IOException {
        HttpURLConnection conn = open();
        try {
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                in.close();
            }
            return new Response<>(code, (T) body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
