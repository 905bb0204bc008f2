package com.ixdavan.gnsdk;

/** Stand-in for the music-recognition SDK (com.ixdavan.gnsdk), which cannot be had: locale descriptors. */
public enum GnDescriptor {
    kDescriptorDefault, kDescriptorSimplified, kDescriptorDetailed
}
