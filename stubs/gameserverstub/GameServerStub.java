package gameserverstub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the game server of the multiplayer quiz (the real server can't be had here): a
 * websocket server on this machine (127.0.0.1, port 18081 unless told otherwise) that keeps
 * everything in memory.
 * <p>
 * Every message is a JSON envelope {"subject":S,"content":"JSON text of the payload","error":E}.
 * A refused request is answered with its own subject, no content and one of the errors
 * LOBBY_IS_FULL, LOBBY_DOES_NOT_EXIST, LOBBY_HAS_STARTED, NICKNAME_REQUIRED, REQUEST_FAILED.
 * <ul>
 * <li>START_SESSION {"userId":..,"nickname":..|null}: binds the nickname to the user (it stays
 * with the user for later sessions) and answers START_SESSION "nickname"; without a nickname the
 * user's earlier one is used; none, or one of another user, gives NICKNAME_REQUIRED.</li>
 * <li>CHECK_NICKNAME "nickname": answers true if another user has it.</li>
 * <li>OPEN_LOBBIES: the visible lobbies whose game hasn't started.</li>
 * <li>AVAILABLE_LESSONS: the lessons of the catalogue below [{lessonID, lessonTitle, cardCount}].</li>
 * <li>OPEN_LOBBY (a lobby with originalLessonId, visible, cardCount): opens a lobby led by the
 * sender, who gets JOIN (the lobby with its id), FILE_CARD_TRANSFER (its cards) and
 * MEDIA_TRANSFER [] (the catalogue has no media).</li>
 * <li>JOIN "lobbyId": the joiner gets JOIN, FILE_CARD_TRANSFER and MEDIA_TRANSFER, the others
 * JOIN with the new player.</li>
 * <li>USER_STATUS (the sender's status): takes its ready flag and tells everyone in the lobby.</li>
 * <li>LEAVE "lobbyId" (or losing the connection): the others get LEAVE "nickname"; when the leader
 * leaves before the start the lobby closes and each other player gets LEAVE with their own
 * nickname.</li>
 * <li>START_GAME (leader only, all ready, at least two players): everyone gets NEXT {index 0,
 * duration 4000 ms}. Each ANSWER {nickname, cardIndex, correct} goes to the others; the first
 * answer of a card starts START_TIMER 10000 ms for everyone. When all have answered or the time
 * is up, everyone gets USER_STATUS with the new scores and rankings and NEXT {next index, 3000}
 * or, after the last card, END_GAME (the lobby with score, totalScore and ranking).</li>
 * </ul>
 * High score: a right answer earns 100 points, the first right answer of a card 150, a wrong one
 * costs 25. The points of a game (not below 0) are added to the user's brainscore (totalScore).
 * <p>
 * Run it with GameServerStub.start(port) (it returns once the port is listened on) and
 * stopServer(), or from the command line: java gameserverstub.GameServerStub [port].
 */
public class GameServerStub extends WebSocketServer {

    public static final int DEFAULT_PORT = 18081;
    static final long COUNTDOWN_MILLIS = 4000;
    static final long PAUSE_MILLIS = 3000;
    static final long ANSWER_MILLIS = 10000;
    /** A card nobody answers ends after this time. */
    static final long ROUND_LIMIT_MILLIS = 60000;
    static final int MIN_PLAYERS = 2;
    static final int MAX_PLAYERS = 6;
    static final int MIN_CARDS = 3;
    static final int POINTS_RIGHT = 100;
    static final int POINTS_FIRST_RIGHT = 150;
    static final int POINTS_WRONG = -25;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GameServerStub-timers");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<Lesson> catalogue = createCatalogue();
    private final Map<String, String> nicknameOfUser = new HashMap<>();
    private final Map<String, Integer> brainscoreOfUser = new HashMap<>();
    private final Map<WebSocket, Player> players = new HashMap<>();
    private final Map<String, Lobby> lobbies = new LinkedHashMap<>();
    private int nextLobbyId = 1001;

    public GameServerStub(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Game server stand-in listening on ws://127.0.0.1:" + port);
    }

    /**
     * Starts a server on the port and returns once it listens.
     */
    public static GameServerStub start(int port) throws InterruptedException {
        GameServerStub server = new GameServerStub(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The game server stand-in did not start on port " + port);
        }
        return server;
    }

    public void stopServer() throws InterruptedException {
        timers.shutdownNow();
        stop(1000);
    }

    // ------------------------------------------------------------------------------------------
    // WebSocketServer

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        players.put(conn, new Player(conn));
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Player player = players.remove(conn);
        if (player != null && player.lobby != null) {
            leave(player);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("Game server stand-in: " + ex);
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        Player player = players.get(conn);
        String subject = null;
        try {
            JsonNode envelope = MAPPER.readTree(text);
            subject = envelope.path("subject").asText();
            JsonNode contentNode = envelope.get("content");
            String content = contentNode == null || contentNode.isNull() ? null : contentNode.asText();
            handle(player, subject, content);
        } catch (Exception e) {
            System.err.println("Game server stand-in: can't handle " + text + ": " + e);
            if (subject != null) {
                sendError(player, subject, "REQUEST_FAILED");
            }
        }
    }

    private void handle(Player player, String subject, String content) throws Exception {
        switch (subject) {
            case "START_SESSION":
                startSession(player, MAPPER.readTree(content));
                return;
            case "CHECK_NICKNAME":
                String nickname = MAPPER.readValue(content, String.class);
                String owner = ownerOf(nickname);
                send(player, "CHECK_NICKNAME", owner != null && !owner.equals(player.userId));
                return;
            case "OPEN_LOBBIES":
                List<Object> open = new ArrayList<>();
                for (Lobby lobby : lobbies.values()) {
                    if (lobby.visible && !lobby.started) {
                        open.add(lobby.toJson());
                    }
                }
                send(player, "OPEN_LOBBIES", open);
                return;
            case "AVAILABLE_LESSONS":
                List<Object> lessons = new ArrayList<>();
                for (Lesson lesson : catalogue) {
                    if (lesson.cards.size() >= MIN_CARDS) {
                        Map<String, Object> json = new LinkedHashMap<>();
                        json.put("lessonID", lesson.id);
                        json.put("lessonTitle", lesson.title);
                        json.put("cardCount", lesson.cards.size());
                        lessons.add(json);
                    }
                }
                send(player, "AVAILABLE_LESSONS", lessons);
                return;
            default:
                break;
        }
        if (player.nickname == null) {
            sendError(player, subject, "NICKNAME_REQUIRED");
            return;
        }
        switch (subject) {
            case "OPEN_LOBBY":
                openLobby(player, MAPPER.readTree(content));
                break;
            case "JOIN":
                join(player, MAPPER.readValue(content, String.class));
                break;
            case "LEAVE":
                if (player.lobby != null) {
                    leave(player);
                }
                break;
            case "USER_STATUS":
                if (player.lobby != null) {
                    Status status = player.lobby.statuses.get(player.nickname);
                    status.ready = MAPPER.readTree(content).path("ready").asBoolean();
                    sendToLobby(player.lobby, "USER_STATUS", status.toJson(), null);
                }
                break;
            case "START_GAME":
                startGame(player);
                break;
            case "ANSWER":
                answer(player, MAPPER.readTree(content));
                break;
            default:
                sendError(player, subject, "REQUEST_FAILED");
                break;
        }
    }

    // ------------------------------------------------------------------------------------------
    // session

    private void startSession(Player player, JsonNode session) {
        String userId = session.path("userId").asText();
        String nickname = session.path("nickname").isTextual() ? session.path("nickname").asText().trim() : "";
        if (nickname.isEmpty()) {
            nickname = nicknameOfUser.get(userId);
        } else {
            String owner = ownerOf(nickname);
            if (owner != null && !owner.equals(userId)) {
                nickname = null;
            }
        }
        if (nickname == null) {
            sendError(player, "START_SESSION", "NICKNAME_REQUIRED");
            return;
        }
        nicknameOfUser.put(userId, nickname);
        player.userId = userId;
        player.nickname = nickname;
        send(player, "START_SESSION", nickname);
    }

    private String ownerOf(String nickname) {
        for (Map.Entry<String, String> entry : nicknameOfUser.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(nickname)) {
                return entry.getKey();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // lobbies

    private void openLobby(Player player, JsonNode draft) {
        Lesson lesson = lessonOf(draft.path("originalLessonId").asLong());
        if (lesson == null || lesson.cards.size() < MIN_CARDS) {
            sendError(player, "OPEN_LOBBY", "REQUEST_FAILED");
            return;
        }
        if (player.lobby != null) {
            leave(player);
        }
        Lobby lobby = new Lobby();
        lobby.id = String.valueOf(nextLobbyId++);
        lobby.name = lesson.title;
        lobby.lessonId = lesson.id;
        lobby.visible = draft.path("visible").asBoolean(true);
        int cardCount = Math.max(MIN_CARDS, Math.min(draft.path("cardCount").asInt(MIN_CARDS), lesson.cards.size()));
        lobby.cards = new ArrayList<>(lesson.cards.subList(0, cardCount));
        lobbies.put(lobby.id, lobby);
        addPlayer(lobby, player, true);
    }

    private void join(Player player, String lobbyId) {
        Lobby lobby = lobbies.get(lobbyId);
        if (lobby == null) {
            sendError(player, "JOIN", "LOBBY_DOES_NOT_EXIST");
        } else if (player.lobby == lobby) {
            sendLobbyContent(player, lobby);
        } else if (lobby.started) {
            sendError(player, "JOIN", "LOBBY_HAS_STARTED");
        } else if (lobby.members.size() >= MAX_PLAYERS) {
            sendError(player, "JOIN", "LOBBY_IS_FULL");
        } else {
            if (player.lobby != null) {
                leave(player);
            }
            addPlayer(lobby, player, false);
        }
    }

    private void addPlayer(Lobby lobby, Player player, boolean leader) {
        Status status = new Status();
        status.nickname = player.nickname;
        status.connected = true;
        status.leader = leader;
        Integer brainscore = brainscoreOfUser.get(player.userId);
        status.totalScore = brainscore != null ? brainscore : 0;
        lobby.statuses.put(player.nickname, status);
        lobby.members.put(player.nickname, player);
        player.lobby = lobby;
        rank(lobby);
        sendToLobby(lobby, "JOIN", lobby.toJson(), player);
        sendLobbyContent(player, lobby);
    }

    private void sendLobbyContent(Player player, Lobby lobby) {
        send(player, "JOIN", lobby.toJson());
        List<Object> cards = new ArrayList<>();
        for (Card card : lobby.cards) {
            cards.add(card.toJson(lobby.lessonId));
        }
        send(player, "FILE_CARD_TRANSFER", cards);
        send(player, "MEDIA_TRANSFER", Collections.emptyList());
    }

    private void leave(Player player) {
        Lobby lobby = player.lobby;
        player.lobby = null;
        Status status = lobby.statuses.remove(player.nickname);
        lobby.members.remove(player.nickname);
        if (lobby.members.isEmpty()) {
            closeLobby(lobby);
        } else if (status.leader && !lobby.started) {
            for (Player other : new ArrayList<>(lobby.members.values())) {
                other.lobby = null;
                send(other, "LEAVE", other.nickname);
            }
            closeLobby(lobby);
        } else {
            sendToLobby(lobby, "LEAVE", player.nickname, null);
            if (lobby.started && allAnswered(lobby)) {
                endRound(lobby, lobby.round);
            }
        }
    }

    private void closeLobby(Lobby lobby) {
        lobby.round++;
        lobbies.remove(lobby.id);
    }

    // ------------------------------------------------------------------------------------------
    // game

    private void startGame(Player player) {
        Lobby lobby = player.lobby;
        if (lobby == null || lobby.started || !lobby.statuses.get(player.nickname).leader
                || lobby.members.size() < MIN_PLAYERS || !allReady(lobby)) {
            sendError(player, "START_GAME", "REQUEST_FAILED");
            return;
        }
        lobby.started = true;
        startRound(lobby, 0, COUNTDOWN_MILLIS);
    }

    private void startRound(final Lobby lobby, int index, long delay) {
        lobby.index = index;
        lobby.firstAnswerGiven = false;
        lobby.firstRightGiven = false;
        for (Status status : lobby.statuses.values()) {
            status.answered = false;
        }
        final int round = ++lobby.round;
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("index", index);
        next.put("duration", delay);
        sendToLobby(lobby, "NEXT", next, null);
        schedule(lobby, round, delay + ROUND_LIMIT_MILLIS);
    }

    private void answer(Player player, JsonNode answer) {
        Lobby lobby = player.lobby;
        if (lobby == null || !lobby.started) {
            return;
        }
        Status status = lobby.statuses.get(player.nickname);
        if (answer.path("cardIndex").asInt(-1) != lobby.index || status.answered) {
            return;
        }
        boolean correct = answer.path("correct").asBoolean();
        status.answered = true;
        if (correct) {
            status.score += lobby.firstRightGiven ? POINTS_RIGHT : POINTS_FIRST_RIGHT;
            lobby.firstRightGiven = true;
        } else {
            status.score += POINTS_WRONG;
        }
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("nickname", player.nickname);
        notice.put("cardIndex", lobby.index);
        notice.put("correct", correct);
        sendToLobby(lobby, "ANSWER", notice, player);

        if (allAnswered(lobby)) {
            endRound(lobby, lobby.round);
        } else if (!lobby.firstAnswerGiven) {
            lobby.firstAnswerGiven = true;
            sendToLobby(lobby, "START_TIMER", ANSWER_MILLIS, null);
            schedule(lobby, lobby.round, ANSWER_MILLIS);
        }
    }

    private void endRound(Lobby lobby, int round) {
        if (round != lobby.round || !lobby.started || !lobbies.containsKey(lobby.id)) {
            return;
        }
        lobby.round++;
        rank(lobby);
        boolean last = lobby.index + 1 >= lobby.cards.size();
        if (last) {
            for (Player member : lobby.members.values()) {
                Status status = lobby.statuses.get(member.nickname);
                status.totalScore = Math.max(0, status.score) + status.totalScore;
                brainscoreOfUser.put(member.userId, status.totalScore);
            }
        }
        for (Status status : lobby.statuses.values()) {
            status.answered = false;
            sendToLobby(lobby, "USER_STATUS", status.toJson(), null);
        }
        if (last) {
            sendToLobby(lobby, "END_GAME", lobby.toJson(), null);
            for (Player member : lobby.members.values()) {
                member.lobby = null;
            }
            closeLobby(lobby);
        } else {
            startRound(lobby, lobby.index + 1, PAUSE_MILLIS);
        }
    }

    private void schedule(final Lobby lobby, final int round, long delayMillis) {
        timers.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (GameServerStub.this) {
                    endRound(lobby, round);
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    private static boolean allAnswered(Lobby lobby) {
        for (Status status : lobby.statuses.values()) {
            if (!status.answered) {
                return false;
            }
        }
        return true;
    }

    private static boolean allReady(Lobby lobby) {
        for (Status status : lobby.statuses.values()) {
            if (!status.ready) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places by score, highest first; equal scores share a place (100, 50, 50, 20 → 1, 2, 2, 3).
     */
    private static void rank(Lobby lobby) {
        List<Integer> scores = new ArrayList<>();
        for (Status status : lobby.statuses.values()) {
            if (!scores.contains(status.score)) {
                scores.add(status.score);
            }
        }
        Collections.sort(scores, Collections.<Integer>reverseOrder());
        for (Status status : lobby.statuses.values()) {
            status.ranking = scores.indexOf(status.score) + 1;
        }
    }

    private Lesson lessonOf(long id) {
        for (Lesson lesson : catalogue) {
            if (lesson.id == id) {
                return lesson;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // sending

    private void sendToLobby(Lobby lobby, String subject, Object payload, Player except) {
        for (Player member : lobby.members.values()) {
            if (member != except) {
                send(member, subject, payload);
            }
        }
    }

    private void send(Player player, String subject, Object payload) {
        sendEnvelope(player, subject, payload, null);
    }

    private void sendError(Player player, String subject, String error) {
        sendEnvelope(player, subject, null, error);
    }

    /** A refusal (error set) goes without content. */
    private void sendEnvelope(Player player, String subject, Object payload, String error) {
        try {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("subject", subject);
            envelope.put("content", error == null ? MAPPER.writeValueAsString(payload) : null);
            envelope.put("error", error);
            if (player.connection.isOpen()) {
                player.connection.send(MAPPER.writeValueAsString(envelope));
            }
        } catch (Exception e) {
            System.err.println("Game server stand-in: can't send " + subject + ": " + e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // catalogue

    private static List<Lesson> createCatalogue() {
        List<Lesson> lessons = new ArrayList<>();
        lessons.add(new Lesson(501, "European capitals", 5001,
                new String[][]{
                        {"What is the capital of France?", "Paris", "Lyon", "Marseille", "Nice"},
                        {"What is the capital of Italy?", "Rome", "Milan", "Naples", "Turin"},
                        {"What is the capital of Spain?", "Madrid", "Barcelona", "Seville", "Valencia"},
                        {"What is the capital of Portugal?", "Lisbon", "Porto", "Braga", "Faro"},
                        {"What is the capital of Austria?", "Vienna", "Graz", "Salzburg", "Linz"},
                        {"What is the capital of Norway?", "Oslo", "Bergen", "Trondheim", "Stavanger"}
                }));
        lessons.add(new Lesson(502, "Times tables", 5101,
                new String[][]{
                        {"6 × 7 = ?", "42", "36", "48", "49"},
                        {"8 × 8 = ?", "64", "56", "72", "66"},
                        {"9 × 4 = ?", "36", "32", "38", "45"},
                        {"7 × 12 = ?", "84", "72", "96", "82"},
                        {"11 × 11 = ?", "121", "111", "122", "112"}
                }));
        lessons.add(new Lesson(503, "Planets", 5201,
                new String[][]{
                        {"Which planet is closest to the sun?", "Mercury", "Venus", "Mars"},
                        {"Which planet is the largest?", "Jupiter", "Saturn", "Neptune"},
                        {"Which planet is called the red planet?", "Mars", "Venus", "Jupiter"},
                        {"Which planet has the most famous rings?", "Saturn", "Uranus", "Mercury"}
                }));
        return lessons;
    }

    /** A lesson of the catalogue. */
    private static class Lesson {
        final long id;
        final String title;
        final List<Card> cards = new ArrayList<>();

        /**
         * Each row is a question, its right answer and the wrong ones; card ids count up from
         * firstCardId.
         */
        Lesson(long id, String title, long firstCardId, String[][] rows) {
            this.id = id;
            this.title = title;
            for (int i = 0; i < rows.length; i++) {
                cards.add(new Card(firstCardId + i, i, rows[i][0], Arrays.copyOfRange(rows[i], 1, rows[i].length)));
            }
        }
    }

    /** A multiple choice card; the first choice is the right one. */
    private static class Card {
        final long cloudId;
        final int order;
        final String question;
        final String[] choices;

        Card(long cloudId, int order, String question, String[] choices) {
            this.cloudId = cloudId;
            this.order = order;
            this.question = question;
            this.choices = choices;
        }

        Map<String, Object> toJson(long lessonId) {
            List<Object> choiceList = new ArrayList<>();
            for (int i = 0; i < choices.length; i++) {
                Map<String, Object> choice = new LinkedHashMap<>();
                choice.put("choiceId", cloudId * 10 + i);
                choice.put("answer", choices[i]);
                choice.put("right", i == 0);
                choiceList.add(choice);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("cloudId", cloudId);
            json.put("lessonCloudId", lessonId);
            json.put("orderId", order);
            json.put("question", question);
            json.put("choices", choiceList);
            return json;
        }
    }

    /** A connection and the player on it, once the session has started. */
    private static class Player {
        final WebSocket connection;
        String userId;
        String nickname;
        Lobby lobby;

        Player(WebSocket connection) {
            this.connection = connection;
        }
    }

    /** A player's state in a lobby. */
    private static class Status {
        String nickname;
        boolean connected;
        boolean ready;
        boolean leader;
        boolean answered;
        int score;
        int totalScore;
        int ranking;

        Map<String, Object> toJson() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("connected", connected);
            json.put("ready", ready);
            json.put("leader", leader);
            json.put("score", score);
            json.put("totalScore", totalScore);
            json.put("answered", answered);
            json.put("nickname", nickname);
            json.put("ranking", ranking);
            return json;
        }
    }

    private static class Lobby {
        String id;
        String name;
        long lessonId;
        boolean visible;
        List<Card> cards;
        final Map<String, Status> statuses = new LinkedHashMap<>();
        final Map<String, Player> members = new LinkedHashMap<>();
        boolean started;
        int index;
        /** Counts rounds, so a timer of an ended round does nothing. */
        int round;
        boolean firstAnswerGiven;
        boolean firstRightGiven;

        Map<String, Object> toJson() {
            Map<String, Object> statusJson = new LinkedHashMap<>();
            for (Status status : statuses.values()) {
                statusJson.put(status.nickname, status.toJson());
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("lobbyName", name);
            json.put("originalLessonId", lessonId);
            json.put("mode", "HIGH_SCORE");
            json.put("visible", visible);
            json.put("cardCount", cards.size());
            json.put("nicknameToStatus", statusJson);
            return json;
        }
    }
}
