package com.bramevio.utill;

import java.util.ArrayList;
import java.util.Arrays;

import static com.bramevio.utill.CFC_FFMPEGConstants.*;

/**
 * Builds ffmpeg's arguments, without the program's name, in the order of the calls: an input's
 * options (loop, inputFrameRate) go just before that input, and output() adds the stream maps, the
 * codecs and the output path last.
 */
public class CFC_FFMPEGCommand {

    private final ArrayList<String> command = new ArrayList<>();
    private FilterGraph filterGraph;

    /**
     * Loops the next input, so that a still image becomes an endless video stream.
     */
    public CFC_FFMPEGCommand loop(boolean loop) {
        return add("-loop" + COMMAND_SPLITTER + (loop ? 1 : 0));
    }

    public CFC_FFMPEGCommand input(String path) {
        return add(String.format(INPUT_COMMAND, path));
    }

    /**
     * Frames per second of the next input, an image sequence such as d%d.png.
     */
    public CFC_FFMPEGCommand inputFrameRate(int frameRate) {
        return add("-framerate" + COMMAND_SPLITTER + frameRate);
    }

    public CFC_FFMPEGCommand filterComplex(FilterGraph filterGraph) {
        this.filterGraph = filterGraph;
        return add(String.format(FILTER_COMPLEX_COMMAND, filterGraph));
    }

    /**
     * Adds the audio file as the next input; null adds nothing.
     */
    public CFC_FFMPEGCommand audio_input(String path) {
        return path == null ? this : input(path);
    }

    public CFC_FFMPEGCommand overwriteExistingOutput() {
        return add(OVERWRITE_EXISTING_OUTPUT);
    }

    /**
     * The filter graph's streams, cut to the video's length when there is audio, as an H.264
     * yuv420p video that phones play.
     */
    public CFC_FFMPEGCommand output(String path) {
        if (filterGraph != null) {
            add("-map" + COMMAND_SPLITTER + filterGraph.videoOut);
            if (filterGraph.audioIn != null) {
                add("-map" + COMMAND_SPLITTER + filterGraph.audioIn);
                add("-shortest");
            }
        }
        add("-c:" + STREAM_TYPE_VIDEO + COMMAND_SPLITTER + CODEC_VIDEO_LIBX264);
        add("-pix_fmt" + COMMAND_SPLITTER + PIXEL_FORMAT_YUV420P);
        command.add(path);
        return this;
    }

    public ArrayList<String> get_Command() {
        return new ArrayList<>(command);
    }

    /**
     * Splits an option from its value once, so a value with spaces (a path) stays one argument.
     */
    private CFC_FFMPEGCommand add(String option) {
        command.addAll(Arrays.asList(option.split(COMMAND_SPLITTER, 2)));
        return this;
    }

    public static class FilterGraph {

        private final ArrayList<String> chains = new ArrayList<>();
        String videoOut;
        String audioIn;

        /**
         * Input 0 (the photo) and input 1 (the frames) are scaled to width x height and the frames
         * laid over the photo; the video ends with the frames. With an audio file, input 2's audio
         * goes to the output as it is.
         */
        public FilterGraph scaleOverlayImage(int width, int height, String audio) {
            String scale = "scale=" + width + ":" + height;
            chains.add("[0:" + STREAM_TYPE_VIDEO + "]" + scale + FILTER_SPLITTER + "setsar=1[bg]");
            chains.add("[1:" + STREAM_TYPE_VIDEO + "]" + scale + "[fg]");
            chains.add("[bg][fg]overlay=shortest=1" + FILTER_SPLITTER + "format=" + PIXEL_FORMAT_YUV420P + "[out]");
            videoOut = "[out]";
            audioIn = audio == null ? null : "2:" + STREAM_TYPE_AUDIO;
            return this;
        }

        @Override
        public String toString() {
            StringBuilder graph = new StringBuilder();
            for (String chain : chains) {
                graph.append(graph.length() == 0 ? "" : FILTER_CHAIN_SPLITTER).append(chain);
            }
            return graph.toString();
        }
    }
}
