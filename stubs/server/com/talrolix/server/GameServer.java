/*
 * Stand-in for the game's server, which can't be had here: one in-process HTTP server on a free port
 * of 127.0.0.1 (OkHttp's MockWebServer, which serves HTTP and WebSocket on the same port). It answers
 * the endpoints of IMissionService under /gameflaskapi/api/v1 with JSON built from the request and
 * from its state in memory (players known by the bearer access token, their missions and referral
 * codes, device UUIDs, game and event messages, the channel products),
 * serves a tiny HTML page for the SDK's web pages, the chat's uploaded files and a small PNG for
 * other /staticFile pictures, and
 * refuses every purchase verification, as for a purchase nobody paid. Point the SDK at it with the
 * system property talrolix.host set to the address start() returns. Chat: ChatServer, hooked in
 * through addWebSocket and addRoute.
 */
package com.talrolix.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Each request goes through the synchronized dispatch, which records it and then tries these in
 * order: registered WebSocket paths, added routes, non-API paths (chat uploads, the PNG, a
 * generated HTML page), the endpoints open without a token, and finally those needing a bearer
 * token, which answer 401 when it is absent. The first time a token is seen, a Player is created
 * with a referral code counting up from TLX1001. A mission moves from status 0 to 1 through the
 * completion endpoint for its type, or for referral milestones through the inviter's count, and
 * from 1 to 2 when its reward is claimed.
 */
public final class GameServer {

    /** Answers one HTTP request; registered for a path with addRoute. */
    public interface Route {
        MockResponse answer(RecordedRequest request);
    }

    private static final String API = "/gameflaskapi/api/v1";
    private static final Gson GSON = new Gson();
    /** A 48x48 solid green PNG, the picture served for every /staticFile/....png path. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OMQ0AAAgDsCniwB/ecUE4mlRAU9OvREhI"
                    + "SEhISEhISEhISEhISEhISEhISEhISEjozgIfzMVqTKEO8QAAAABJRU5ErkJggg==");
    /** The referral mission's milestones: invited players needed for each of its five options. */
    private static final int[] REFERRAL_TARGETS = {5, 10, 15, 20, 25};
    private static final String[] PRODUCT_CODES = {"coin_60", "coin_300", "coin_980"};

    private static MockWebServer server;
    private static String baseUrl;
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static final List<String> deviceUuids = new ArrayList<>();
    private static final List<Map<String, Object>> gameMessages = new ArrayList<>();
    private static final List<Map<String, Object>> eventMessages = new ArrayList<>();
    private static final List<RecordedRequest> received = new ArrayList<>();
    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, WebSocketListener> webSockets = new HashMap<>();

    private GameServer() {
    }

    /** Starts the server with fresh state and returns its address, "http://127.0.0.1:PORT". */
    public static synchronized String start() throws IOException {
        stop();
        players.clear();
        deviceUuids.clear();
        received.clear();
        gameMessages.clear();
        gameMessages.add(message("1", "Welcome", "Welcome to the mahjong hall."));
        gameMessages.add(message("2", "Maintenance", "The server is serviced on Monday at 02:00."));
        eventMessages.clear();
        eventMessages.add(message("1", null, "Double coins this weekend!"));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return GameServer.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        baseUrl = "http://127.0.0.1:" + server.getPort();
        ChatServer.install(baseUrl);
        return baseUrl;
    }

    public static void stop() throws IOException {
        MockWebServer running;
        synchronized (GameServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.shutdown();
        }
    }

    /**
     * Hook for the chat: a WebSocket path (e.g. /customerserviceapi/ws) whose upgrade requests the
     * listener takes over.
     */
    public static synchronized void addWebSocket(String path, WebSocketListener listener) {
        webSockets.put(path, listener);
    }

    /** Hook for further HTTP endpoints (e.g. the chat's upload); checked before the built-in ones. */
    public static synchronized void addRoute(String path, Route route) {
        routes.put(path, route);
    }

