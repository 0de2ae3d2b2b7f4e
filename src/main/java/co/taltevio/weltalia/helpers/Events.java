/*
 * Thin wrappers around greenrobot's default EventBus for registering and unregistering
 * subscribers, with list overloads that handle each element in list order. CardActionTriggered is
 * an empty class used purely as an event type.
 */
package co.taltevio.weltalia.helpers;

import de.greenrobot.event.EventBus;

import java.util.List;

public class Events {

    public static class CardActionTriggered {
    }

    public static void subscribe(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unsubscribe(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void subscribe(List<?> subscribers) {
        for (Object subscriber : subscribers) {
            subscribe(subscriber);
        }
    }

    public static void unsubscribe(List<?> subscribers) {
        for (Object subscriber : subscribers) {
            unsubscribe(subscriber);
        }
    }
}
