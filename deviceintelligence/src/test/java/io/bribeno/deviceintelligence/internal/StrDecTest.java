package io.bribeno.deviceintelligence.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** StrDec with the stand-in key holder of stubs/, which holds no key. */
public class StrDecTest {
  @Test
  public void gWithoutKeyReturnsInputAsGiven() {
    assertEquals("48656c6c6f", StrDec.g("48656c6c6f", "0a0b"));
  }
}
