// Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg): holds the log and statistics
// callbacks that FFmpeg feeds from the ffmpeg program's output.
package com.arthenica.mobileffmpeg;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {

    /** FFmpeg.execute's codes for a run that succeeded and for an interrupted run. */
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    /** The output time in a progress line, e.g. time=00:01:02.50. */
    private static final Pattern TEMPO = Pattern.compile("time=(-?)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /** Words that mark a line as an error; ffmpeg's default output shows no level. */
    private static final String[] PALAVRAS_ERRO = {"error", "fail", "invalid", "no such", "unknown", "unable", "cannot", "could not"};

    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile Statistics ultimaStatistics;

    /** Every line ffmpeg writes goes to this callback (null stops it). */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Every progress line goes to this callback as Statistics (null stops it). */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** Forgets the statistics of the last run. */
    public static void resetStatistics() {
        ultimaStatistics = null;
    }

    /** Hands one output line to the callbacks, with a level guessed from its words. */
    static void linha(String texto) {
        Matcher m = TEMPO.matcher(texto);
        boolean progresso = m.find();
        if (progresso) {
            long ms = Math.round((Long.parseLong(m.group(2)) * 3600 + Long.parseLong(m.group(3)) * 60
                    + Double.parseDouble(m.group(4))) * 1000);
            ultimaStatistics = new Statistics((int) (m.group(1).isEmpty() ? ms : -ms));
            StatisticsCallback s = statisticsCallback;
            if (s != null)
                s.apply(ultimaStatistics);
        }
        LogCallback l = logCallback;
        if (l != null) {
            String minusculo = texto.toLowerCase(Locale.ROOT);
            Level level = Level.AV_LOG_INFO;
            if (!progresso && minusculo.contains("warning"))
                level = Level.AV_LOG_WARNING;
            for (String palavra : PALAVRAS_ERRO)
                if (!progresso && minusculo.contains(palavra))
                    level = Level.AV_LOG_ERROR;
            l.apply(new LogMessage(level, texto));
        }
    }
}
