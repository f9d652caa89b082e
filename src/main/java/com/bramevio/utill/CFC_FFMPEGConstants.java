/*
 * String constants for building ffmpeg command lines: templates for the input and filter-graph
 * options, separators between arguments, filters and filter chains, and fixed values for stream
 * types, fade directions, pixel formats, codecs and timestamp resetting.
 */
package com.bramevio.utill;

/**
 * Class for holding ffmpeg command constants
 */
public class CFC_FFMPEGConstants {

    public static final String OVERWRITE_EXISTING_OUTPUT = "-y";
    /**
     * String.format(INPUT_COMMAND, "a.mp4") yields "-i a.mp4".
     */
    public static final String INPUT_COMMAND = "-i %s";
    public static final String FILTER_COMPLEX_COMMAND = "-filter_complex %s";
    public static final String COMMAND_SPLITTER = " ";
    public static final String FILTER_SPLITTER = ",";
    public static final String FILTER_CHAIN_SPLITTER = ";";
    public static final String STREAM_TYPE_VIDEO = "v";
    public static final String STREAM_TYPE_AUDIO = "a";
    public static final String FADE_TYPE_IN = "in";
    public static final String FADE_TYPE_OUT = "out";
    public static final String PIXEL_FORMAT_YUV420P = "yuv420p";
    public static final String PIXEL_FORMAT_RGB24 = "rgb24";
    public static final String CODEC_VIDEO_LIBX264 = "libx264";
    public static final String CODEC_AUDIO_LIBVORBIS = "libvorbis";
    public static final String CODEC_COPY = "copy";
    /**
     * As a setpts expression this shifts timestamps so the stream starts at zero.
     */
    public static final String TIMESTAMP_START = "PTS-STARTPTS";
}
