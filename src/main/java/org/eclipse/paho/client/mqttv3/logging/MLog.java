package org.eclipse.paho.client.mqttv3.logging;

import org.eclipse.paho.client.mqttv3.internal.MessageCatalog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The push SDK's log helper in Paho's logging package (Paho has no such class): turns the text of
 * an MqttException, "message (reasonCode) - cause", into "[reasonCode] Paho's text for that code",
 * keeping the cause. Text without a reason code comes back unchanged.
 */
public class MLog {
    private static final Pattern REASON_CODE = Pattern.compile("\\((\\d+)\\)");

    private MLog() {
    }

    public static String getMessageByResponseCode(String message) {
        if (message == null) {
            return "";
        }
        Matcher m = REASON_CODE.matcher(message);
        if (!m.find()) {
            return message;
        }
        int code = Integer.parseInt(m.group(1));
        String text;
        try {
            text = MessageCatalog.getMessage(code);
        } catch (Exception e) {
            text = null;
        }
        if (text == null) {
            return message;
        }
        int cause = message.indexOf(" - ", m.end());
        return "[" + code + "] " + text + (cause < 0 ? "" : message.substring(cause));
    }
}
