// Part of the ijkplayer stand-in: reads a media file's length from its header.
package tv.danmaku.ijk.media.player;

import java.io.IOException;

final class MediaHeader {
    private MediaHeader() {
    }

    /**
     * Length in ms of a RIFF/WAVE file (data size / byte rate), or of a constant-bitrate MP3
     * (file size from its first frame's bitrate).
     */
    static long durationMs(byte[] data) throws IOException {
        if (data.length >= 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'A' && data[10] == 'V' && data[11] == 'E') {
            long byteRate = 0;
            int pos = 12;
            while (pos + 8 <= data.length) {
                String id = new String(data, pos, 4, "US-ASCII");
                long size = le32(data, pos + 4);
                if (id.equals("fmt ")) {
                    byteRate = le32(data, pos + 16);
                } else if (id.equals("data")) {
                    if (byteRate <= 0) {
                        break;
                    }
                    return size * 1000 / byteRate;
                }
                pos += 8 + (int) size;
            }
            throw new IOException("bad WAVE header");
        }
        int start = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            start = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        // Only the first frame's bitrate is read, so a variable-bitrate MP3 gets an estimated
        // length, where ijkplayer's decoder reports its real duration; any format not handled here
        // throws, which prepareAsync reports as MEDIA_ERROR_IO.
        if (data.length >= start + 4 && (data[start] & 0xff) == 0xff && (data[start + 1] & 0xe0) == 0xe0) {
            int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
            int rate = kbps[(data[start + 2] >> 4) & 0x0f];
            if (rate > 0) {
                return (long) (data.length - start) * 8 / rate;
            }
        }
        throw new IOException("unknown media format");
    }

    private static long le32(byte[] b, int i) {
        return (b[i] & 0xffL) | (b[i + 1] & 0xffL) << 8 | (b[i + 2] & 0xffL) << 16 | (b[i + 3] & 0xffL) << 24;
    }
}
