package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: music identification; needs a licensed manager. */
public class GnMusicId implements IGnCancellable {
    public GnMusicId(GnUser user, IGnStatusEvents events) throws GnException {
        throw GnException.notLicensed();
    }

    public GnMusicIdOptions options() {
        return new GnMusicIdOptions();
    }

    public GnResponseAlbums findAlbums(String albumTitle, String trackTitle, String albumArtistName, String trackArtistName, String composerName) throws GnException {
        throw GnException.notLicensed();
    }

    @Override
    public void setCancel(boolean cancel) {
    }
}
