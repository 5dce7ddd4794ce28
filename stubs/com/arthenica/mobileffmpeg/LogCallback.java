// Stand-in for mobile-ffmpeg's LogCallback (com.arthenica.mobileffmpeg).
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    /** Called with each line ffmpeg writes. */
    void apply(LogMessage message);
}
