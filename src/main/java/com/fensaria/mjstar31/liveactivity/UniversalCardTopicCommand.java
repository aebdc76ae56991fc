/*
 * Recognizes command messages arriving on one of two fixed topic names and pulls a card id out of
 * them. isCommandTopic accepts the topic with or without the "/topics/" prefix. parseCardId
 * accepts "uc" in any case, then whitespace, then an id of 1 to 32 letters, digits or underscores.
 * topicForEnvironment maps an environment name to the test or production topic.
 */
package com.fensaria.mjstar31.liveactivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UniversalCardTopicCommand {

    public static final String TOPIC_TEST = "AIO_EXTERNAL_TEST_LIVEACTIVITY_ANDROID";
    public static final String TOPIC_PROD = "AIO_EXTERNAL_LIVEACTIVITY_ANDROID";

    private static final String TOPIC_PREFIX = "/topics/";
    private static final Pattern COMMAND =
            Pattern.compile("^\\s*[Uu][Cc]\\s+([A-Za-z0-9_]{1,32})\\s*$");

    private UniversalCardTopicCommand() {
    }

    /**
     * Returns the first value that is neither null nor empty; a null array or no such value gives
     * null.
     */
    public static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (value != null && value.length() > 0) {
                return value;
            }
        }
        return null;
    }

    public static boolean isCommandTopic(String topic) {
        if (topic == null) {
            return false;
        }
        if (topic.startsWith(TOPIC_PREFIX)) {
            topic = topic.substring(TOPIC_PREFIX.length());
        }
        // Only an exact, case-sensitive match to one of the two topic constants counts.
        return TOPIC_TEST.equals(topic) || TOPIC_PROD.equals(topic);
    }

    public static String parseCardId(String message) {
        if (message == null) {
            return null;
        }
        // matches() requires the whole message to fit, so "  UC Foo_1 " gives "foo_1", while "uc
        // foo bar" and an id of 33 characters give null.
        Matcher matcher = COMMAND.matcher(message);
        if (!matcher.matches()) {
            return null;
        }
        // Locale.US keeps lowercasing independent of the device language.
        return matcher.group(1).toLowerCase(Locale.US);
    }

    public static String topicForEnvironment(String environment) {
        // Both test environments share one topic, and any unlisted environment, including null,
        // gives null.
        if ("ExternalTest".equals(environment) || "InternalTest".equals(environment)) {
            return TOPIC_TEST;
        }
        if ("External".equals(environment)) {
            return TOPIC_PROD;
        }
        return null;
    }
}
