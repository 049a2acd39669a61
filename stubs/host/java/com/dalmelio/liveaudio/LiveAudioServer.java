// Replacement for the live-audio service that UserService, GroupService and PrivateChatService
// talk to (not to be had here; see README). One program on 127.0.0.1: the HTTP API for login and
// sessions, reached through the JVM's http.proxyHost/http.proxyPort (the code's URLs stay), and
// the chat rooms on Java-WebSocket's server. It keeps in memory what its requests tell it.
package com.dalmelio.liveaudio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAudioServer {
    /** The server's own copy of the key the game signs its login with. */
    private static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";
    private static final String AUDIO = "streaming_audio";
    private static final String CHAT = "chat_room";
    /** A session that is not pinged for this long is gone. */
    private static final long SESSION_TIMEOUT_MS = 3 * 60 * 1000;

    private final HttpServer m_Http;
    private final ChatServer m_Chat;
    private final Map<String, JSONObject> m_Users = new HashMap<>();          // token -> userinfo
    private final Map<String, Session> m_Sessions = new LinkedHashMap<>();    // session_id -> session
    private final Map<String, JSONObject> m_Anchors = new LinkedHashMap<>();  // user key -> userinfo
    private final Map<String, Set<String>> m_Follows = new HashMap<>();       // user key -> anchor keys
    private final Map<String, List<WebSocket>> m_Rooms = new HashMap<>();     // room_id -> members

    private class Session {
        final String id = UUID.randomUUID().toString();
        final String roomId = UUID.randomUUID().toString();
        final JSONObject owner;
        final String ownerKey;
        final String payload;
        final JSONArray types;
        long lastPing = System.currentTimeMillis();

        Session(JSONObject owner, String ownerKey, String payload, JSONArray types) {
            this.owner = owner;
            this.ownerKey = ownerKey;
            this.payload = payload;
            this.types = types;
        }

        JSONObject toJson() throws Exception {
            int online = members(roomId).size();
            String wsBase = "ws://127.0.0.1:" + m_Chat.getPort() + "/room/" + roomId;
            JSONArray components = new JSONArray();
            for (int i = 0; i < types.length(); i++) {
                JSONObject data = new JSONObject().put("online_numb", online);
                if (AUDIO.equals(types.getString(i))) {
                    data.put("publish_url", "rtmp://127.0.0.1/live/" + id).put("play_url", "rtmp://127.0.0.1/live/" + id);
                } else if (CHAT.equals(types.getString(i))) {
                    data.put("owner_url", wsBase + "?uid=" + owner.getString("uid")).put("room_url", wsBase).put("room_id", roomId);
                }
                components.put(new JSONObject().put("service_name", types.getString(i)).put("data", data));
            }
            return new JSONObject().put("session_id", id).put("payload", payload).put("userinfo", owner)
                    .put("roominfo", new JSONObject().put("name", owner.getString("name")).put("description", payload))
                    .put("components", components);
        }
    }

    private class ChatServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        ChatServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String room = handshake.getResourceDescriptor().replaceFirst("^/room/", "").replaceFirst("\\?.*$", "");
            conn.setAttachment(room);
            synchronized (LiveAudioServer.this) {
                members(room).add(conn);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (LiveAudioServer.this) {
                members(conn.<String>getAttachment()).remove(conn);
            }
        }

        /** A TXT frame goes to the room's other members, an ONLINE frame to the whole room with online_numb. */
        @Override
        public void onMessage(WebSocket conn, String message) {
            synchronized (LiveAudioServer.this) {
                try {
                    JSONObject frame = new JSONObject(message);
                    List<WebSocket> room = members(conn.<String>getAttachment());
                    boolean online = "ONLINE".equals(frame.getString("type"));
                    if (online) {
                        frame.put("online_numb", room.size());
                    }
                    for (WebSocket member : room) {
                        if (online || member != conn) {
                            member.send(frame.toString());
                        }
                    }
                } catch (Exception e) {
                    conn.close(1003, "bad frame");
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }
    }

    private LiveAudioServer() throws IOException {
        m_Chat = new ChatServer();
        m_Http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        m_Http.createContext("/", this::handle);
    }

    /**
     * Starts both servers and points the JVM's HTTP proxy at this one.
     */
    public static LiveAudioServer start() throws Exception {
        LiveAudioServer server = new LiveAudioServer();
        server.m_Chat.setReuseAddr(true);
        server.m_Chat.start();
        if (!server.m_Chat.started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("chat server did not start");
        }
        server.m_Http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.m_Http.getAddress().getPort()));
        return server;
    }

    public void stop() throws Exception {
        m_Http.stop(0);
        m_Chat.stop(1000);
    }

    private List<WebSocket> members(String roomId) {
        return m_Rooms.computeIfAbsent(roomId, k -> new ArrayList<>());
    }

    private static String userKey(Object gameId, Object serverId, Object uid) {
        return gameId + "/" + serverId + "/" + uid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            synchronized (this) {
                answer = answer(exchange.getRequestURI().getPath(), query, body);
            }
            if (answer.has("error")) {
                status = answer.getInt("status");
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject();
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("error", message);
    }

    private JSONObject answer(String path, Map<String, String> query, String body) throws Exception {
        if (path.equals("/user_login")) {
            return login(new JSONObject(body));
        }
        JSONObject user = m_Users.get(query.get("token"));
        if (user == null) {
            return error(401, "invalid token");
        }
        String key = userKey(user.get("gameid"), user.get("serverid"), user.get("uid"));
        long now = System.currentTimeMillis();
        // Sessions past the timeout are dropped only here, while an authenticated request is being
        // handled, so they expire only when such a request arrives.
        m_Sessions.values().removeIf(s -> now - s.lastPing > SESSION_TIMEOUT_MS);
        Session own = null;
        for (Session s : m_Sessions.values()) {
            if (s.ownerKey.equals(key)) {
                own = s;
            }
        }
        switch (path) {
            case "/create_session": {
                if (own != null) {
                    m_Sessions.remove(own.id);
                }
                JSONObject request = new JSONObject(body);
                Session session = new Session(user, key, request.getString("payload"), request.getJSONArray("components"));
                m_Sessions.put(session.id, session);
                m_Anchors.put(key, user);
                return session.toJson();
            }
            case "/remove_session":
            case "/update_session":
                if (own == null) {
                    return error(404, "no session");
                }
                if (path.equals("/remove_session")) {
                    m_Sessions.remove(own.id);
                } else {
                    own.lastPing = now;
                }
                return own.toJson();
            case "/get_session": {
                Session session = m_Sessions.get(query.get("sessionid"));
                return session == null ? error(404, "no session") : session.toJson();
            }
            case "/list_session":
                return listSessions(key, query);
            case "/post_session": {
                JSONObject request = new JSONObject(body);
                String target = userKey(request.get("target_gameid"), request.get("target_serverid"), request.get("target_uid"));
                if (!m_Anchors.containsKey(target)) {
                    return error(404, "no such anchor");
                }
                Set<String> follows = m_Follows.computeIfAbsent(key, k -> new HashSet<>());
                boolean follow = "true".equals(request.getString("follow_status"));
                if (follow) {
                    follows.add(target);
                } else {
                    follows.remove(target);
                }
                return new JSONObject().put("follow_status", follow);
            }
            default:
                return error(404, "unknown action");
        }
    }

    private JSONObject login(JSONObject request) throws Exception {
        String content = request.getString("gameid") + request.getString("serverid") + request.getString("userid")
                + request.getLong("timestamp") + PRIVATE_KEY;
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        if (!String.format("%032x", new BigInteger(1, digest)).equals(request.getString("checksum"))) {
            return error(403, "bad checksum");
        }
        String key = userKey(request.getString("gameid"), request.getString("serverid"), request.getString("userid"));
        JSONObject user = m_Anchors.containsKey(key) ? m_Anchors.get(key) : new JSONObject()
                .put("gameid", request.getString("gameid")).put("serverid", request.getString("serverid"))
                .put("uid", request.getString("userid"));
        user.put("name", request.getJSONObject("oauth").getString("name"));
        String token = UUID.randomUUID().toString();
        m_Users.put(token, user);
        return new JSONObject().put("token", token).put("anchor", m_Anchors.containsKey(key))
                .put("authorized", !request.optString("googleid").isEmpty()).put("userinfo", user);
    }

    /**
     * The sessions of the caller's game and server; with type=all, every anchor of the game, each
     * with its session while live and whether the caller follows it.
     */
    private JSONObject listSessions(String key, Map<String, String> query) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject answer = new JSONObject();
        if ("all".equals(query.get("type"))) {
            answer.put("type", "all");
            for (Map.Entry<String, JSONObject> anchor : m_Anchors.entrySet()) {
                if (!anchor.getValue().getString("gameid").equals(query.get("gameid"))) {
                    continue;
                }
                JSONObject entry = new JSONObject().put("userinfo", anchor.getValue())
                        .put("followed", m_Follows.getOrDefault(key, new HashSet<>()).contains(anchor.getKey()));
                for (Session s : m_Sessions.values()) {
                    if (s.ownerKey.equals(anchor.getKey())) {
                        entry.put("session", s.toJson());
                    }
                }
                list.put(entry);
            }
        } else {
            for (Session s : m_Sessions.values()) {
                if (s.owner.getString("gameid").equals(query.get("gameid"))
                        && s.owner.getString("serverid").equals(query.get("serverid"))) {
                    list.put(new JSONObject().put("session", s.toJson()));
                }
            }
        }
        return answer.put("total_numb", list.length()).put("session_list", list);
    }
}
