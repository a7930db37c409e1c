/*
 * Checks the splash screen's first-run database copy and that a second start leaves the copied
 * file as it is. It does this by setting the file's modification time to a known value and finding
 * it unchanged afterwards.
 */
package com.jalnotia.englishpronunciation;

import static org.junit.Assert.*;

import android.content.Intent;

import com.jalnotia.englishpronunciation.common.Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class StartupTest extends AppTestCase {
    @Test
    public void firstStartCopiesTheDatabaseAndOpensMainSecondStartKeepsIt() {
        // No database path exists before the first start.
        assertNull(Util.getDatabasePath(app));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        File db = new File(Util.getDatabasePath(app));
        // The first category title shows the copied database can be read.
        assertEquals("Short i /ɪ/", new com.jalnotia.englishpronunciation.database.LearnEnglishDB(app)
                .getListCategory("s").get(0).getTitle());

        // 1,000,000 ms is a marker time; any rewrite by the second start would replace it.
        assertTrue(db.setLastModified(1000000L));
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(nextStarted(again));
        assertEquals(1000000L, db.lastModified());
    }
}
