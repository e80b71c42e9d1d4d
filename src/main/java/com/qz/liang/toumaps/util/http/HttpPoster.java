/*
 * Each public method builds a request body (form, multipart, plain text or none) and passes it to
 * send. send opens a connection on the resolved URL, writes the body and reads a 2xx response as
 * UTF-8. The public methods catch every exception and return null, so a caller cannot tell a
 * network error from a rejected status.
 */
package com.qz.liang.toumaps.util.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/*********************
 * 同步Http访问类
 * Every call blocks, so it runs off the main thread. The result is the response body, or null on
 * any failure (connection error or a status other than 2xx).
 * The system property "toumaps.server" (a base URL such as http://host:port) replaces the scheme,
 * host and port of every http(s) URL, keeping the path; unset, the URLs are used as written.
 *********************/
public class HttpPoster {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Used for both the connect and the read timeout; when either runs out the call returns null.
     */
    private static final int TIMEOUT_MS = 20000;

    public HttpPoster() {
    }

    /**
     * 按服务器设置替换网址
     */
    public static String resolveUrl(String url) {
        String base = System.getProperty("toumaps.server");
        // A null URL or an unset or blank setting leaves the URL as written.
        if (url == null || base == null || base.trim().equals("")) {
            return url;
        }
        String lower = url.toLowerCase();
        // The scheme check ignores case; relative and non-http URLs pass unchanged.
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return url;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // The search starts after "://" so that the scheme's slashes are not taken as the start of
        // the path.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return base + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * 以Post方式提交键值对（UTF-8表单，同名参数全部保留）
     */
    public String post(String url, List params) {
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            if (params != null) {
                // Each element must be a NameValuePair; any other type throws ClassCastException,
                // which is caught below, and the call returns null.
                for (Object o : params) {
                    pairs.add((NameValuePair) o);
                }
            }
            // Same-name pairs all stay in the form body, and the entity's content type is copied
            // into the request header by send.
            return send("POST", url, new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以Post方式访问，不带参数
     */
    public String post(String url) {
        return post(url, null);
    }

    /**
     * 以multipart方式上传文件：参数为文本段，每个(名称,路径)为文件段；路径不是文件时跳过
     */
    public String postFile(String url, List params, List files) {
        try {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setCharset(UTF8);
            ContentType text = ContentType.create("text/plain", UTF8);
            if (params != null) {
                for (Object o : params) {
                    NameValuePair p = (NameValuePair) o;
                    // A null value is sent as an empty text part rather than being skipped.
                    builder.addTextBody(p.getName(), p.getValue() == null ? "" : p.getValue(), text);
                }
            }
            if (files != null) {
                for (Object o : files) {
                    NameValuePair p = (NameValuePair) o;
                    File f = p.getValue() == null ? null : new File(p.getValue());
                    if (f != null && f.isFile()) {
                        // The part is sent as application/octet-stream under the file's own name.
                        builder.addBinaryBody(p.getName(), f, ContentType.DEFAULT_BINARY, f.getName());
                    }
                }
            }
            return send("POST", url, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以Post方式提交字符串
     */
    public String postString(String url, String body) {
        try {
            // A null body is sent as an empty text/plain UTF-8 body.
            return send("POST", url, new StringEntity(body == null ? "" : body,
                    ContentType.create("text/plain", UTF8)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 以Get方式访问
     */
    public String get(String url) {
        try {
            return send("GET", url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String send(String method, String url, HttpEntity entity) throws Exception {
        // The server setting is applied here, so every public method honours it.
        HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            // Only get passes no entity, so output is enabled only when there is a body to write.
            if (entity != null) {
                conn.setDoOutput(true);
                if (entity.getContentType() != null) {
                    conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream os = conn.getOutputStream();
                try {
                    entity.writeTo(os);
                } finally {
                    os.close();
                }
            }
            // Any status outside 200 to 299 returns null without reading the error stream.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream is = conn.getInputStream();
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return new String(bos.toByteArray(), UTF8);
            } finally {
                is.close();
            }
        } finally {
            // disconnect runs on every path, including the early null return and exceptions.
            conn.disconnect();
        }
    }
}
