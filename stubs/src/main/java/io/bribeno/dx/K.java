package io.bribeno.dx;

/**
 * Stand-in for the key holder that StrDec and AssetDec ask for their keys. The real keys reveal
 * strings and assets hidden from a reader, so this stand-in holds none: every seed gets the empty
 * key.
 */
public final class K {
  private K() {
    // no instances
  }

  /** Key for StrDec.d, as hex; always empty here. */
  public static String k(String seedHex) {
    return "";
  }

  /** Key for StrDec.g and AssetDec.g, as hex; always empty here. */
  public static String g(String seedHex) {
    return "";
  }
}
