package com.quickblox.core;

/**
 * Endpoints the host sets before anything touches {@code Consts}.
 */
public class QBSettings {

    private static final QBSettings INSTANCE = new QBSettings();

    private String chatEndpoint;
    private String apiEndpoint;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public String getChatEndpoint() {
        return chatEndpoint;
    }

    public QBSettings setChatEndpoint(String host) {
        chatEndpoint = host;
        return this;
    }

    /**
     * Base URL of the HTTP/JSON side, e.g. "http://localhost:41234".
     */
    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public QBSettings setApiEndpoint(String baseUrl) {
        apiEndpoint = baseUrl;
        return this;
    }
}
