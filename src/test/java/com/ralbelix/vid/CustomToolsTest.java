/*
 * Checks three CustomTools helpers: short number formatting, version comparison by number against
 * the app's own version, and splitting a query string into decoded pairs.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

public class CustomToolsTest extends AppTestBase {
    @Test
    public void reducedNumbersKeepOneDecimal() {
        assertEquals("999", CustomTools.getReducedNumber(999));
        // Values from 1000 up get one decimal and a suffix, 1520 becoming 1.5k and 2345678
        // becoming 2.3M; 999 and negatives are shown as they are.
        assertEquals("1.0k", CustomTools.getReducedNumber(1000));
        assertEquals("1.5k", CustomTools.getReducedNumber(1520));
        assertEquals("2.3M", CustomTools.getReducedNumber(2345678));
        assertEquals("-5", CustomTools.getReducedNumber(-5));
    }

    @Test
    public void versionsCompareByNumberNotText() {
        Context context = RuntimeEnvironment.getApplication();
        // Compared as text, 7.10 would sort below 7.9; normalisedVersion makes it compare higher.
        assertTrue(CustomTools.normalisedVersion("7.10").compareTo(CustomTools.normalisedVersion("7.9")) > 0);
        // The app's own version is 7.0, so only 7.10 is outdated, and neither 7.0 nor 6.12 is.
        assertTrue(CustomTools.isVersionOutdated("7.10", context));
        assertFalse(CustomTools.isVersionOutdated("7.0", context));
        assertFalse(CustomTools.isVersionOutdated("6.12", context));
    }

    @Test
    public void splitQueryDecodesPairsAndKeepsTheLastRepeat() throws Exception {
        HashMap<String, String> query = CustomTools.splitQuery("a=1&b=x%20y&a=2");
        // The repeated key a keeps its last value, 2, and %20 decodes to a space.
        assertEquals("2", query.get("a"));
        assertEquals("x y", query.get("b"));
        // An empty query throws StringIndexOutOfBoundsException instead of giving an empty map.
        assertThrows(StringIndexOutOfBoundsException.class, () -> CustomTools.splitQuery(""));
    }
}
