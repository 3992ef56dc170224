/*
 * Converts a recorded raw PCM file into a WAV file beside it. process reads the channel, rate and
 * encoding settings inherited from AudioRecorder and writes a 44-byte RIFF/WAVE header. It then
 * copies the PCM bytes after the header unchanged, using resolvePath for the output name and the
 * two little-endian helpers for the header's numbers. IOExceptions are caught, their stack traces
 * printed and not rethrown.
 */
package app.camera;

import org.jetbrains.annotations.NotNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the recorded PCM file into a WAV file of the same name beside it, e.g. audio.pmc gives
 * audio.wav, with a header for the configured channels, sample rate and encoding.
 */
public final class WavFileWriter extends AudioRecorder {

    public WavFileWriter(@NotNull ChannelConfig channelConfig, @NotNull SampleRate sampleRate, @NotNull Encoding encoding) {
        super(channelConfig, sampleRate, encoding);
    }

    @NotNull
    @Override
    public String resolvePath(@NotNull String path) {
        // Only a dot after the last separator counts as an extension, e.g. /a/rec.pcm gives
        // /a/rec.wav while /a.b/rec gives /a.b/rec.wav.
        int dot = path.lastIndexOf('.');
        return (dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + ".wav";
    }

    @Override
    public void process(@NotNull String path) {
        File pcm = new File(path);
        // Only ChannelConfig.TWO gives 2 channels. BIT_8 and BIT_16 give 8 and 16 bits, and any
        // other encoding gives 32 bits. Format tag 3 (IEEE float) is used for 32-bit, otherwise 1
        // (integer PCM).
        int channels = channelConfig == ChannelConfig.TWO ? 2 : 1;
        int bits = encoding == Encoding.BIT_8 ? 8 : encoding == Encoding.BIT_16 ? 16 : 32;
        int format = encoding == Encoding.BIT_32 ? 3 : 1;
        int rate = sampleRate.value;
        // The file length becomes the data chunk size, and 36 + dataSize is the RIFF size,
        // counting every header byte after the first eight.
        int dataSize = (int) pcm.length();
        try (InputStream in = new FileInputStream(pcm);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(resolvePath(path)))) {
            out.writeBytes("RIFF");
            writeInt(out, 36 + dataSize);
            out.writeBytes("WAVEfmt ");
            writeInt(out, 16);
            writeShort(out, format);
            writeShort(out, channels);
            writeInt(out, rate);
            // Byte rate and block align, e.g. 44100 Hz, 2 channels and 16 bits give 176400 bytes
            // per second and 4 bytes per frame.
            writeInt(out, rate * channels * bits / 8);
            writeShort(out, channels * bits / 8);
            writeShort(out, bits);
            out.writeBytes("data");
            writeInt(out, dataSize);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // WAV numbers are little-endian
    private static void writeInt(OutputStream out, int value) throws IOException {
        // Writes the lowest byte first, e.g. 16 becomes 10 00 00 00 in hex.
        out.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    /**
     * Only the low 16 bits of value are written, low byte first.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(new byte[]{(byte) value, (byte) (value >> 8)});
    }
}
