/*
 * Chat part of the game-server stand-in (the customer-service server can't be had here). It takes
 * the WebSocket at /customerserviceapi/ws and the upload endpoint /customerserviceapi/upload of
 * GameServer's port and answers the chat's JSON commands from its state in memory: login (1),
 * history (2), send file (3, hands out an upload URL), send message (4), search (6), online
 * users (7), status update (9) and heartbeat (11). It keeps each uploaded file and serves it, with
 * the type its name gives, at the URL that it returned (through GameServer). agentSays plays the
 * customer-service agent: it stores the agent's message and pushes it to the user (command 5).
 * Users are known by their access token.
 */
package com.talrolix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Keeps all chat state in static fields guarded by the ChatServer class lock: install resets it,
 * the WebSocket listener and the upload route change it, and the public static methods read or
 * drive it. A socket is registered unbound when it opens and stays so until a login (1) binds it
 * to the ChatUser of an access token; every later command except heartbeat needs that binding.
 * Send file (3) hands out a token that the upload route later consumes, and the FileRecord it
 * creates is then named by its 1-based id in a send message (4). Sends to sockets happen only
 * after the lock is released.
 */
public final class ChatServer {
    public static final String SOCKET_PATH = "/customerserviceapi/ws";
    public static final String UPLOAD_PATH = "/customerserviceapi/upload";
    public static final String AGENT_NAME = "Agent Mei";
    private static final String[] GREETINGS = {
            "您好，請問有什麼可以幫您？", "您好，请问有什么可以帮您？", "Hello, how can we help you?"};

    /**
     * file() matches a request by rebuilding baseUrl + path and comparing it with each record's
     * URL, so the URLs handed out and the lookup must both be built from this one value.
     */
    private static String baseUrl;
    /**
     * Keyed by access token; its size numbers new users, so the first token seen gets user id
     * 10001, the second 10002.
     */
    private static final Map<String, ChatUser> users = new LinkedHashMap<>();
    /**
     * Every open socket, with a null value until login binds it; several sockets may map to the
     * same user, and a later login rebinds a socket.
     */
    private static final Map<WebSocket, ChatUser> sockets = new HashMap<>();
    /** Upload tokens handed out by send file, waiting for their file. */
    private static final Map<String, ChatUser> uploadTokens = new HashMap<>();
    /**
     * A record's id is its position here plus one, which is how send message (4) finds the file by
     * messageFileId.
     */
    private static final List<FileRecord> files = new ArrayList<>();

    private ChatServer() {
    }

    /** Called by GameServer.start: fresh state, and the socket and upload paths hooked in. */
    static synchronized void install(String serverUrl) {
        baseUrl = serverUrl;
        // After this, a socket left open from an earlier run has no binding, so its next command
        // other than heartbeat gets "not logged in" until it logs in again.
        users.clear();
        sockets.clear();
        uploadTokens.clear();
        files.clear();
        GameServer.addWebSocket(SOCKET_PATH, LISTENER);
        GameServer.addRoute(UPLOAD_PATH, new GameServer.Route() {
            @Override
            public MockResponse answer(RecordedRequest request) {
                return upload(request);
            }
        });
    }

    /** The agent writes to the user with this access token; an open socket gets it at once. */
    public static void agentSays(String accessToken, String text) {
        List<WebSocket> targets;
        String push;
        synchronized (ChatServer.class) {
            ChatUser user = user(accessToken);
            // Role 1 with type 1 makes this an agent text message, sent under AGENT_NAME and
            // unread until a status update (9).
            Message message = user.add(1, 1, text, null);
            JsonObject result = item(message);
            // The push carries command 5 and a null request id, because it answers no request from
            // the client.
            push = reply(5, null, result).toString();
            // The message is stored even when no socket is open, so a later history (2) still
            // returns it.
            targets = user.openSockets();
        }
        for (WebSocket socket : targets) {
            socket.send(push);
        }
    }

    /** The stored messages of a user, oldest first. */
    public static synchronized List<Message> messages(String accessToken) {
        // The list is new, but its Message objects are shared, so their read flag can still change
        // after this returns.
        return new ArrayList<>(user(accessToken).messages);
    }

