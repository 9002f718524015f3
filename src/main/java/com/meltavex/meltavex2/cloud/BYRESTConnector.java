package com.meltavex.meltavex2.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.cloud.util.BYIOUtil;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.exceptions.BYCodeAlreadyUsedException;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.exceptions.BYSharingException;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpException;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * HTTP client of the app's server. Requests and answers are JSON (through BYGsonParser); the
 * default user is sent as basic credentials, or, without a password, the stored session cookie.
 * The server's base URL is the system property "meltavex.server_url", else the preference
 * SERVER_URL of the app's preferences file (written by the school chooser), else the string
 * resource server_url. Calls block, so they must run off the main thread. A refused request ends
 * in BYMaintenanceModeException, BYCodeAlreadyUsedException, BYSharingException or
 * ServerException (an HttpException carrying status, error code and message); a network failure
 * in an IOException.
 */
public class BYRESTConnector {

    public static final String SERVER_URL_PROPERTY = "meltavex.server_url";
    public static final String SERVER_URL_PREFERENCE = "SERVER_URL";

    /** Prefix of the paths that act on the default user's account. */
    static final String USER_SERVICE = "/UserService/";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    private static BYRESTConnector instance;

    private final Context context;
    private BYUser defaultUser;

    private BYRESTConnector(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BYRESTConnector getInstance(Context context) {
        if (instance == null) {
            instance = new BYRESTConnector(context);
        }
        return instance;
    }

    public void setDefaultUser(BYUser user) {
        this.defaultUser = user;
    }

    /**
     * The base URL without a trailing slash.
     */
    public String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            url = context.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                    .getString(SERVER_URL_PREFERENCE, null);
        }
        if (url == null || url.isEmpty()) {
            url = context.getString(R.string.server_url);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Requests a path of the server. A body, or post, makes it a POST, else a GET. The answer is
     * parsed into the given type; without a type it is returned as text.
     */
    public Object requestResource(String path, Type type, String jsonBody, boolean post) throws Exception {
        String method = post || jsonBody != null ? "POST" : "GET";
        return request(method, path, jsonBody, type, true);
    }

    public Object requestResourceFromUserService(Type type, String path, String jsonBody, boolean post,
                                                 boolean authenticate) throws Exception {
        return requestResourceFromUserService(type, path, jsonBody, post, null, authenticate);
    }

    /**
     * Requests a path of the user service, which acts on the default user's account. A given
     * method wins over post.
     */
    public Object requestResourceFromUserService(Type type, String path, String jsonBody, boolean post,
                                                 String method, boolean authenticate) throws Exception {
        if (method == null) {
            method = post || jsonBody != null ? "POST" : "GET";
        }
        return request(method, USER_SERVICE + path, jsonBody, type, authenticate);
    }

    /**
     * Asks the server for a session cookie of the default user and returns it as "name=value".
     */
    public String requestCookie(String username) throws Exception {
        HttpURLConnection connection = open("GET", "/User/cookie?username=" + encode(username), true);
        try {
            readAnswer(connection);
            Map<String, List<String>> headers = connection.getHeaderFields();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")
                        && !header.getValue().isEmpty()) {
                    return header.getValue().get(0).split(";")[0].trim();
                }
            }
            throw new ServerException(connection.getResponseCode(), "NO_COOKIE", "The server sent no session cookie");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Whether the device has a connected network at all.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The session cookie the single sign-on page left, as BYSharedPreferences stores it.
     */
    String getStoredCookie() {
        return context.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .getString(BYSharedPreferences.COOKIE, "");
    }

    static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Sends the request and parses the answer; the body is sent as is.
     */
    Object request(String method, String path, String body, Type type, boolean authenticate) throws Exception {
        HttpURLConnection connection = open(method, path, authenticate);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            String answer = readAnswer(connection);
            if (type == null) {
                return answer;
            }
            if (answer.trim().isEmpty()) {
                return null;
            }
            return BYGsonParser.getInstance().fromJson(answer, type);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends a JSON request and returns the answer as a JSON tree.
     */
    JsonElement requestJson(String method, String path, String body) throws Exception {
        return (JsonElement) request(method, path, body, JsonElement.class, true);
    }

    /**
     * Copies the answer to a GET of the path into the stream, which is closed afterwards.
     */
    void download(String path, OutputStream target) throws Exception {
        HttpURLConnection connection = open("GET", path, true);
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw errorFor(status, read(connection.getErrorStream()));
            }
            InputStream in = connection.getInputStream();
            try {
                IOUtils.copy(in, target);
            } finally {
                in.close();
                target.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends the stream, which is closed afterwards, as the body of a POST to the path.
     */
    void upload(String path, InputStream source) throws Exception {
        HttpURLConnection connection = open("POST", path, true);
        try {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            try {
                IOUtils.copy(source, out);
            } finally {
                source.close();
                out.close();
            }
            readAnswer(connection);
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String method, String path, boolean authenticate) throws Exception {
        URL url = new URL(getServerUrl() + (path.startsWith("/") ? path : "/" + path));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("X-Installation-ID", BYInstallationIDUtil.getInstallationID(context));
        if (authenticate && defaultUser != null) {
            String password = defaultUser.getPassword();
            if (password != null && !password.isEmpty()) {
                String credentials = defaultUser.getUsername() + ":" + password;
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP));
            } else {
                connection.setRequestProperty("Cookie", getStoredCookie());
            }
        }
        return connection;
    }

    private String readAnswer(HttpURLConnection connection) throws Exception {
        int status = connection.getResponseCode();
        if (status >= 400) {
            throw errorFor(status, read(connection.getErrorStream()));
        }
        return read(connection.getInputStream());
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try {
            return BYIOUtil.getInstance().toString(in);
        } finally {
            in.close();
        }
    }

    /**
     * Turns a refusal of the server, {"error": code, "message": text}, into its exception.
     */
    private static Exception errorFor(int status, String body) {
        String code = "";
        String message = "";
        try {
            JsonObject error = JsonParser.parseString(body).getAsJsonObject();
            if (error.has("error") && !error.get("error").isJsonNull()) {
                code = error.get("error").getAsString();
            }
            if (error.has("message") && !error.get("message").isJsonNull()) {
                message = error.get("message").getAsString();
            }
        } catch (RuntimeException e) {
            message = body;
        }
        if ("MAINTENANCE".equals(code)) {
            return new BYMaintenanceModeException(message);
        } else if ("CODE_ALREADY_USED".equals(code)) {
            return new BYCodeAlreadyUsedException(message);
        } else if ("NOT_SYNCHRONIZED".equals(code)) {
            return new BYSharingException(message);
        }
        return new ServerException(status, code, message);
    }

    /**
     * A request the server refused: its HTTP status, error code and the message for the user.
     */
    public static class ServerException extends HttpException {

        private final int status;
        private final String errorCode;
        private final String userMessage;

        public ServerException(int status, String errorCode, String userMessage) {
            super("HTTP " + status + " " + errorCode + ": " + userMessage);
            this.status = status;
            this.errorCode = errorCode;
            this.userMessage = userMessage;
        }

        public int getStatus() {
            return status;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getUserMessage() {
            return userMessage;
        }
    }
}
