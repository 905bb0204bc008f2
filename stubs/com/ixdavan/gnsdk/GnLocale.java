package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: a locale; loading one needs a licensed manager. */
public class GnLocale {
    public GnLocale(GnLocaleGroup group, GnLanguage language, GnRegion region, GnDescriptor descriptor, GnUser user) throws GnException {
        throw GnException.notLicensed();
    }

    public void setGroupDefault() throws GnException {
        throw GnException.notLicensed();
    }

    static long getCPtr(GnLocale locale) {
        return 0;
    }
}
