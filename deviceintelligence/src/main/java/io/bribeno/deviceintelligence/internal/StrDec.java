/*
 * Turns hex-encoded strings into UTF-8 text by XORing them with a repeating key. d and g build
 * that key from the hex strings returned by K.k and K.g. Each path keeps its own one-entry cache
 * of the last seed and key.
 */
package io.bribeno.deviceintelligence.internal;

import io.bribeno.dx.K;

import java.nio.charset.StandardCharsets;

public final class StrDec {
  private StrDec() {
    // no instances
  }

  /**
   * cachedSeed and cachedKey form the one-entry cache for d; the G pair below serves g.
   */
  private static volatile String cachedSeed;

  private static volatile byte[] cachedKey;

  private static volatile byte[] cachedKeyG;

  private static volatile String cachedSeedG;

  /**
   * The cache is reused only while the seed equals the last one; a new seed replaces the cached
   * key.
   */
  private static byte[] keyFor(String seedHex) {
    byte[] k = cachedKey;
    if (k != null && seedHex.equals(cachedSeed)) {
      return k;
    }
    byte[] raw = unhex(K.k(seedHex));
    cachedKey = raw;
    cachedSeed = seedHex;
    return raw;
  }

  private static byte[] unhex(String h) {
    byte[] b = new byte[h.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) ((Character.digit(h.charAt(2 * i), 16) << 4) | Character.digit(h.charAt(2 * i + 1), 16));
    }
    return b;
  }

  /**
   * Byte i is XORed with key[i % key.length]: key {0x10, 0x20} and enc "4142" give 0x51 0x62,
   * "Qb". With an empty key and a non-empty enc, the modulo throws ArithmeticException.
   */
  public static String d(String enc, String seedHex) {
    byte[] key = keyFor(seedHex);
    byte[] c = unhex(enc);
    byte[] out = new byte[c.length];
    for (int i = 0; i < c.length; i++) {
      out[i] = (byte) (c[i] ^ key[i % key.length]);
    }
    return new String(out, StandardCharsets.UTF_8);
  }

  private static byte[] keyForG(String seedHex) {
    byte[] k = cachedKeyG;
    if (k != null && seedHex.equals(cachedSeedG)) {
      return k;
    }
    byte[] raw = unhex(K.g(seedHex));
    cachedKeyG = raw;
    cachedSeedG = seedHex;
    return raw;
  }

  public static String g(String enc, String seedHex) {
    byte[] key = keyForG(seedHex);
    // Unlike d, a zero-length key returns the input hex string unchanged.
    if (key.length == 0) {
      return enc;
    }
    byte[] c = unhex(enc);
    byte[] out = new byte[c.length];
    for (int i = 0; i < c.length; i++) {
      out[i] = (byte) (c[i] ^ key[i % key.length]);
    }
    return new String(out, StandardCharsets.UTF_8);
  }
}
