/*
 * Runs the start path from the splash screen to the main screen and waits until the category list
 * has rows. It then prints the title and one line per category with its translation, stars and
 * percent. Drawing to a 1080×1920 bitmap happens only in native graphics mode, and the content
 * server is stopped in finally whether or not anything above fails.
 */
package com.jalnotia.englishpronunciation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.entry.CategoryEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.FileOutputStream;

import stubs.server.ContentServer;

/**
 * The README's start command (not part of the test run): starts the content stand-in, launches
 * the manifest's launcher activity as Android does, lets start-up finish, prints the screen it
 * reaches and, where Robolectric's native graphics run (the pom's start-picture profile), saves it
 * as target/screen-main.png.
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        // Started before any activity so that start-up can reach it; the finally block below
        // always stops it.
        ContentServer server = startContentServer();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = nextStarted(splash);
            // The main screen is built from the splash's own next intent, so any extras it set
            // carry over.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ListView list = main.findViewById(R.id.listcategory);
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            System.out.println("Screen: " + main.getClass().getSimpleName());
            System.out.println("Title:  " + ((TextView) main.findViewById(R.id.tv_title)).getText());
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                CategoryEntry row = (CategoryEntry) list.getAdapter().getItem(i);
                System.out.println("  " + row.getTitle() + " | " + row.getTranslate()
                        + " | stars " + row.getStar() + " | " + row.getPercent() + "%");
            }
            // Outside native graphics mode, drawing yields no real pixels, so the run ends after
            // printing.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
                return;
            }
            View root = main.getWindow().getDecorView();
            // No real window lays the views out, so exact 1080×1920 measure specs and a matching
            // layout fix the size before drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen-main.png");
        } finally {
            server.stop();
        }
    }
}
