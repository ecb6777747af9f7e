/*
 * Turns a named, packaged asset back into its plain bytes. The manifest asset is parsed once and
 * cached, and it maps each name to a path, a hex seed, a MAC and a length. The method g reads the
 * stored bytes and derives a key from the hex string K.g returns for the seed. It checks an
 * HMAC-SHA256 of the stored bytes, then XORs them with a SHA-256 counter keystream built from the
 * same key and seed.
 */
package io.bribeno.deviceintelligence.internal;

import android.content.Context;

import io.bribeno.dx.K;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AssetDec {
    private AssetDec() {
        // no instances
    }

    /**
     * Asset path of the manifest: one entry per line, five tab-separated fields.
     */
    private static final String MANIFEST = "di/aenc/manifest";
    private static final byte[] MAC_LABEL =
            "dicore-asset-mac-v1".getBytes(StandardCharsets.UTF_8);

    /**
     * Parsed manifest, built by manifestFor and then reused. Volatile, so a thread that sees the
     * reference also sees the filled map.
     */
    private static volatile Map<String, String[]> manifest;

    public static byte[] g(Context ctx, String name) {
        Map<String, String[]> m = manifestFor(ctx);
        String[] entry = m.get(name);
        if (entry == null) {
            throw new IllegalArgumentException("hydra: unknown asset '" + name + "'");
        }
        // The entry array is laid out as {path, seed hex, plain length, mac hex}, in the order
        // manifestFor stores it, not the manifest's column order.
        String path = entry[0], seedTag = entry[1];

        final byte[] ct = readAsset(ctx, path);
        byte[] seed = unhex(seedTag);
        byte[] rawK = unhex(K.g(seedTag));
        // An empty key string yields a zero-length key, so the asset is refused instead of being
        // XORed with nothing.
        if (rawK.length == 0) {
            throw new IllegalStateException("hydra: asset key unavailable");
        }
        // The MAC key is SHA-256 of the raw key followed by the fixed label, so it differs from
        // the key fed to the keystream.
        byte[] macKey = sha256(rawK, MAC_LABEL);
        byte[] mac = unhex(entry[3]);
        // The MAC covers every stored byte and is checked before any decryption, so altered bytes
        // throw here.
        if (!eq(hmac(macKey, ct), mac)) {
            throw new IllegalStateException("hydra: asset integrity check failed: " + name);
        }
        // The plain length comes from the manifest's fifth column; a non-numeric value throws
        // NumberFormatException.
        int plainLen = Integer.parseInt(entry[2]);
        byte[] stream = keystream(rawK, seed, plainLen);
        byte[] out = new byte[plainLen];
        for (int i = 0; i < plainLen; i++) {
            out[i] = (byte) (ct[i] ^ stream[i]);
        }
        return out;
    }

    /**
     * Lazily loads the manifest once. A missing or unreadable manifest is cached as an empty map,
     * so every later g call fails with IllegalArgumentException.
     */
    private static Map<String, String[]> manifestFor(Context ctx) {
        final Map<String, String[]> cached = manifest;
        if (cached != null) {
            return cached;
        }
        Map<String, String[]> m = new HashMap<>();
        byte[] raw;
        try {
            raw = readAsset(ctx, MANIFEST);
        } catch (RuntimeException e) {
            // missing or unreadable manifest yields an empty map
            manifest = m;
            return m;
        }
        // Blank lines and lines without exactly five tab fields are skipped; if a name repeats,
        // the later line replaces the earlier one.
        for (String line : new String(raw, StandardCharsets.UTF_8).split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            String[] f = line.split("\t");
            if (f.length != 5) {
                continue;
            }
            // name, asset path, seed(hex), mac(hex), byte length
            m.put(f[0], new String[] {f[1], f[2], f[4], f[3]});
        }
        manifest = m;
        return m;
    }

    /**
     * Reads an asset fully in 8 KB chunks. An IOException is rethrown as IllegalStateException,
     * which manifestFor catches as a RuntimeException.
     */
    private static byte[] readAsset(Context ctx, String path) {
        try (InputStream in = ctx.getAssets().open(path)) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bo.write(buf, 0, n);
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("hydra: asset read failed: " + path, e);
        }
    }

    /**
     * Each block is SHA-256(key, seed, counter), giving 32 bytes. For len 70, counters 0, 1 and 2
     * give copies of 32, 32 and 6 bytes.
     */
    private static byte[] keystream(byte[] key, byte[] seed, int len) {
        byte[] out = new byte[len];
        int o = 0;
        int ctr = 0;
        while (o < len) {
            MessageDigest h = sha();
            h.update(key);
            h.update(seed);
            // The counter is written as four little-endian bytes, so block 1 hashes 01 00 00 00.
            h.update(new byte[] {
                    (byte) ctr, (byte) (ctr >>> 8), (byte) (ctr >>> 16), (byte) (ctr >>> 24)
            });
            byte[] b = h.digest();
            int c = Math.min(b.length, len - o);
            System.arraycopy(b, 0, out, o, c);
            o += c;
            ctr++;
        }
        return out;
    }

    private static byte[] sha256(byte[] a, byte[] b) {
        MessageDigest h = sha();
        h.update(a);
        h.update(b);
        return h.digest();
    }

    private static MessageDigest sha() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ORs the XOR of every byte pair and decides only at the end, so the whole array is scanned
     * instead of stopping at the first difference. Unequal lengths return false at once.
     */
    private static boolean eq(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return false;
        }
        int r = 0;
        for (int i = 0; i < a.length; i++) {
            r |= a[i] ^ b[i];
        }
        return r == 0;
    }

    /**
     * Two hex digits per byte, high digit first: "a1" gives 0xA1. With an odd length the last
     * digit is dropped.
     */
    private static byte[] unhex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ((Character.digit(h.charAt(2 * i), 16) << 4)
                    | Character.digit(h.charAt(2 * i + 1), 16));
        }
        return b;
    }
}
