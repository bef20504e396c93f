/*
 * Stand-in for the AES FFmpeg wrapper library, which no registry serves. It hands each command on
 * to the ffmpeg program of the machine (Debian's ffmpeg) and reports its real progress through
 * FFmpegCallbacks. Calls block: run them off the main thread.
 */
package com.aes.ffmpeg.wrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpegWrapper {

    /**
     * Cuts [startS, endS] seconds of a video or audio file into outPath; the codecs follow the
     * output's extension. Returns 0 on success.
     */
    public static int cutMediaFile(String inPath, String outPath, int startS, int endS) {
        return execute((endS - startS) * 1000L, "-ss", String.valueOf(startS), "-t", String.valueOf(endS - startS),
                "-i", inPath, outPath);
    }

    /**
     * Runs ffmpeg with the given arguments, overwriting the output. durationMs is the length of
     * the output, from which the progress percentage is worked out. Returns ffmpeg's exit code.
     */
    public static int execute(long durationMs, String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-loglevel", "error",
                "-progress", "pipe:1"));
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("out_time_ms=") && durationMs > 0) {
                    try {
                        long doneMs = Long.parseLong(line.substring(12)) / 1000;
                        FFmpegCallbacks.getInstance().onProgressUpdate((int) Math.min(100, doneMs * 100 / durationMs));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                } else if (line.equals("progress=end")) {
                    FFmpegCallbacks.getInstance().onProgressUpdate(100);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
