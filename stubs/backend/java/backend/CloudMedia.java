/*
 * Part of the back-end stand-in (see BackendServer): the small media files the evidence cloud
 * hands out, generated in plain Java: PNG images (the evidence letter, seeded photos), silent WAV
 * and MP3 recordings, and the empty FLV of a live recording that received no stream.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class CloudMedia {

    /** 3x5 glyphs, one row of three bits per digit of the string, for digits and - : . */
    private static final String GLYPHS = "0123456789-:. ";
    private static final int[][] FONT = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7},
            {0, 0, 7, 0, 0}, {0, 2, 0, 2, 0}, {0, 0, 0, 0, 2}, {0, 0, 0, 0, 0}};

    /** A canvas of RGB pixels. */
    static class Canvas {
        final int width, height;
        final int[] pixels;

        Canvas(int width, int height, int rgb) {
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
            java.util.Arrays.fill(pixels, rgb);
        }

        void rect(int x, int y, int w, int h, int rgb) {
            for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
                for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                    pixels[j * width + i] = rgb;
                }
            }
        }

        void ring(int cx, int cy, int outer, int inner, int rgb) {
            for (int j = cy - outer; j <= cy + outer; j++) {
                for (int i = cx - outer; i <= cx + outer; i++) {
                    int d = (i - cx) * (i - cx) + (j - cy) * (j - cy);
                    if (d <= outer * outer && d >= inner * inner) {
                        rect(i, j, 1, 1, rgb);
                    }
                }
            }
        }

        /** Writes digits and - : . with the 3x5 font, each dot scale pixels wide. */
        void text(String text, int x, int y, int scale, int rgb) {
            for (char c : text.toCharArray()) {
                int glyph = GLYPHS.indexOf(c);
                int[] rows = FONT[glyph < 0 ? GLYPHS.length() - 1 : glyph];
                for (int r = 0; r < 5; r++) {
                    for (int b = 0; b < 3; b++) {
                        if ((rows[r] & (4 >> b)) != 0) {
                            rect(x + b * scale, y + r * scale, scale, scale, rgb);
                        }
                    }
                }
                x += 4 * scale;
            }
        }

        byte[] png() throws IOException {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        int p = pixels[y * width + x];
                        z.write(p >> 16);
                        z.write(p >> 8);
                        z.write(p);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            DataOutputStream d = new DataOutputStream(out);
            byte[] name = type.getBytes(StandardCharsets.US_ASCII);
            d.writeInt(data.length);
            d.write(name);
            d.write(data);
            CRC32 crc = new CRC32();
            crc.update(name);
            crc.update(data);
            d.writeInt((int) crc.getValue());
        }
    }

    /**
     * The evidence letter: a certificate sheet with a title band, the evidence number and time
     * written out, text lines, and the organisation's red seal.
     */
    static byte[] letter(String evidId, String createTime) throws IOException {
        Canvas c = new Canvas(300, 400, 0xFFFFFF);
        c.rect(0, 0, 300, 6, 0x1F4E9A);
        c.rect(0, 394, 300, 6, 0x1F4E9A);
        c.rect(0, 0, 6, 400, 0x1F4E9A);
        c.rect(294, 0, 6, 400, 0x1F4E9A);
        c.rect(20, 24, 260, 40, 0x1F4E9A);
        c.text(evidId, 30, 90, 6, 0x222222);
        c.text(createTime, 30, 140, 3, 0x222222);
        for (int y = 180; y < 300; y += 20) {
            c.rect(30, y, y == 280 ? 140 : 240, 6, 0xB0B0B0);
        }
        c.ring(220, 330, 42, 36, 0xD02020);
        c.ring(220, 330, 8, 0, 0xD02020);
        return c.png();
    }

    /** A plain picture standing for a seeded photo, coloured after its number. */
    static byte[] photo(String evidId) throws IOException {
        int seed = evidId.hashCode();
        Canvas c = new Canvas(160, 120, 0x305070 + (seed & 0x3F3F3F));
        c.text(evidId, 10, 10, 4, 0xFFFFFF);
        return c.png();
    }

    /** A silent 16-bit mono WAV of the given seconds at 8 kHz. */
    static byte[] wav(int seconds) throws IOException {
        int data = seconds * 8000 * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + data, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 16000, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        le(out, data, 4);
        out.write(new byte[data]);
        return out.toByteArray();
    }

    /** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) for the given seconds. */
    static byte[] mp3(int seconds) {
        int frames = seconds * 44100 / 1152;
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xFF;
            out[f * 417 + 1] = (byte) 0xFB;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** An FLV file with its header only: a live recording into which nothing was pushed. */
    static byte[] flv() {
        return new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