    /** The uploaded files, in order of arrival. */
    public static synchronized List<FileRecord> files() {
        return new ArrayList<>(files);
    }

    /** The uploaded file at this path with its type, or null when no upload has that URL. */
    static synchronized MockResponse file(String path) {
        for (FileRecord record : files) {
            if (record.url.equals(baseUrl + path)) {
                // The bytes are written to the body unchanged, with the type guessed when the file
                // was uploaded.
                return new MockResponse().setHeader("Content-Type", record.type).setBody(new Buffer().write(record.data));
            }
        }
        return null;
    }

    /** The server closes every open socket of the user, as when the connection is dropped. */
    public static void dropSockets(String accessToken) {
        List<WebSocket> targets;
        synchronized (ChatServer.class) {
            // The sockets stay registered until the listener's closing, closed or failure callback
            // removes them, so openSockets may still count them right after this call.
            targets = user(accessToken).openSockets();
        }
        for (WebSocket socket : targets) {
            socket.close(1001, "connection dropped");
        }
    }

    /** Number of heartbeats (11) taken on the sockets signed in with this access token. */
    public static synchronized int heartbeats(String accessToken) {
        // Heartbeats are counted per user, summed over all sockets; one sent on a socket that
        // never logged in is answered but not counted.
        return user(accessToken).heartbeats;
    }

    /** Number of open sockets signed in with this access token. */
    public static synchronized int openSockets(String accessToken) {
        return user(accessToken).openSockets().size();
    }

