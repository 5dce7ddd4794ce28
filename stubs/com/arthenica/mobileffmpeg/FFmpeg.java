// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica.mobileffmpeg): runs Debian's ffmpeg program.
package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    /** The program that does the work: Debian's ffmpeg, found on the PATH. */
    private static final String PROGRAMA = "ffmpeg";

    /**
     * Runs ffmpeg with exactly these arguments and waits for it. Each line it writes to stderr
     * goes to Config's log callback, its progress lines also to the statistics callback.
     * Returns ffmpeg's exit code: Config.RETURN_CODE_SUCCESS (0) on success,
     * Config.RETURN_CODE_CANCEL (255) for an interrupted run, or another failure code.
     */
    public static int execute(String[] arguments) {
        List<String> comando = new ArrayList<>();
        comando.add(PROGRAMA);
        comando.addAll(Arrays.asList(arguments));
        Process process;
        try {
            process = new ProcessBuilder(comando).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (IOException e) {
            Config.linha(e.toString());
            return 1;
        }
        try {
            process.getOutputStream().close(); // no keys for ffmpeg's interactive stdin
            Reader reader = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
            StringBuilder linha = new StringBuilder();
            int c;
            // Progress lines end in '\r', log lines in '\n'.
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    if (linha.length() > 0)
                        Config.linha(linha.toString());
                    linha.setLength(0);
                } else {
                    linha.append((char) c);
                }
            }
            if (linha.length() > 0)
                Config.linha(linha.toString());
            return process.waitFor();
        } catch (IOException e) {
            Config.linha(e.toString());
            process.destroy();
            return 1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return Config.RETURN_CODE_CANCEL;
        }
    }
}
