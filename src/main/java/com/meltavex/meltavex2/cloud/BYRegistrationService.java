package com.meltavex.meltavex2.cloud;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.authorization.PreCallServiceCheck;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.exceptions.BYCodeAlreadyUsedException;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.SharedPreferencesUtil;

import org.apache.commons.lang3.exception.ExceptionUtils;

import java.io.IOException;

/**
 * Creates accounts on the server: a regular one from mail address and password (with an optional
 * licence code), an anonymous one whose credentials the server makes up, or the upgrade of the
 * signed-in anonymous account to a regular one. The requests run in the background and end in
 * the handler's handleResponse; the credentials of the last success are kept for the login.
 */
public class BYRegistrationService {

    /** The app's page in the store, opened by the rating dialog. */
    public static final String APPSTORE_LINK = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    public enum RegistrationResult {
        RENAMINGSUCCESS,
        REGISTERSUCCESS,
        REGISTERACCOUNTEXISTS,
        EXCEPTION,
        NOINTERNETCONECTION,
        WRONGDBVERSION,
        MAINTANANCEMODE,
        UNAUTHORIZED,
        SERVER_UNREACHABLE,
        SERVER_USER_MESSAGE,
        CODE_ALREADY_USED
    }

    private static String username;
    private static String password;

    private final Context context;

    public BYRegistrationService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static String getUsername() {
        return username;
    }

    public static String getPassword() {
        return password;
    }

    /**
     * Registers a regular account, or with anonymous an anonymous one (mail, password and licence
     * are not used then).
     */
    public void registerAsynchronous(BYRegistrationHandler handler, final String email, final String pw,
                                     final String licence, final boolean anonymous) {
        new RegistrationTask(handler) {
            @Override
            protected RegistrationResult call(BYRESTConnector connector) throws Exception {
                JsonObject body = new JsonObject();
                body.addProperty("installationID", BYInstallationIDUtil.getInstallationID(context));
                if (anonymous) {
                    JsonObject account = (JsonObject) connector.request("POST", "/User/register/anonymous",
                            body.toString(), JsonObject.class, false);
                    username = account.get("username").getAsString();
                    password = account.get("password").getAsString();
                } else {
                    body.addProperty("username", email);
                    body.addProperty("password", pw);
                    body.addProperty("licence", licence == null ? "" : licence);
                    connector.request("POST", "/User/register", body.toString(), JsonObject.class, false);
                    username = email;
                    password = pw;
                }
                return RegistrationResult.REGISTERSUCCESS;
            }
        }.execute();
    }

    /**
     * Turns the signed-in anonymous account into a regular one with the given mail address and
     * password; the local account follows with updateAfterSuccessfullyregistered.
     */
    public void renameUserAccount(BYRegistrationHandler handler, final String email, final String pw) {
        new RegistrationTask(handler) {
            @Override
            protected RegistrationResult call(BYRESTConnector connector) throws Exception {
                connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
                JsonObject body = new JsonObject();
                body.addProperty("username", email);
                body.addProperty("password", pw);
                connector.requestResourceFromUserService(JsonObject.class, "rename", body.toString(), true, true);
                username = email;
                password = pw;
                return RegistrationResult.RENAMINGSUCCESS;
            }
        }.execute();
    }

    /**
     * Stores the credentials of the upgraded account on the local user, which is no longer
     * anonymous.
     */
    public void updateAfterSuccessfullyregistered() {
        BYUser user = MeltaVex2.dataManager().getUserDAO().loadUser();
        if (user == null) {
            return;
        }
        user.setUsername(username);
        user.setPassword(password);
        user.setAnonymous(false);
        MeltaVex2.dataManager().getUserDAO().updateUser(user);
        new SharedPreferencesUtil(context).setAnonymousLogin(false);
        BYRESTConnector.getInstance(context).setDefaultUser(user);
    }

    /**
     * Runs one request after the network and maintenance checks and hands the outcome to the
     * handler on the main thread.
     */
    private abstract class RegistrationTask extends AsyncTask<Void, Void, RegistrationResult> {

        private final BYRegistrationHandler handler;
        private String userMessage = "";

        RegistrationTask(BYRegistrationHandler handler) {
            this.handler = handler;
        }

        protected abstract RegistrationResult call(BYRESTConnector connector) throws Exception;

        @Override
        protected RegistrationResult doInBackground(Void... params) {
            BYRESTConnector connector = BYRESTConnector.getInstance(context);
            try {
                if (!connector.isNetworkAvailable()) {
                    return RegistrationResult.NOINTERNETCONECTION;
                }
                if (!PreCallServiceCheck.getInstance(connector).serverRequestGranted(context)) {
                    return RegistrationResult.MAINTANANCEMODE;
                }
                return call(connector);
            } catch (BYMaintenanceModeException e) {
                return RegistrationResult.MAINTANANCEMODE;
            } catch (BYCodeAlreadyUsedException e) {
                return RegistrationResult.CODE_ALREADY_USED;
            } catch (BYRESTConnector.ServerException e) {
                if ("ACCOUNT_EXISTS".equals(e.getErrorCode())) {
                    return RegistrationResult.REGISTERACCOUNTEXISTS;
                } else if ("WRONG_DB_VERSION".equals(e.getErrorCode())) {
                    return RegistrationResult.WRONGDBVERSION;
                } else if (e.getStatus() == 401) {
                    return RegistrationResult.UNAUTHORIZED;
                } else if (e.getUserMessage() != null && !e.getUserMessage().isEmpty()) {
                    userMessage = e.getUserMessage();
                    return RegistrationResult.SERVER_USER_MESSAGE;
                }
                return RegistrationResult.EXCEPTION;
            } catch (IOException e) {
                return RegistrationResult.SERVER_UNREACHABLE;
            } catch (Exception e) {
                BYLogger.log(BYRegistrationService.class.getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e,
                        "Registration failed " + ExceptionUtils.getStackTrace(e));
                return RegistrationResult.EXCEPTION;
            }
        }

        @Override
        protected void onPostExecute(RegistrationResult result) {
            handler.handleResponse(result, userMessage);
        }
    }
}
