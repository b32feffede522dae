/*
 * Sends blocking HTTP calls through one shared OkHttpClient, resolving url plus a path against
 * RequestConfig's base URL. requestString returns the body text, request parses it with Gson into
 * a CommonResponse subtype, and execute streams it into a file. All three build their call in call
 * and read it through body, which turns a non-2xx status into an IOException. HTTP and network
 * errors therefore share one catch, which logs them and returns null, an empty response or -1
 * instead of throwing.
 */
package com.solmelio.gansu.common.network.http;

import com.google.gson.Gson;
import com.solmelio.gansu.common.base.CommonResponse;
import com.solmelio.gansu.common.network.http.model.HttpMethod;
import com.solmelio.gansu.common.network.http.model.HttpParam;
import com.solmelio.gansu.common.network.progress.ProgressSupport.Callbacks.ProgressListener;
import com.solmelio.gansu.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** One blocking request to url plus a sub-path, resolved against the config's base URL. */
public class HttpRequest {
    /**
     * Every instance shares this client, so all requests reuse one connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    private final String url;
    private final RequestConfig config;

    public HttpRequest(String url, RequestConfig config) {
        this.url = url;
        this.config = config;
    }

    public HttpParam param(String name, Object value) {
        return new HttpParam(name, value);
    }

    /** The body of a 2xx answer, else null. */
    public String requestString(String path, HttpMethod method) {
        // Closing the Response releases its connection, so the body is read fully into a string
        // before that happens.
        try (Response response = call(path, method, null)) {
            return body(response).string();
        } catch (Exception e) {
            LogUtil.e("HttpRequest " + url + path + ": " + e);
            return null;
        }
    }

    /** Parses the body into type; on any failure a new type with _success false. */
    public <T extends CommonResponse> T request(Class<T> type, HttpMethod method, Map<String, String> map, HttpParam... params) {
        // With an empty path, the target is url alone.
        try (Response response = call("", method, map, params)) {
            // Gson yields null for an empty body, and requireNonNull turns that into the failure
            // path instead of a null result.
            T result = Objects.requireNonNull(GSON.fromJson(body(response).string(), type), "empty body");
            result._success = true;
            return result;
        } catch (Exception e) {
            LogUtil.e("HttpRequest " + url + ": " + e);
            // Parsing {} gives a fresh instance with default fields, so the caller gets an object
            // whose data is null and whose _success is false.
            return GSON.fromJson("{}", type);
        }
    }

    /** Streams the body into the "file" param; 0 on success, else -1 and no file. */
    public int execute(String path, HttpMethod method, HttpParam... params) {
        // Both casts run before the try, so a param of the wrong type throws to the caller. A
        // missing param gives null, and a null file then fails inside the try and gives -1.
        File file = (File) value(params, "file");
        ProgressListener listener = (ProgressListener) value(params, "callback");
        try (Response response = call(path, method, null)) {
            ResponseBody body = body(response);
            // OkHttp reports -1 when the length is unknown, and the listener then receives -1 as
            // total.
            long total = body.contentLength();
            long written = 0;
            byte[] buffer = new byte[8192];
            // Each read of up to 8192 bytes makes one progress call, so a 5-byte body gives (5, 5,
            // false) here and then (5, 5, true) below.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (listener != null) {
                        listener.onProgress(written, total, false);
                    }
                }
            }
            // This runs after both streams are closed, so the file is complete when done is true.
            // An empty body gives only this call, with 0 written.
            if (listener != null) {
                listener.onProgress(written, total, true);
            }
            return 0;
        } catch (Exception e) {
            LogUtil.e("HttpRequest " + url + path + ": " + e);
            // Removes the partial file. A file already at that path is removed too, even when the
            // failure came before any write.
            if (file != null) {
                file.delete();
            }
            return -1;
        }
    }

    /** GET sends the map as a query, POST as a form, POSTFILE as multipart with the File params. */
    private Response call(String path, HttpMethod method, Map<String, String> map, HttpParam... params) throws IOException {
        // resolve treats url + path as a relative reference. With a base ending in / and the path
        // json/version.json, the result is that file directly under the base; a leading / would
        // replace the base's own path.
        HttpUrl.Builder target = HttpUrl.get(config.getBaseUrl()).resolve(url + path).newBuilder();
        Request.Builder request = new Request.Builder();
        if (method == HttpMethod.POST) {
            FormBody.Builder form = new FormBody.Builder();
            map.forEach(form::add);
            request.post(form.build());
        } else if (method == HttpMethod.POSTFILE) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            map.forEach(multipart::addFormDataPart);
            for (HttpParam param : params) {
                if (param.getValue() instanceof File) {
                    File file = (File) param.getValue();
                    multipart.addFormDataPart(param.getName(), file.getName(), RequestBody.create(file, null));
                }
            }
            request.post(multipart.build());
        } else if (map != null) {
            map.forEach(target::addQueryParameter);
        }
        // Blocks the calling thread until the response headers arrive, and every caller closes the
        // Response through try-with-resources.
        return CLIENT.newCall(request.url(target.build()).build()).execute();
    }

    private static ResponseBody body(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        return response.body();
    }

    private static Object value(HttpParam[] params, String name) {
        // The first param with a matching name wins.
        for (HttpParam param : params) {
            if (param.getName().equals(name)) {
                return param.getValue();
            }
        }
        return null;
    }
}
