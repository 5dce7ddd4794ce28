// Stand-in for mobile-ffmpeg's StatisticsCallback (com.arthenica.mobileffmpeg).
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    /** Called with each progress line ffmpeg writes. */
    void apply(Statistics newStatistics);
}
