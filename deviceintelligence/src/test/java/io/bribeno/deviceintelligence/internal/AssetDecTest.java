/*
 * Runs AssetDec.g with the Robolectric application context and checks its three failure messages:
 * unknown names, an asset file that cannot be read, and a readable listed asset when no key is
 * returned.
 */
package io.bribeno.deviceintelligence.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AssetDec as an app calls it, with the stand-in key holder of stubs/, which holds no key. */
@RunWith(RobolectricTestRunner.class)
public class AssetDecTest {
  private final Context ctx = RuntimeEnvironment.getApplication();

  @Test
  public void listedAssetIsReadThenStopsWithoutKey() {
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> AssetDec.g(ctx, "blob"));
    assertEquals("hydra: asset key unavailable", e.getMessage());
  }

  @Test
  public void unlistedNameAndLineWithoutFiveFieldsAreUnknown() {
    // Each name must give the same unknown-asset message, so this loop does not tell its two
    // causes apart.
    for (String name : new String[] {"nope", "short"}) {
      IllegalArgumentException e =
          assertThrows(IllegalArgumentException.class, () -> AssetDec.g(ctx, name));
      assertEquals("hydra: unknown asset '" + name + "'", e.getMessage());
    }
  }

  @Test
  public void missingAssetFileFailsToRead() {
    IllegalStateException e = assertThrows(IllegalStateException.class, () -> AssetDec.g(ctx, "gone"));
    // The expected message shows how a name maps to a path: "gone" becomes di/aenc/gone.bin.
    assertEquals("hydra: asset read failed: di/aenc/gone.bin", e.getMessage());
  }
}