    /** The state of the player with this access token, made on first sight. */
    public static synchronized Player player(String accessToken) {
        Player player = players.get(accessToken);
        if (player == null) {
            player = new Player("TLX" + (1001 + players.size()));
            players.put(accessToken, player);
        }
        return player;
    }

    /** The last request received on this path (without query), or null. */
    public static synchronized RecordedRequest lastRequest(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).getRequestUrl().encodedPath().equals(path)) {
                return received.get(i);
            }
        }
        return null;
    }

    public static synchronized List<String> deviceUuids() {
        return new ArrayList<>(deviceUuids);
    }

    private static synchronized MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        WebSocketListener socket = webSockets.get(path);
        if (socket != null) {
            return new MockResponse().withWebSocketUpgrade(socket);
        }
        Route route = routes.get(path);
        if (route != null) {
            return route.answer(request);
        }
        if (!path.startsWith(API + "/")) {
            MockResponse uploaded = ChatServer.file(path);
            if (uploaded != null) {
                return uploaded;
            }
            if (path.startsWith("/staticFile/") && path.endsWith(".png")) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PICTURE));
            }
            // Every other path is one of the SDK's web pages (/userinfoinspect_wv, /pay_wv, ...).
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                            + "</title></head><body><h1>" + path + "</h1></body></html>");
        }
        String endpoint = path.substring(API.length() + 1);
        JsonObject body = readBody(request);
        switch (endpoint) {
            case "Tool/GetDeviceUuid": {
                String uuid = UUID.randomUUID().toString();
                deviceUuids.add(uuid);
                return ok(map("uuid", uuid));
            }
            case "AppLog/ReportLog":
            case "AppLog/ReportFrontEndLog":
            case "Account/ReportFirebaseToken":
                return ok(null);
            case "payment/channelProductId":
                return ok(map("list", products(intQuery(url, "gameId"), intQuery(url, "gameChannelId"))));
            case "gameMessage/gameMessageList":
                return ok(map("list", gameMessages));
            case "EventMessage/ListEventMessage":
                return ok(map("list", eventMessages));
            default:
                break;
        }
        // The rest belong to a signed-in player.
        String token = accessToken(request);
        if (token == null) {
            return json(401, reply(-2, "access token invalid", null));
        }
        Player player = player(token);
        switch (endpoint) {
            case "mission/missions":
                return missions(player, url);
            case "mission": {
                Mission mission = player.find(intQuery(url, "missionId"), -1);
                if (mission == null) {
                    return fail("mission not found");
                }
                return ok(map("missionId", mission.missionId, "title", mission.title, "description", mission.description));
            }
            case "MissionInAppPromo/inAppPromoConfigs": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Mission mission : player.missions) {
                    if (mission.missionInAppPromoConfigId != 0) {
                        list.add(map("missionInAppPromoConfigId", mission.missionInAppPromoConfigId,
                                "missionId", mission.missionId, "packageId", mission.downloadPackageId));
                    }
                }
                return ok(map("list", list));
            }
            case "missionLikeFollow":
                return complete(player, body, 2);
            case "missionShare":
                return complete(player, body, 6);
            case "MissionInAppPromo/downloadInAppPromo":
                return complete(player, body, 5);
            case "missionUpdateBonus/updateVersion":
                return complete(player, body, 3);
            case "missionRating":
                return complete(player, body, 1);
            case "mission/receivedReward": {
                Mission mission = player.find(getInt(body, "missionId"), getInt(body, "missionOptionId"));
                if (mission == null) {
                    return fail("mission not found");
                }
                if (mission.missionStatus != 1) {
                    return fail(mission.missionStatus == 2 ? "reward already received" : "mission not completed");
                }
                mission.missionStatus = 2;
                return ok(mission.status());
            }
            case "missionReferral":
                return referral(player, body);
            case "account/management":
                return ok(map("isGuest", player.guest));
            case "tool/verifyAppInfo":
                return ok(null);
            case "payment/VerifyGooglePlayIAP":
            case "payment/verifyHuaWeiIap":
                return fail("order not paid");
            default:
                return json(404, reply(0, "not found", null));
        }
    }

    /** One page of the player's missions; a download mission is listed only when its config id was sent. */
    private static MockResponse missions(Player player, HttpUrl url) {
        List<String> configIds = url.queryParameterValues("missionInAppPromoConfigIdList");
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Mission mission : player.missions) {
            if (mission.missionInAppPromoConfigId == 0 || configIds.contains(String.valueOf(mission.missionInAppPromoConfigId))) {
                shown.add(mission.item(player.referralCount));
            }
        }
        int pageIndex = Math.max(1, intQuery(url, "pageIndex"));
        int pageSize = Math.max(1, intQuery(url, "pageSize"));
        int from = Math.min(shown.size(), (pageIndex - 1) * pageSize);
        List<Map<String, Object>> page = shown.subList(from, Math.min(shown.size(), from + pageSize));
        StringBuilder targets = new StringBuilder();
        for (int target : REFERRAL_TARGETS) {
            targets.append(targets.length() == 0 ? "" : ",").append(target);
        }
        Map<String, Object> userReferral = map("switchStatus", 0,
                "content", "Invite friends with your code and earn a reward at each milestone.",
                "userReferralCode", player.referralCode, "leaderReferralCode", player.leaderReferralCode,
                "missionId", Player.REFERRAL_MISSION, "referralCount", player.referralCount,
                "missionTargetNumber", targets.toString());
        return ok(map("list", page, "userReferral", userReferral));
    }

    /** Marks a not yet done mission of the given type as done, so that its reward can be claimed. */
    private static MockResponse complete(Player player, JsonObject body, int missionType) {
        int optionId = body.has("missionOptionId") ? getInt(body, "missionOptionId") : -1;
        Mission mission = player.find(getInt(body, "missionId"), optionId);
        if (mission == null || mission.missionType != missionType) {
            return fail("mission not found");
        }
        if (mission.missionStatus != 0) {
            return fail("mission already completed");
        }
        mission.missionStatus = 1;
        mission.completedCount = mission.targetNumber;
        return ok(mission.status());
    }

    /** Records the inviter's code once; the inviter's referral count grows and unlocks its milestones. */
    private static MockResponse referral(Player player, JsonObject body) {
        String code = body.has("referralCode") && !body.get("referralCode").isJsonNull()
                ? body.get("referralCode").getAsString() : "";
        if (player.leaderReferralCode != null) {
            return fail("referral code already submitted");
        }
        Player leader = null;
        for (Player other : players.values()) {
            if (other != player && other.referralCode.equalsIgnoreCase(code.trim())) {
                leader = other;
            }
        }
        if (leader == null) {
            return fail("referral code not found");
        }
        player.leaderReferralCode = leader.referralCode;
        leader.referralCount++;
        for (Mission mission : leader.missions) {
            if (mission.missionType == 4 && mission.missionStatus == 0 && leader.referralCount >= mission.targetNumber) {
                mission.missionStatus = 1;
            }
        }
        return ok(map("referralCode", leader.referralCode));
    }

    private static List<Map<String, Object>> products(int gameId, int gameChannelId) {
        List<Map<String, Object>> list = new ArrayList<>();
        String prefix = gameChannelId == 2 ? "gp." : gameChannelId == 4 ? "hw." : null;
        for (int i = 0; prefix != null && i < PRODUCT_CODES.length; i++) {
            list.add(map("channelProductId", prefix + gameId + "." + PRODUCT_CODES[i], "productCode", PRODUCT_CODES[i]));
        }
        return list;
    }

    private static String accessToken(RecordedRequest request) {
        String authorization = request.getHeader("Authorization");
        if (authorization == null) {
            return null;
        }
        String token = authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        return token.isEmpty() ? null : token;
    }

    private static JsonObject readBody(RecordedRequest request) {
        String text = request.getBody().clone().readUtf8();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException notJsonObject) {
            return new JsonObject();
        }
    }

    private static int getInt(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsInt() : 0;
    }

    private static int intQuery(HttpUrl url, String name) {
        try {
            return Integer.parseInt(url.queryParameter(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> message(String id, String title, String content) {
        Map<String, Object> message = map("id", id, "content", content);
        if (title != null) {
            message.put("title", title);
        }
        return message;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> reply(int code, String message, Object result) {
        Map<String, Object> reply = map("code", code, "message", message);
        if (result != null) {
            reply.put("result", result);
        }
        return reply;
    }

    private static MockResponse ok(Object result) {
        return json(200, reply(1, "success", result));
    }

    private static MockResponse fail(String message) {
        return json(200, reply(0, message, null));
    }

    private static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    /** One player: the missions, referral code and guest flag the server keeps for an access token. */
    public static final class Player {
        static final int REFERRAL_MISSION = 104;

        public final String referralCode;
        public String leaderReferralCode;
        public int referralCount;
        public boolean guest;
        final List<Mission> missions = new ArrayList<>();

        Player(String referralCode) {
            this.referralCode = referralCode;
            // One entry per mission option: the rating mission first, the five referral milestones last.
            missions.add(new Mission(101, 1011, 1, 1, "Rate the game", "Give the game a score and a comment.", 0, null));
            missions.add(new Mission(102, 1021, 2, 1, "Follow our fan page", "Follow the fan page to stay up to date.", 0, null));
            missions.add(new Mission(103, 1031, 3, 1, "Update the game", "Update to the newest version.", 0, "com.talrolix.mahjongtycoontw.app"));
            missions.add(new Mission(105, 1051, 5, 1, "Try a new game", "Download our new game.", 501, "com.talrolix.sample.promo"));
            missions.add(new Mission(106, 1061, 6, 1, "Share the game", "Share a picture of the game.", 0, null));
            for (int i = 0; i < REFERRAL_TARGETS.length; i++) {
                missions.add(new Mission(REFERRAL_MISSION, 1041 + i, 4, REFERRAL_TARGETS[i], "Invite " + REFERRAL_TARGETS[i] + " friends",
                        "Friends who enter your referral code count here.", 0, null));
            }
        }

        /** The mission with this id and option id; an option id of -1 takes the mission's first option. */
        Mission find(int missionId, int missionOptionId) {
            for (Mission mission : missions) {
                if (mission.missionId == missionId && (missionOptionId == -1 || mission.missionOptionId == missionOptionId)) {
                    return mission;
                }
            }
            return null;
        }
    }

    private static final class Mission {
        final int missionId;
        final int missionOptionId;
        final int missionType;
        final int targetNumber;
        final String title;
        final String description;
        final int missionInAppPromoConfigId;
        final String downloadPackageId;
        int missionStatus;
        int completedCount;

        Mission(int missionId, int missionOptionId, int missionType, int targetNumber, String title, String description,
                int missionInAppPromoConfigId, String downloadPackageId) {
            this.missionId = missionId;
            this.missionOptionId = missionOptionId;
            this.missionType = missionType;
            this.targetNumber = targetNumber;
            this.title = title;
            this.description = description;
            this.missionInAppPromoConfigId = missionInAppPromoConfigId;
            this.downloadPackageId = downloadPackageId;
        }

        Map<String, Object> item(int referralCount) {
            int done = missionType == 4 ? Math.min(referralCount, targetNumber) : completedCount;
            Map<String, Object> item = map("missionId", missionId, "missionOptionId", missionOptionId,
                    "missionType", missionType, "missionStatus", missionStatus, "title", title,
                    "description", description, "content", description,
                    "icon", baseUrl + "/staticFile/game/mission" + missionType + ".png",
                    "completedCount", done, "targetNumber", targetNumber);
            if (missionType == 2) {
                item.put("followUrl", baseUrl + "/fanpage");
            }
            if (downloadPackageId != null) {
                item.put("downloadPackageId", downloadPackageId);
            }
            return item;
        }

        Map<String, Object> status() {
            return map("missionId", missionId, "missionOptionId", missionOptionId, "missionStatus", missionStatus);
        }
    }
}
