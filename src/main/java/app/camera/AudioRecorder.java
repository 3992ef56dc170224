/*
 * Base for recorder configurations that fixes the capture format at construction: channel layout,
 * sample rate and sample encoding, each an enum that carries the matching Android AudioFormat or
 * rate value. Subclasses supply resolvePath and process. RecorderController calls resolvePath once
 * on its raw recording path and plays and measures the file it names.
 */
package app.camera;

import android.media.AudioFormat;

import org.jetbrains.annotations.NotNull;

public abstract class AudioRecorder {
    @NotNull
    public final ChannelConfig channelConfig;
    @NotNull
    public final SampleRate sampleRate;
    @NotNull
    public final Encoding encoding;

    public static enum Encoding {
        BIT_8(AudioFormat.ENCODING_PCM_8BIT),
        BIT_16(AudioFormat.ENCODING_PCM_16BIT),
        /**
         * BIT_32 maps to float PCM, not to 32-bit integer PCM.
         */
        BIT_32(AudioFormat.ENCODING_PCM_FLOAT);

        public final int value;

        private Encoding(int value) {
            this.value = value;
        }
    }

    public static enum SampleRate {
        /**
         * Values are in hertz.
         */
        LOW(11000),
        MIDDLE(16000),
        HIGH(44100);

        public final int value;

        private SampleRate(int value) {
            this.value = value;
        }
    }

    public static enum ChannelConfig {
        ONE(AudioFormat.CHANNEL_IN_MONO),
        TWO(AudioFormat.CHANNEL_IN_STEREO);

        public final int value;

        private ChannelConfig(int value) {
            this.value = value;
        }
    }

    /**
     * Maps a raw recording path to the path of the file that is later played back.
     */
    @NotNull
    public abstract String resolvePath(@NotNull String path);

    public abstract void process(@NotNull String path);

    public AudioRecorder(@NotNull ChannelConfig channelConfig, @NotNull SampleRate sampleRate, @NotNull Encoding encoding) {
        this.channelConfig = channelConfig;
        this.sampleRate = sampleRate;
        this.encoding = encoding;
    }


}
