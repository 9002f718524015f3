package com.meltavex.meltavex2.ui.game;

import static com.meltavex.meltavex2.ui.AppScreens.dialog;
import static com.meltavex.meltavex2.ui.AppScreens.drawer;
import static com.meltavex.meltavex2.ui.AppScreens.idle;
import static com.meltavex.meltavex2.ui.AppScreens.open;
import static com.meltavex.meltavex2.ui.AppScreens.shows;
import static com.meltavex.meltavex2.ui.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.logical.learnmethod.BYLearnController;
import com.meltavex.meltavex2.model.BYChoice;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.game.Answer;
import com.meltavex.meltavex2.model.game.BYLobby;
import com.meltavex.meltavex2.model.game.BYLobbyUserStatus;
import com.meltavex.meltavex2.ui.AppScreens;
import com.meltavex.meltavex2.ui.html.BYJavaScriptInterface;
import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;
import com.meltavex.meltavex2.util.JsonUtils;
import com.meltavex.meltavex2.websocket.GameWebSocketClient;
import com.meltavex.meltavex2.websocket.WebSocketMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import gameserverstub.GameServerStub;
import serverstub.MeltavexServerStub;

/**
 * The multiplayer quiz from the drawer's game entry, against the game server stand-in on this
 * machine; the second player is a second client of the app's own kind.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private GameServerStub server;
    private GameWebSocketClient other;

    @Before
    public void setUp() throws Exception {
        AppScreens.prefs("introTourRunning", false);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = GameServerStub.start(port);
        System.setProperty(GameWebSocketClient.SERVER_URL_PROPERTY, "ws://127.0.0.1:" + port);
    }

    @After
    public void tearDown() throws Exception {
        GameWebSocketClient client = MeltaVex2.getGameWebsocketClient();
        if (client != null) {
            client.setShouldClose(true);
        }
        Field field = MeltaVex2.class.getDeclaredField("gameWebsocketClient");
        field.setAccessible(true);
        field.set(null, null);
        if (other != null) {
            other.closeBlocking();
        }
        server.stopServer();
        System.clearProperty(GameWebSocketClient.SERVER_URL_PROPERTY);
        AppScreens.reset();
    }

    static ActivityController<BYJoinLobbyActivity> joinScreen() {
        return AppScreens.start(BYJoinLobbyActivity.class, drawer(AppScreens.home(), R.id.nav_game, BYJoinLobbyActivity.class));
    }

    /** The second player, signed in to the game with the nickname. */
    GameWebSocketClient otherPlayer(String nickname) throws Exception {
        other = new GameWebSocketClient(MeltaVex2.applicationContext, "other-user");
        other.connectBlocking();
        // the session it starts on opening asks for a nickname first
        assertEquals(WebSocketMessage.GameLobbyError.NICKNAME_REQUIRED, next(other, WebSocketMessage.Subject.START_SESSION).getError());
        other.sendCheckNicknameMessage(nickname);
        other.sendStartSessionMessage();
        assertEquals("\"" + nickname + "\"", next(other, WebSocketMessage.Subject.START_SESSION).getContent());
        return other;
    }

    /** The next message of the subject the client gets (others are passed over). */
    static WebSocketMessage next(GameWebSocketClient client, WebSocketMessage.Subject subject) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            WebSocketMessage message = client.getLobbyHandler().pollMessage();
            if (message == null) {
                Thread.sleep(10);
            } else if (message.getSubject() == subject) {
                return message;
            }
        }
        fail("no " + subject);
        return null;
    }

    /** Idles the main looper, letting the screens' animations and timers run, until the screen was started. */
    static Intent startedLater(Activity from, Class<?> screen) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent intent;
            while (started[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    static <T extends Activity> ActivityController<T> next(ActivityController<?> previous, Class<T> screen, Intent intent) {
        previous.pause();
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    static void chooseNickname(BYJoinLobbyActivity join, String nickname) throws Exception {
        View dialog = dialog(join, "chooseNicknameDialog");
        ((EditText) dialog.findViewById(R.id.edit_text_nickname)).setText(nickname);
        dialog.findViewById(R.id.dialog_fragment_footer_positive_button).performClick();
    }

    /** A nickname chosen on this device before. */
    static void nicknameSaved(String nickname) {
        MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
                .putString(BYSharedPreferences.GAME_NICKNAME, nickname).commit();
    }

    static String nickname() {
        return MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE)
                .getString(BYSharedPreferences.GAME_NICKNAME, null);
    }

    @Test
    public void twoPlayersPlayALobbyOfTheLeadersLessonToTheRanking() throws Exception {
        otherPlayer("Alice");
        ActivityController<BYJoinLobbyActivity> join = joinScreen();

        // a nickname is needed; a taken one is refused
        waitFor(() -> join.get().getSupportFragmentManager().findFragmentByTag("chooseNicknameDialog") != null);
        chooseNickname(join.get(), "alice");
        EditText field = dialog(join.get(), "chooseNicknameDialog").findViewById(R.id.edit_text_nickname);
        waitFor(() -> field.getError() != null);
        assertEquals(join.get().getString(R.string.nickname_dialog_error_taken), field.getError().toString());
        chooseNickname(join.get(), "Bob");
        waitFor(() -> join.get().mGameWebSocketClient.isSessionStarted());
        assertEquals("Bob", nickname());

        // the leader opens a lobby with a lesson of the server
        join.get().findViewById(R.id.fab_open_lobby).performClick();
        ActivityController<BYCreateLobbyActivity> create = next(join, BYCreateLobbyActivity.class, AppScreens.started(join.get(), BYCreateLobbyActivity.class));
        View chooseLesson = create.get().findViewById(R.id.layout_choose_lesson);
        waitFor(chooseLesson::isClickable);
        chooseLesson.performClick();
        Intent lessons = AppScreens.started(create.get(), BYChooseLessonActivity.class);
        BYChooseLessonActivity chooser = open(BYChooseLessonActivity.class, lessons);
        RecyclerView lessonList = chooser.findViewById(R.id.recycler_view_lessons);
        lessonList.getChildAt(lessonList.getAdapter().getItemCount() - 1).performClick();
        shadowOf(create.get()).receiveResult(lessons, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Planets", ((TextView) create.get().findViewById(R.id.text_view_selected_lesson)).getText().toString());
        create.get().findViewById(R.id.button_create_lobby).performClick();
        Intent lobbyIntent = startedLater(create.get(), BYLobbyActivity.class);
        ActivityController<BYLobbyActivity> lobby = next(create, BYLobbyActivity.class, lobbyIntent);
        String lobbyId = lobby.get().mCurrentLobby.getId();
        assertEquals(lobbyId, ((TextView) lobby.get().findViewById(R.id.tv_lobby_id)).getText().toString());

        // the second player joins; both have the cards and are ready
        other.sendJoinMessage(lobbyId);
        next(other, WebSocketMessage.Subject.FILE_CARD_TRANSFER);
        other.sendUserStatusMessage(new BYLobbyUserStatus(true, true, false, 0, 0, false, "Alice", 1));
        RecyclerView players = lobby.get().findViewById(R.id.recycler_view_players);
        waitFor(() -> lobby.get().mCurrentLobby.getPlayerCount() == 2 && lobby.get().mCurrentLobby.allPlayersReady());
        assertEquals(2, players.getAdapter().getItemCount());
        // turned, the lobby screen keeps the players' state and the cards
        lobby.recreate();
        idle();

        // the leader starts; the countdown runs its whole time before the first card
        long start = System.currentTimeMillis();
        lobby.get().findViewById(R.id.button_start_game).performClick();
        Intent gameIntent = startedLater(lobby.get(), BYGameActivity.class);
        assertTrue("the game started early", System.currentTimeMillis() - start > 3500);
        ActivityController<BYGameActivity> game = next(lobby, BYGameActivity.class, gameIntent);

        // three rounds: the leader answers right, the other player wrong
        WebView question = game.get().findViewById(R.id.learning_lobby_question_webview);
        BYJavaScriptInterface page = (BYJavaScriptInterface) shadowOf(question).getJavascriptInterface(BYGameActivity.JAVASCRIPT_INTERFACE);
        TextView cards = game.get().findViewById(R.id.tv_cards);
        TextView score = game.get().findViewById(R.id.tv_score);
        for (int card = 0; card < 3; card++) {
            final String shown = game.get().getString(R.string.tv_cards, card + 1, 3);
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return cards.getText().toString().equals(shown);
            });
            // the action bar is wide enough for the score on one line
            assertTrue(score.getWidth() >= score.getTotalPaddingLeft() + score.getTotalPaddingRight() + score.getPaint().measureText(score.getText().toString()));
            List<BYChoice> choices = ((BYFilecardMultipleChoice) BYLearnController.getInstance().getCurrentFilecard()).getChoices();
            for (int i = 0; i < choices.size(); i++) {
                if (choices.get(i).isRight()) {
                    page.toggleChoice(i);
                }
            }
            game.get().findViewById(R.id.game_answer_button).performClick();
            if (card == 2) {
                // turned after answering, the screen keeps its lobby's score, its card and the answer
                String scored = score.getText().toString();
                game.recreate();
                idle();
                assertEquals(shown, ((TextView) game.get().findViewById(R.id.tv_cards)).getText().toString());
                assertEquals(scored, ((TextView) game.get().findViewById(R.id.tv_score)).getText().toString());
                assertFalse(game.get().findViewById(R.id.game_answer_button).isEnabled());
            }
            other.sendAnswerMessage(new Answer("Alice", card, false));
        }
        Intent results = startedLater(game.get(), BYResultsActivity.class);
        ActivityController<BYResultsActivity> ranking = next(game, BYResultsActivity.class, results);
        RecyclerView rows = ranking.get().findViewById(R.id.recycler_view_lobby_results);
        assertTrue(shows(rows.getChildAt(0), "Bob"));
        assertTrue(shows(rows.getChildAt(1), "Alice"));

        // turned, the results screen keeps its one dialog
        ranking.recreate();
        idle();
        assertEquals(1, ranking.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> "reconnectDialog".equals(fragment.getTag())).count());
    }

    @Test
    public void joiningALobbyThatDoesNotExistShowsTheAppsMessage() throws Exception {
        nicknameSaved("Bob");
        ActivityController<BYJoinLobbyActivity> join = joinScreen();
        waitFor(() -> join.get().mGameWebSocketClient.isSessionStarted());
        EditText id = join.get().findViewById(R.id.edit_text_lobby_id);
        View screen = join.get().getWindow().getDecorView();

        id.setText("12a");
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertTrue(shows(screen, join.get().getString(R.string.toast_lobby_id_not_valid)));

        id.setText("999999");
        id.onEditorAction(EditorInfo.IME_ACTION_DONE);
        String doesNotExist = join.get().getString(R.string.toast_lobby_doesnt_exist);
        waitFor(() -> shows(screen, doesNotExist));
    }

    /** The open lobbies are listed; a tap joins one; when its leader leaves, the lobby closes for the others. */
    @Test
    public void joinsALobbyFromTheListUntilItsLeaderLeaves() throws Exception {
        otherPlayer("Alice");
        BYLobby draft = new BYLobby();
        draft.setOriginalLessonId(501);
        draft.setVisible(true);
        draft.setCardCount(3);
        other.sendOpenLobbyMessage(draft);
        BYLobby opened = JsonUtils.parseJson(next(other, WebSocketMessage.Subject.JOIN).getContent(), BYLobby.class);
        nicknameSaved("Bob");

        ActivityController<BYJoinLobbyActivity> join = joinScreen();
        RecyclerView lobbies = join.get().findViewById(R.id.recycler_view_lobbies);
        waitFor(() -> lobbies.getChildCount() == 1);
        assertTrue(shows(lobbies.getChildAt(0), "European capitals"));
        lobbies.getChildAt(0).performClick();
        ActivityController<BYLobbyActivity> lobby = next(join, BYLobbyActivity.class, startedLater(join.get(), BYLobbyActivity.class));
        assertEquals(opened.getId(), lobby.get().mCurrentLobby.getId());
        assertEquals(View.GONE, lobby.get().findViewById(R.id.button_start_game).getVisibility());

        other.sendLeaveMessage(opened);
        String closed = lobby.get().getString(R.string.toast_lobby_closed);
        waitFor(() -> lobby.get().getSupportFragmentManager().findFragmentByTag("gameErrorDialog") != null);
        assertTrue(shows(dialog(lobby.get(), "gameErrorDialog"), closed));
    }

    /** A lobby or game screen started without its lobby goes back or shows the error, instead of failing. */
    @Test
    public void screensWithoutTheirLobbyLeaveWithTheAppsMessage() {
        ActivityController<BYLobbyActivity> lobby = AppScreens.start(BYLobbyActivity.class, new Intent(MeltaVex2.applicationContext, BYLobbyActivity.class));
        assertTrue(lobby.get().isFinishing());
        assertEquals(BYLobbyActivity.RESULT_SYNC_FAILED, shadowOf(lobby.get()).getResultCode());
        BYGameActivity game = open(BYGameActivity.class, new Intent(MeltaVex2.applicationContext, BYGameActivity.class));
        assertTrue(shows(dialog(game, "gameErrorDialog"), game.getString(R.string.toast_game_lobby_error)));
    }

    @Test
    public void brainBattleOpensFromTheDrawerWithTheUsersSession() throws Exception {
        MeltavexServerStub rest = AppScreens.syncedCatalogue();
        try {
            BrainBattleActivity battle = open(BrainBattleActivity.class, drawer(AppScreens.home(), R.id.nav_brainbattle, BrainBattleActivity.class));
            waitFor(() -> shows(battle.getWindow().getDecorView(), "mobile"));

            // without the server there is no session: the app's message
            rest.stop();
            open(BrainBattleActivity.class, new Intent(MeltaVex2.applicationContext, BrainBattleActivity.class));
            String failed = MeltaVex2.applicationContext.getString(R.string.error_communication_failed);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && failed.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        } finally {
            AppScreens.stop(rest);
        }
    }
}
