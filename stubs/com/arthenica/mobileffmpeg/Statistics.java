// Stand-in for mobile-ffmpeg's Statistics (com.arthenica.mobileffmpeg): ffmpeg's progress.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    /** Output time processed so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
