package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: its error; carries the SDK's code, description and module. */
public class GnException extends Exception {
    private final long code;
    private final String module;

    public GnException(long code, String description, String module) {
        super(description);
        this.code = code;
        this.module = module;
    }

    public long errorCode() {
        return code;
    }

    public String errorDescription() {
        return getMessage();
    }

    public String errorModule() {
        return module;
    }

    /** Thrown by every object that needs a licensed GnManager, as none can be made here. */
    static GnException notLicensed() {
        return new GnException(0x90800001L, "SDK not initialized: no valid licence", "gnsdk_manager");
    }
}
