package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: image sizes of an asset. */
public enum GnImageSize {
    kImageSizeUnknown, kImageSizeThumbnail, kImageSizeSmall, kImageSizeMedium, kImageSizeLarge
}
