package com.meltavex.meltavex2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.AppDriver;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.intro.BYTourGuide;
import com.meltavex.meltavex2.websocket.GameWebSocketClient;

import java.net.ServerSocket;
import java.time.Duration;

import gameserverstub.GameServerStub;

/**
 * Test helper for the app's start: AppDriver with the game server stand-in on a free port of this
 * machine too, the launcher's two ways to a new account, and the tour's state reset after each
 * test as in a new process.
 */
public class StartDriver extends AppDriver {

    private GameServerStub gameServer;

    @Override
    public void start() throws Exception {
        super.start();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        gameServer = GameServerStub.start(port);
        System.setProperty(GameWebSocketClient.SERVER_URL_PROPERTY, "ws://127.0.0.1:" + port);
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        if (MeltaVex2.getGameWebsocketClient() != null) {
            MeltaVex2.getGameWebsocketClient().setShouldClose(true);
        }
        reset(MeltaVex2.class, "gameWebsocketClient", null);
        gameServer.stopServer();
        System.clearProperty(GameWebSocketClient.SERVER_URL_PROPERTY);
        reset(BYTourGuide.class, "mInstance", null);
    }

    /** The next screen the app started, which must be the given one, not shown. */
    public Intent started(Class<? extends Activity> screen) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = nextStarted();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The launcher's "start now": the server makes an account up; returns the login screen that signs it in. */
    public BYLoginActivity newAnonymousAccount() {
        launch(BYChooseLoginActivity.class).findViewById(R.id.btn_start_now).performClick();
        BYRegisterActivity register = follow(BYRegisterActivity.class);
        withText(register.findViewById(android.R.id.content), register.getString(R.string.start_now)).performClick();
        tapInDialog(register, "initialize_success", "OK");
        return follow(BYLoginActivity.class);
    }

    /** The launcher's registration form, sent as it comes filled in outside release mode; returns the login screen. */
    public BYLoginActivity newRegisteredAccount() {
        launch(BYChooseLoginActivity.class).findViewById(R.id.btn_register).performClick();
        BYRegisterActivity register = follow(BYRegisterActivity.class);
        withText(register.findViewById(android.R.id.content), register.getString(R.string.register)).performClick();
        tapInDialog(register, "register_success", "OK");
        return follow(BYLoginActivity.class);
    }

    /** Runs the sign-in the login screen started and shows the home screen it opens. */
    public BYHomePieChartActivity home() {
        assertEquals(BYSynchronizerService.MSG_LOGIN_SUCCEEDED, runService());
        return follow(BYHomePieChartActivity.class);
    }

    /**
     * Lets the screen's animations (the drawer's slide) run to their end: the clock goes on and
     * the views are drawn, as frame by frame on a device.
     */
    public static void settle(Activity screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }
}
