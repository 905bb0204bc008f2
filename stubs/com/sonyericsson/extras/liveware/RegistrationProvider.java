package com.sonyericsson.extras.liveware;

/**
 * Stand-in for the smart-connect host app's (com.sonyericsson.extras.liveware, another program)
 * registration provider, authority com.sonyericsson.extras.liveware.aef.registration: host
 * applications, their devices and the installed extensions.
 */
public class RegistrationProvider extends HostProvider {
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.aef.registration";

    public RegistrationProvider() {
        super(new String[] {"host_application", "device", "extensions"});
    }
}
