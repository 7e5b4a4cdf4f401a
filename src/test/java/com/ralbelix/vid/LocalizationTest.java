/*
 * Checks where the app's strings come from. The language file fetched from the CDN replaces the
 * bundled text, and keys missing from that file keep their bundled value. A failed fetch leaves
 * the bundled strings in place and does not stop the launch.
 */
package com.ralbelix.vid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.ralbelix.vid.activities.MainActivity;

import org.junit.Test;

public class LocalizationTest extends AppTestBase {
    @Test
    public void downloadedLanguageWinsAndMissingKeysFallBackToBundledStrings() {
        App.get().init();
        assertEquals("Recommendations", App.getLocales().getString("recommendations_title"));

        // Removing the key from the served English file before launch makes the later lookup of
        // click_back fall back to the bundled string.
        server.languages.get("en").remove("click_back");
        MainActivity main = launchToMain();

        assertEquals("For you", ((TabLayout) main.findViewById(R.id.tabLayout1)).getTabAt(1).getText().toString());
        assertEquals("Press back again to exit", App.getLocales().getString("click_back"));
    }

    @Test
    public void failedLanguageDownloadKeepsTheBundledStringsAndTheLaunchGoesOn() {
        server.languages.remove("en");
        launchToTerms(splashIntent());
        assertTrue(received("GET /cdn/language/en.json"));
        assertEquals("Recommendations", App.getLocales().getString("recommendations_title"));
    }
}
