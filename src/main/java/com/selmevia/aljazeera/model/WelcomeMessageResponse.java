/*
 * The welcome-message reply: a status code and a list of entries, each carrying one message
 * string. The list is null when the reply has no "response" key.
 */
package com.selmevia.aljazeera.model;

import java.util.List;

public class WelcomeMessageResponse {
    private String statusCode;
    private List<WelcomeMessage> response;

    public String getStatusCode() {
        return statusCode;
    }

    public List<WelcomeMessage> getResponse() {
        return response;
    }

    public static class WelcomeMessage {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
