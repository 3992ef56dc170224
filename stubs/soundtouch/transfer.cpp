// Stand-in for the app's native "soundtouch" library (libsoundtouch.so), which
// provides com.example.myapplication.Transfer.transfer(). It is a small JNI
// wrapper over Debian's SoundTouch (libsoundtouch-dev) and is built by the
// project's build (build/android.sh). Not the original library.
//
// transfer(input, output, mode): reads a 16-bit PCM WAV (mono or stereo, any
// sample rate), runs it through soundtouch::SoundTouch, writes a 16-bit PCM WAV.
//   mode 1 "lolita": pitch +6 semitones
//   mode 2 "uncle":  pitch -6 semitones
//   mode 3 "weird":  tempo x1.5 (shorter) and pitch +3 semitones
//   other:           passed through SoundTouch with no change
// Returns 0 on success, -1 if the input can't be read/parsed or the output
// can't be written.
#include <jni.h>
#include <SoundTouch.h>
#include <cstdio>
#include <cstdint>
#include <cstring>
#include <string>
#include <vector>

namespace {

uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
uint16_t le16(const unsigned char *p) { return (uint16_t)(p[0] | p[1] << 8); }

struct Wav { unsigned channels = 0, rate = 0; std::vector<int16_t> samples; };

bool readWav(const char *path, Wav &w) {
    FILE *f = fopen(path, "rb");
    if (!f) return false;
    std::vector<unsigned char> d;
    unsigned char buf[65536];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, f)) > 0) d.insert(d.end(), buf, buf + n);
    fclose(f);
    if (d.size() < 12 || memcmp(&d[0], "RIFF", 4) || memcmp(&d[8], "WAVE", 4)) return false;
    bool haveFmt = false;
    size_t pos = 12;
    while (pos + 8 <= d.size()) {
        const unsigned char *c = &d[pos];
        size_t size = le32(c + 4), body = pos + 8;
        size_t avail = d.size() - body;
        if (!memcmp(c, "fmt ", 4)) {
            if (size < 16 || size > avail) return false;
            unsigned tag = le16(c + 8), bits = le16(c + 22);
            if (tag == 0xFFFE && size >= 26) tag = le16(c + 32);  // WAVE_FORMAT_EXTENSIBLE subformat
            w.channels = le16(c + 10);
            w.rate = le32(c + 12);
            if (tag != 1 || bits != 16 || w.channels < 1 || w.channels > 2 || w.rate == 0) return false;
            haveFmt = true;
        } else if (!memcmp(c, "data", 4)) {
            if (!haveFmt) return false;
            if (size > avail) size = avail;  // truncated or streaming-style size
            size_t frames = size / (2 * w.channels);
            w.samples.resize(frames * w.channels);
            for (size_t i = 0; i < w.samples.size(); i++) w.samples[i] = (int16_t)le16(&d[body + 2 * i]);
            return true;
        }
        if (size > avail) break;
        pos = body + size + (size & 1);  // chunks are padded to even length
    }
    return false;
}

void put16(FILE *f, unsigned v) { unsigned char b[2] = {(unsigned char)v, (unsigned char)(v >> 8)}; fwrite(b, 1, 2, f); }
void put32(FILE *f, uint32_t v) { put16(f, v & 0xFFFF); put16(f, v >> 16); }

bool writeWav(const char *path, unsigned channels, unsigned rate, const std::vector<int16_t> &s) {
    FILE *f = fopen(path, "wb");
    if (!f) return false;
    uint32_t dataBytes = (uint32_t)(s.size() * 2);
    fwrite("RIFF", 1, 4, f); put32(f, 36 + dataBytes); fwrite("WAVE", 1, 4, f);
    fwrite("fmt ", 1, 4, f); put32(f, 16); put16(f, 1); put16(f, channels); put32(f, rate);
    put32(f, rate * channels * 2); put16(f, channels * 2); put16(f, 16);
    fwrite("data", 1, 4, f); put32(f, dataBytes);
    std::vector<unsigned char> out(dataBytes);
    for (size_t i = 0; i < s.size(); i++) { out[2 * i] = (unsigned char)s[i]; out[2 * i + 1] = (unsigned char)((uint16_t)s[i] >> 8); }
    bool ok = fwrite(out.data(), 1, out.size(), f) == out.size();
    return (fclose(f) == 0) && ok;
}

soundtouch::SAMPLETYPE toST(int16_t v) {
#ifdef SOUNDTOUCH_FLOAT_SAMPLES
    return v / 32768.0f;
#else
    return v;
#endif
}

int16_t fromST(soundtouch::SAMPLETYPE v) {
#ifdef SOUNDTOUCH_FLOAT_SAMPLES
    float x = v * 32768.0f;
    if (x > 32767.0f) x = 32767.0f;
    if (x < -32768.0f) x = -32768.0f;
    return (int16_t)(x < 0 ? x - 0.5f : x + 0.5f);
#else
    return v;
#endif
}

int run(const char *in, const char *out, int mode) {
    Wav w;
    if (!readWav(in, w)) return -1;
    soundtouch::SoundTouch st;
    st.setChannels(w.channels);
    st.setSampleRate(w.rate);
    switch (mode) {
        case 1: st.setPitchSemiTones(6); break;                          // lolita
        case 2: st.setPitchSemiTones(-6); break;                         // uncle
        case 3: st.setTempo(1.5); st.setPitchSemiTones(3); break;        // weird
        default: break;                                                  // unchanged
    }
    const unsigned block = 4096;  // frames per chunk
    std::vector<soundtouch::SAMPLETYPE> buf(block * w.channels);
    std::vector<int16_t> result;
    size_t frames = w.samples.size() / w.channels;
    auto drain = [&]() {
        unsigned got;
        while ((got = st.receiveSamples(buf.data(), block)) > 0)
            for (unsigned i = 0; i < got * w.channels; i++) result.push_back(fromST(buf[i]));
    };
    for (size_t f = 0; f < frames; f += block) {
        unsigned n = (unsigned)(frames - f < block ? frames - f : block);
        for (unsigned i = 0; i < n * w.channels; i++) buf[i] = toST(w.samples[f * w.channels + i]);
        st.putSamples(buf.data(), n);
        drain();
    }
    st.flush();
    drain();
    return writeWav(out, w.channels, w.rate, result) ? 0 : -1;
}

}  // namespace

extern "C" JNIEXPORT jint JNICALL
Java_com_example_myapplication_Transfer_transfer(JNIEnv *env, jclass, jstring input, jstring output, jint mode) {
    if (!input || !output) return -1;
    const char *in = env->GetStringUTFChars(input, nullptr);
    const char *out = env->GetStringUTFChars(output, nullptr);
    int rc = (in && out) ? run(in, out, mode) : -1;
    if (in) env->ReleaseStringUTFChars(input, in);
    if (out) env->ReleaseStringUTFChars(output, out);
    return rc;
}
