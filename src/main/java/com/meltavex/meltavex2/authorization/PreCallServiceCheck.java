package com.meltavex.meltavex2.authorization;

import android.content.Context;

import com.google.gson.JsonObject;
import com.meltavex.meltavex2.cloud.BYRESTConnector;

/**
 * Asks the server, before a request, whether it takes requests at all: it refuses them while it
 * is in maintenance mode. A network failure surfaces as the IOException of the connector.
 */
public class PreCallServiceCheck {

    private final BYRESTConnector connector;

    private PreCallServiceCheck(BYRESTConnector connector) {
        this.connector = connector;
    }

    public static PreCallServiceCheck getInstance(BYRESTConnector connector) {
        return new PreCallServiceCheck(connector);
    }

    /**
     * True unless the server reports maintenance mode.
     */
    public boolean serverRequestGranted(Context context) throws Exception {
        JsonObject status = (JsonObject) connector.requestResource("/Service/status", JsonObject.class, null, false);
        return status == null || !status.has("maintenance") || !status.get("maintenance").getAsBoolean();
    }
}
