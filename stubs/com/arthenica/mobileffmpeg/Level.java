// Stand-in for mobile-ffmpeg's Level (com.arthenica.mobileffmpeg): ffmpeg's log levels, a lower
// number being more severe.
package com.arthenica.mobileffmpeg;

public enum Level {
    AV_LOG_ERROR(16),
    AV_LOG_WARNING(24),
    AV_LOG_INFO(32);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    /** ffmpeg's number for the level; below 32 is a warning or an error. */
    public int getValue() {
        return value;
    }
}