    private static final WebSocketListener LISTENER = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (ChatServer.class) {
                // A null value marks a socket that is open but not logged in; openSockets and
                // online users (7) skip it.
                sockets.put(webSocket, null);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            String answer;
            synchronized (ChatServer.class) {
                // command reads and changes the shared maps, so it runs under the lock; the answer
                // is sent after release, and a null answer (text that isn't a JSON object) sends
                // nothing.
                answer = command(webSocket, text);
            }
            if (answer != null) {
                webSocket.send(answer);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the peer's close with 1000 completes the close handshake; closed can then
            // run again from onClosed, which is harmless because removing an absent key does
            // nothing.
            webSocket.close(1000, null);
            closed(webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            closed(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed(webSocket);
        }
    };

    private static synchronized void closed(WebSocket webSocket) {
        sockets.remove(webSocket);
    }

    private static String command(WebSocket socket, String text) {
        JsonObject request;
        try {
            // Malformed JSON and JSON that is not an object, such as an array, both throw a
            // runtime exception here and are dropped without an answer.
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return null;
        }
        // A missing or non-numeric commandType reads as 0, which then fails as "not logged in" or,
        // after login, as "unknown command".
        int commandType = integer(request, "commandType");
        String requestId = string(request, "clientRequestId");
        // Heartbeat is answered even on an unbound socket, with only CommandType 11: no request id
        // and no Code.
        if (commandType == 11) {
            if (sockets.get(socket) != null) {
                sockets.get(socket).heartbeats++;
            }
            JsonObject beat = new JsonObject();
            beat.addProperty("CommandType", 11);
            return beat.toString();
        }
        if (commandType == 1) {
            String token = string(request, "accessToken");
            if (token == null || token.isEmpty()) {
                // The socket is left as it was, so an earlier login on it still holds.
                return error(1, requestId, "access token invalid");
            }
            ChatUser user = user(token);
            sockets.put(socket, user);
            int language = integer(request, "languageType");
            JsonObject result = new JsonObject();
            // languageType 0 to 2 selects a greeting; a missing or out-of-range value, for example
            // 5, falls back to index 0.
            result.addProperty("HelloMessage", GREETINGS[language >= 0 && language < GREETINGS.length ? language : 0]);
            result.addProperty("AvatarUrl", baseUrl + "/staticFile/chat/user" + user.userId + ".png");
            result.addProperty("HeartbeatIntervalSecond", 10);
            result.addProperty("CustomerServiceName", AGENT_NAME);
            return reply(1, requestId, result).toString();
        }
        ChatUser user = sockets.get(socket);
        if (user == null) {
            return error(commandType, requestId, "not logged in");
        }
        switch (commandType) {
            case 2:
                // Missing fields read as 0, and count 0 gives an empty list. With messages 1 to 5:
                // startIndex 4, count 2, direction 0 gives [3, 2]; startIndex 2, count 2,
                // direction 1 gives [4, 3].
                return reply(2, requestId, list(user.history(integer(request, "startIndex"),
                        integer(request, "count"), integer(request, "direction")))).toString();
            case 3: {
                // One new token per request. It stays pending until an upload consumes it; several
                // may wait at once.
                String token = UUID.randomUUID().toString();
                uploadTokens.put(token, user);
                JsonObject result = new JsonObject();
                result.addProperty("Token", token);
                result.addProperty("UploadUrl", baseUrl + UPLOAD_PATH + "?token=" + token);
                JsonObject answer = reply(3, requestId, result);
                // MessageType is echoed at the top level of the answer, beside Result rather than
                // inside it.
                answer.addProperty("MessageType", integer(request, "messageType"));
                return answer.toString();
            }
            case 4: {
                int messageType = integer(request, "messageType");
                Message message;
                // Only type 1 is text; any other messageType is stored as a file message with that
                // type.
                if (messageType == 1) {
                    message = user.add(2, 1, string(request, "messageText"), null);
                } else {
                    int fileId = integer(request, "messageFileId");
                    // fileId is 1-based across every upload of this run, so a missing value (0) or
                    // one past the count fails.
                    if (fileId < 1 || fileId > files.size()) {
                        return error(4, requestId, "file not found");
                    }
                    message = user.add(2, messageType, null, files.get(fileId - 1).url);
                }
                JsonObject result = new JsonObject();
                // The new index equals the user's message count after the add, for example 6 when
                // five messages were stored.
                result.addProperty("Index", message.index);
                JsonObject answer = reply(4, requestId, result);
                answer.addProperty("MessageType", messageType);
                return answer.toString();
            }
            case 6: {
                String searchText = string(request, "searchText");
                int pageIndex = Math.max(1, integer(request, "pageIndex"));
                int pageSize = Math.max(1, integer(request, "pageSize"));
                List<Message> found = new ArrayList<>();
                // Matching walks newest first and ignores case. File messages have no text and
                // never match, a null searchText matches nothing, and an empty one matches every
                // text message.
                for (int i = user.messages.size() - 1; i >= 0; i--) {
                    Message message = user.messages.get(i);
                    if (searchText != null && message.text != null
                            && message.text.toLowerCase(Locale.ROOT).contains(searchText.toLowerCase(Locale.ROOT))) {
                        found.add(message);
                    }
                }
                // With 7 matches, pageIndex 2 and pageSize 3, from is 3 and the page holds matches
                // 4 to 6; a page past the end gives from = size and an empty list.
                int from = Math.min(found.size(), (pageIndex - 1) * pageSize);
                return reply(6, requestId, list(found.subList(from, Math.min(found.size(), from + pageSize)))).toString();
            }
            case 7: {
                List<ChatUser> online = new ArrayList<>();
                // Users are deduplicated because one user may hold several sockets; their order
                // follows the HashMap's iteration order.
                for (ChatUser other : sockets.values()) {
                    if (other != null && !online.contains(other)) {
                        online.add(other);
                    }
                }
                int pageIndex = Math.max(1, integer(request, "pageIndex"));
                int pageSize = Math.max(1, integer(request, "pageSize"));
                JsonArray array = new JsonArray();
                for (int i = (pageIndex - 1) * pageSize; i < Math.min(online.size(), pageIndex * pageSize); i++) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("UserId", online.get(i).userId);
                    entry.addProperty("UserName", online.get(i).name);
                    array.add(entry);
                }
                JsonObject result = new JsonObject();
                result.add("List", array);
                return reply(7, requestId, result).toString();
            }
            case 9: {
                int marked = 0;
                for (Message message : user.messages) {
                    // Only agent messages are marked, so a second update in a row answers Count 0.
                    if (message.role == 1 && !message.read) {
                        message.read = true;
                        marked++;
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("Count", marked);
                return reply(9, requestId, result).toString();
            }
            default:
                return error(commandType, requestId, "unknown command");
        }
    }

    /** Takes the multipart file of a send-file request; the answer names the new file record. */
    private static synchronized MockResponse upload(RecordedRequest request) {
        String token = request.getRequestUrl().queryParameter("token");
        String requestId = request.getRequestUrl().queryParameter("clientRequestId");
        // The token is removed before any other check, so an upload that then fails for having no
        // file still uses it up, and a retry needs a new send file.
        ChatUser user = token == null ? null : uploadTokens.remove(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("clientRequestId", requestId);
        String contentType = request.getHeader("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (user == null || boundaryAt < 0) {
            // Upload answers use lowercase keys (code, message, result), unlike the capitalized
            // keys of socket replies.
            answer.addProperty("code", 0);
            answer.addProperty("message", user == null ? "upload token invalid" : "no file");
            return json(answer);
        }
        // Delimiter lines in a multipart body are "--" followed by the boundary value from the
        // header.
        String boundary = "--" + contentType.substring(boundaryAt + 9).trim();
        // ISO-8859-1 maps each byte to one char and back, so string indexes match byte offsets and
        // binary data survives the round trip; clone() reads the body without consuming the
        // request's buffer.
        String body = new String(request.getBody().clone().readByteArray(), StandardCharsets.ISO_8859_1);
        int partStart = body.indexOf("filename=\"");
        // Only the first part that has a filename is taken: its data runs from after the blank
        // line to the CRLF before the next delimiter.
        int dataStart = body.indexOf("\r\n\r\n", partStart);
        int dataEnd = body.indexOf("\r\n" + boundary, dataStart);
        if (partStart < 0 || dataStart < 0 || dataEnd < 0) {
            answer.addProperty("code", 0);
            answer.addProperty("message", "no file");
            return json(answer);
        }
        String name = body.substring(partStart + 10, body.indexOf('"', partStart + 10));
        // For example "a.png" gives image/png; a name with no known type is served as
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(name);
        // The id and the URL share one number: a third upload named "cat.jpg" gets id 3 and
        // baseUrl + "/staticFile/chat/file3.jpg".
        FileRecord record = new FileRecord(files.size() + 1, name,
                body.substring(dataStart + 4, dataEnd).getBytes(StandardCharsets.ISO_8859_1),
                type == null ? "application/octet-stream" : type,
                baseUrl + "/staticFile/chat/file" + (files.size() + 1) + extension(name));
        files.add(record);
        answer.addProperty("code", 1);
        JsonObject result = new JsonObject();
        result.addProperty("fileRecordId", record.id);
        answer.add("result", result);
        return json(answer);
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        // The extension keeps its dot and is taken after the last dot only: "x.tar.gz" gives
        // ".gz", and "notes" gives "".
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * Any entry point creates the user on first sight, including agentSays and the counting
     * methods, so even a query takes the next user id.
     */
    private static ChatUser user(String accessToken) {
        ChatUser user = users.get(accessToken);
        if (user == null) {
            user = new ChatUser(10001 + users.size());
            users.put(accessToken, user);
        }
        return user;
    }

    private static JsonObject list(List<Message> messages) {
        JsonArray array = new JsonArray();
        for (Message message : messages) {
            array.add(item(message));
        }
        JsonObject result = new JsonObject();
        result.add("List", array);
        return result;
    }

    private static JsonObject item(Message message) {
        JsonObject item = new JsonObject();
        item.addProperty("Index", message.index);
        item.addProperty("MessageText", message.text);
        item.addProperty("Type", message.type);
        item.addProperty("Role", message.role);
        item.addProperty("DateTime", message.dateTime);
        item.addProperty("SenderUserName", message.senderName);
        item.addProperty("MessageFileUrlAlias", message.fileUrl);
        return item;
    }

    private static JsonObject reply(int commandType, String requestId, JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("CommandType", commandType);
        reply.addProperty("ClientRequestId", requestId);
        // Code 1 marks success; error answers carry Code 0 and a Message instead of a Result.
        reply.addProperty("Code", 1);
        reply.add("Result", result);
        return reply;
    }

    private static String error(int commandType, String requestId, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("CommandType", commandType);
        reply.addProperty("ClientRequestId", requestId);
        reply.addProperty("Code", 0);
        reply.addProperty("Message", message);
        return reply.toString();
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static int integer(JsonObject object, String name) {
        try {
            // Missing, null, or non-numeric values read as 0; a numeric string such as "12"
            // parses, and 2.7 truncates to 2.
            return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : 0;
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }

    private static String string(JsonObject object, String name) {
        // Absent and JSON null give null; a number comes back as its text.
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    /** One message as the server keeps it. role: 1 agent, 2 user; type: 1 text, 2 image, 3 video. */
    public static final class Message {
        /**
         * Indexes are 1-based and count within one user's list, not across users.
         */
        public final int index;
        public final int role;
        public final int type;
        public final String text;
        public final String fileUrl;
        public final String dateTime;
        public final String senderName;
        public boolean read;

        Message(int index, int role, int type, String text, String fileUrl, String senderName) {
            this.index = index;
            this.role = role;
            this.type = type;
            this.text = text;
            this.fileUrl = fileUrl;
            this.senderName = senderName;
            // The time is taken when the message is created, in the server's default time zone;
            // Locale.ROOT keeps the digits ASCII.
            this.dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        }
    }

    /** A file taken by the upload endpoint, with its bytes and type. */
    public static final class FileRecord {
        public final int id;
        public final String name;
        public final int size;
        public final String url;
        final byte[] data;
        final String type;

        FileRecord(int id, String name, byte[] data, String type, String url) {
            this.id = id;
            this.name = name;
            this.size = data.length;
            this.data = data;
            this.type = type;
            this.url = url;
        }
    }

    private static final class ChatUser {
        final long userId;
        final String name;
        final List<Message> messages = new ArrayList<>();
        int heartbeats;

        ChatUser(long userId) {
            this.userId = userId;
            // For example user 10001 is named "Player10001", which is also the sender name of that
            // user's messages.
            this.name = "Player" + userId;
        }

        Message add(int role, int type, String text, String fileUrl) {
            // The index is the count before adding plus one, so a user's indexes run 1, 2, 3 with
            // no gaps.
            Message message = new Message(messages.size() + 1, role, type, text, fileUrl, role == 1 ? AGENT_NAME : name);
            messages.add(message);
            return message;
        }

        /**
         * Up to count messages, newest first: direction 0 those below startIndex (the newest ones
         * when startIndex is 0 or less), direction 1 those above it.
         */
        List<Message> history(int startIndex, int count, int direction) {
            List<Message> page = new ArrayList<>();
            if (direction == 1) {
                for (Message message : messages) {
                    if (message.index > startIndex && page.size() < count) {
                        // Adding at the front turns the oldest-first walk into a newest-first
                        // page, while the count limit keeps the oldest messages above startIndex.
                        page.add(0, message);
                    }
                }
            } else {
                for (int i = messages.size() - 1; i >= 0 && page.size() < count; i--) {
                    // With startIndex 0 or less, every message qualifies, so the newest count
                    // messages are returned.
                    if (startIndex <= 0 || messages.get(i).index < startIndex) {
                        page.add(messages.get(i));
                    }
                }
            }
            return page;
        }

        /**
         * Iterates the shared sockets map, so it runs only under the class lock; every caller here
         * holds it.
         */
        List<WebSocket> openSockets() {
            List<WebSocket> open = new ArrayList<>();
            for (Map.Entry<WebSocket, ChatUser> entry : sockets.entrySet()) {
                if (entry.getValue() == this) {
                    open.add(entry.getKey());
                }
            }
            return open;
        }
    }
}
