package com.obretec.yinpinguan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command: runs the real MainActivity with the backend stand-in on loopback and
 * writes a picture of its window to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppHost {

    @Test
    public void run() throws Exception {
        // The qualifiers give a 360×640 dp screen at xhdpi (2 px per dp), so the window is drawn
        // at about 720×1280 px.
        View window = start().getWindow().getDecorView();
        // Glide fetches the pictures on its own threads; a first draw starts their fade-in, a second shows it done
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 100 ms give Glide's threads about a second to deliver.
            sleep(100);
            settle();
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // A second of looper time lets the fade-in finish before the second draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started against " + server.url() + "; window written to target/start.png");
    }
}
