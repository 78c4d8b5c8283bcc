// Stand-in for the chat backend (XMPP server + HTTP/JSON API), used by tests and the example.
// It runs on loopback and works only on the users, dialogs and messages a test or the example puts in.
package stubs;

import static com.quickblox.chat.Consts.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChatBackendStub {

    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static ChatBackendStub instance;

    private final HttpServer http;
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, String> resources = new HashMap<>();
    private final Map<String, JSONObject> dialogs = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> histories = new HashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private int lastUserId;
    private int lastDialogId;

    public static synchronized ChatBackendStub start() throws IOException {
        return instance != null ? instance : (instance = new ChatBackendStub());
    }

    private ChatBackendStub() throws IOException {
        ServerSocket xmpp = new ServerSocket(DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    new Thread(new Session(xmpp.accept())).start();
                }
            } catch (IOException e) {
                // closed
            }
        }).start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String apiUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public synchronized int addUser(String login, String password, String... tags) {
        users.put(++lastUserId, put(new JSONObject(), "id", lastUserId, "login", login, "tags",
                new JSONArray(Arrays.asList(tags))));
        passwords.put(lastUserId, password);
        return lastUserId;
    }

    public synchronized String addDialog(String type, String name, int... occupants) {
        return newDialog(type, name, new JSONArray(Arrays.stream(occupants).boxed().toList())).optString(DIALOG_ID);
    }

    public synchronized void addMessage(String dialogId, int senderId, String body, long dateSent) {
        histories.computeIfAbsent(dialogId, k -> new ArrayList<>()).add(put(new JSONObject(),
                CHAT_DIALOG_ID, dialogId, CHAT_MESSAGE, body, CHAT_SENDER_ID, senderId, MESSAGE_DATE_SENT, dateSent));
        if (dialogs.containsKey(dialogId)) {
            put(dialogs.get(dialogId), CHAT_MESSAGE, body, MESSAGE_DATE_SENT, dateSent, CHAT_SENDER_ID, senderId);
        }
    }

    public synchronized List<JSONObject> history(String dialogId) {
        return new ArrayList<>(histories.getOrDefault(dialogId, List.of()));
    }

    public synchronized String resourceOf(int userId) {
        return resources.get(userId);
    }

    public synchronized void reset() {
        users.clear();
        passwords.clear();
        resources.clear();
        dialogs.clear();
        histories.clear();
        lastUserId = 0;
    }

    private JSONObject newDialog(String type, String name, JSONArray occupants) {
        // never reset, so a room an earlier test left joined stays apart
        String id = String.format("%024x", ++lastDialogId);
        dialogs.put(id, put(new JSONObject(), DIALOG_ID, id, DIALOG_TYPE, type, DIALOG_NAME, name,
                DIALOG_OCCUPANTS, occupants));
        return dialogs.get(id);
    }

    private static JSONObject put(JSONObject object, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            query.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
        }
        Object answer;
        try {
            answer = api(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        } catch (Exception e) {
            answer = e;
        }
        byte[] bytes = (answer instanceof JSONObject ? answer : "{}").toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : answer instanceof Exception ? 400 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized JSONObject api(String method, String path, Map<String, String> query, String body)
            throws JSONException {
        if (path.equals("/users")) {
            return users.values().stream().filter(user -> user.optString("login").equals(query.get("login")))
                    .findFirst().orElse(null);
        } else if (path.startsWith("/users/")) {
            JSONObject user = users.get(Integer.valueOf(path.substring(7)));
            return user != null && method.equals("PUT")
                    ? user.put("tags", new JSONObject(body).getJSONArray("tags")) : user;
        } else if (path.equals("/chat/Dialog") && method.equals("POST")) {
            JSONObject request = new JSONObject(body);
            return newDialog(request.getString(DIALOG_TYPE), request.optString(DIALOG_NAME, null),
                    request.getJSONArray(DIALOG_OCCUPANTS));
        } else if (path.equals("/chat/Dialog")) {
            return put(new JSONObject(), "items", new JSONArray(dialogs.values().stream().filter(d ->
                    query.getOrDefault(DIALOG_ID, d.optString(DIALOG_ID)).equals(d.optString(DIALOG_ID))
                    && query.getOrDefault(DIALOG_NAME, d.optString(DIALOG_NAME)).equals(d.optString(DIALOG_NAME))
                    && (!query.containsKey(DIALOG_OCCUPANTS) || d.optJSONArray(DIALOG_OCCUPANTS).toString()
                            .matches(".*\\b" + query.get(DIALOG_OCCUPANTS) + "\\b.*"))).toList()));
        } else if (path.equals("/chat/Message")) {
            List<JSONObject> messages = history(query.get(CHAT_DIALOG_ID));
            long before = Long.parseLong(query.getOrDefault("date_sent_lt", "" + Long.MAX_VALUE));
            messages.removeIf(m -> m.optLong(MESSAGE_DATE_SENT) >= before);
            messages.sort(Comparator.comparingLong(m -> m.optLong(MESSAGE_DATE_SENT)));
            int from = messages.size() - Integer.parseInt(query.getOrDefault("limit", "" + messages.size()));
            return put(new JSONObject(), "items", new JSONArray(messages.subList(Math.max(0, from), messages.size())));
        }
        return null;
    }

    /** An element of the XMPP stream, read whole. */
    private static final class Node {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        String text = "";

        Node(XmlPullParser parser) throws Exception {
            name = parser.getName();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    children.add(new Node(parser));
                } else if (event == XmlPullParser.TEXT) {
                    text += parser.getText();
                }
            }
        }

        String text(String childName) {
            return children.stream().filter(c -> c.name.equals(childName)).map(c -> c.text).findFirst().orElse(null);
        }

        @Override
        public String toString() {
            StringBuilder xml = new StringBuilder("<" + name);
            attributes.forEach((k, v) -> xml.append(" " + k + "='" + esc(v) + "'"));
            xml.append(">" + esc(text));
            children.forEach(xml::append);
            return xml + "</" + name + ">";
        }
    }

    private final class Session implements Runnable {
        final Socket socket;
        final Set<String> rooms = ConcurrentHashMap.newKeySet();
        Reader in;
        XmlPullParser parser;
        Writer out;
        String domain;
        int user;
        String jid;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (socket) {
                in = new InputStreamReader(socket.getInputStream(), UTF_8);
                out = new OutputStreamWriter(socket.getOutputStream(), UTF_8);
                restart();
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                        send("</stream:stream>");
                        return;
                    } else if (event == XmlPullParser.START_TAG && parser.getDepth() == 1) {
                        domain = parser.getAttributeValue(null, "to");
                        send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                                + " from='" + esc(domain) + "' id='" + System.nanoTime() + "' version='1.0'>"
                                + "<stream:features>" + (user == 0 ? "<mechanisms xmlns='" + SASL
                                + "'><mechanism>PLAIN_FAST</mechanism></mechanisms>"
                                : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>") + "</stream:features>");
                    } else if (event == XmlPullParser.START_TAG) {
                        handle(new Node(parser));
                    }
                }
            } catch (Exception e) {
                // connection gone
            } finally {
                sessions.remove(this);
            }
        }

        private void restart() throws Exception {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in);
        }

        private void handle(Node stanza) throws Exception {
            String to = stanza.attributes.getOrDefault("to", "");
            String bare = to.split("/")[0];
            boolean room = bare.endsWith("@muc." + domain);
            String body = stanza.children.isEmpty() ? "" : stanza.children.get(0).toString();
            if (stanza.name.equals("auth")) {
                auth(stanza);
            } else if (stanza.name.equals("iq") && stanza.attributes.getOrDefault("type", "").matches("get|set")) {
                if (body.startsWith("<bind") && user != 0) {
                    String resource = stanza.children.get(0).text("resource");
                    jid = user + "@" + domain + "/" + (resource == null ? resourceOf(user) : resource);
                    body = "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid) + "</jid></bind>";
                    sessions.add(this);
                } else if (!body.startsWith("<query xmlns='jabber:iq:roster'")) {
                    // an empty roster is answered as such: Smack fails on an empty result to its roster query
                    body = "";
                }
                send("<iq type='result' id='" + esc(stanza.attributes.getOrDefault("id", "")) + "' from='"
                        + esc(to.isEmpty() ? domain : to) + "'>" + body + "</iq>");
            } else if (jid != null && stanza.name.equals("presence") && room) {
                if ("unavailable".equals(stanza.attributes.get("type"))) {
                    rooms.remove(bare);
                } else {
                    rooms.add(bare);
                }
            } else if (jid != null && stanza.name.equals("message")) {
                route(stanza, bare, room);
            }
        }

        private void auth(Node auth) throws Exception {
            String[] credentials = (new String(Base64.getDecoder().decode(auth.text("password").trim()), UTF_8)
                    + "\0\0").split("\0", -1);
            synchronized (ChatBackendStub.this) {
                int id = credentials[1].matches("\\d+(@.*)?") ? Integer.parseInt(credentials[1].split("@")[0]) : 0;
                if (credentials[2].equals(passwords.get(id))) {
                    user = id;
                    resources.put(id, auth.text("resource"));
                    send("<success xmlns='" + SASL + "'/>");
                    restart();
                } else {
                    send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                }
            }
        }

        private void route(Node message, String bare, boolean room) {
            Node extraParams = message.children.stream().filter(c -> c.name.equals("extraParams")).findFirst()
                    .orElse(null);
            if (extraParams != null && "1".equals(extraParams.text(SAVE_TO_HISTORY))) {
                long date = Long.parseLong(Objects.toString(extraParams.text(MESSAGE_DATE_SENT), "0").trim());
                addMessage(extraParams.text(CHAT_DIALOG_ID), user, message.text("body"),
                        date > 0 ? date : System.currentTimeMillis() / 1000);
            }
            StringBuilder children = new StringBuilder();
            message.children.forEach(children::append);
            for (Session session : sessions) {
                if (room ? session.rooms.contains(bare) : session.jid.startsWith(bare + "/")) {
                    session.send("<message type='" + (room ? "groupchat" : "chat") + "' from='"
                            + esc(room ? bare + "/" + user : jid) + "' to='" + esc(session.jid) + "'>"
                            + children + "</message>");
                }
            }
        }

        private synchronized void send(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                sessions.remove(this);
            }
        }
    }
}
