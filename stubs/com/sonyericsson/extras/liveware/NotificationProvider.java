package com.sonyericsson.extras.liveware;

/**
 * Stand-in for the smart-connect host app's (com.sonyericsson.extras.liveware, another program)
 * notification provider, authority com.sonyericsson.extras.liveware.aef.notification: sources,
 * their events, and the read-only join of both (source_event).
 */
public class NotificationProvider extends HostProvider {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.notification";

    public NotificationProvider() {
        super(new String[] {"source", "event"}, "source_event");
    }
}
