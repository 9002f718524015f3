package com.meltavex.meltavex2.cloud;

import android.content.Context;

import com.google.gson.JsonObject;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.model.BYUser;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Account requests of the login: sign in with user name and password or with the session cookie
 * of the single sign-on page, and ask for a password recovery mail. A sign-in answers the user's
 * account; the legal version the server currently asks for is kept for the caller.
 */
public class BYLoginService {

    private final BYRESTConnector connector;
    private final Context context;
    private int currentLegalVersion;

    public BYLoginService(BYRESTConnector connector, Context context) {
        this.connector = connector;
        this.context = context;
    }

    /**
     * Signs in and returns the account with the given password set; a wrong password ends in a
     * ServerException with the code LOGIN_FAILED.
     */
    public BYUser login(String username, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("installationID", BYInstallationIDUtil.getInstallationID(context));
        BYUser user = readUser(connector.request("POST", "/User/login", body.toString(), JsonObject.class, false));
        user.setPassword(password);
        return user;
    }

    /**
     * Signs in with the stored session cookie of the single sign-on page; the account has no
     * password then.
     */
    public BYUser loginWithCookie() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("installationID", BYInstallationIDUtil.getInstallationID(context));
        body.addProperty("cookie", connector.getStoredCookie());
        BYUser user = readUser(connector.request("POST", "/User/login/sso", body.toString(), JsonObject.class, false));
        user.setPassword("");
        return user;
    }

    public int getCurrentLegalVersion() {
        return currentLegalVersion;
    }

    /**
     * Asks the server to mail the account a way to set a new password. It may be called on the
     * main thread: the request runs on a worker thread while the caller waits.
     */
    public void passwordRecovery(final String username) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    JsonObject body = new JsonObject();
                    body.addProperty("username", username);
                    connector.request("POST", "/User/passwordRecovery", body.toString(), null, false);
                    return null;
                }
            }).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } finally {
            executor.shutdown();
        }
    }

    private BYUser readUser(Object answer) {
        JsonObject account = (JsonObject) answer;
        currentLegalVersion = account.has("currentLegalVersion") ? account.get("currentLegalVersion").getAsInt() : 0;
        return BYGsonParser.getInstance().fromJson(account, BYUser.class);
    }
}
