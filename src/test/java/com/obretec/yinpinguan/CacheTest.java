/*
 * Checks the cache screen opened from the tab bar's 更多, working on real files in Robolectric's
 * external storage. The @Before resolves the image and audio cache folders, and each test fills
 * them with files of set sizes before start(). Clearing goes through a dialog: its text row
 * confirms and its close row cancels. The cache limit and the auto switch must survive finishing
 * MainActivity and starting it again. The tests require that clearing images also removes the
 * audio folder, that clearing audio leaves the images, that switching auto on empties the image
 * folder, and that switching it off leaves the image folder in place.
 */
package com.obretec.yinpinguan;

import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obretec.yinpinguan.app.Constants;
import com.obretec.yinpinguan.ui.common.CacheFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: 清理占用空间 from More — the cache sizes, clearing, the auto-cache switch and the cache limit. */
public class CacheTest extends AppHost {

    /**
     * Image and audio cache folders, set again before each test.
     */
    File images, audio;

    @Before
    public void folders() {
        images = new File(Environment.getExternalStorageDirectory(), Constants.imageDir);
        audio = new File(Environment.getExternalStorageDirectory(), Constants.cacheDir);
    }

    @Test
    public void clearsImageCacheAndKeepsSettingsAcrossStarts() throws IOException {
        // 3 << 20 is 3,145,728 bytes, exactly 3 × 1024 × 1024; with or without the 1,024-byte
        // audio file it is shown as "3.00MB".
        fill(new File(images, "cover.jpg"), 3 << 20);
        fill(new File(audio, "part.wav"), 1 << 10);
        start();
        openCache();
        assertEquals("3.00MB", textOf(R.id.tvCacheImage));

        click(R.id.layoutCacheImage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("清除图片缓存", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // The dialog's text row confirms the clearing.
        click(dialog.findViewById(R.id.text));
        assertFalse(images.exists());
        assertFalse(audio.exists());
        // Once the folders are gone, the size is no longer shown in megabytes.
        assertFalse(textOf(R.id.tvCacheImage).endsWith("MB"));

        click(R.id.layoutCacheSettingsLimit);
        dialog = ShadowDialog.getLatestDialog();
        // Choosing a row only marks it; ok commits the 200M limit.
        click(dialog.findViewById(R.id.layoutChoose200M));
        click(dialog.findViewById(R.id.ok));
        assertEquals("200M", textOf(R.id.tvCacheSettingsLimit));
        click(R.id.layoutCacheAuto);
        assertTrue(((Switch) activity.findViewById(R.id.swithCacheAuto)).isChecked());

        activity.finish();
        // finish and start build a new MainActivity in the same process, so both settings must
        // outlive the activity that set them.
        start();
        openCache();
        assertTrue(((Switch) activity.findViewById(R.id.swithCacheAuto)).isChecked());
        assertEquals("200M", textOf(R.id.tvCacheSettingsLimit));
        click(R.id.layoutCacheSettingsLimit);
        dialog = ShadowDialog.getLatestDialog();
        // The chosen limit row shows radiobtn and every other row shows radiobtn2.
        assertEquals(R.drawable.radiobtn, mark(dialog.findViewById(R.id.layoutChoose200M)));
        assertEquals(R.drawable.radiobtn2, mark(dialog.findViewById(R.id.layoutChoose1G)));
    }

    @Test
    public void audioClearAndTheSwitchTouchOnlyTheirFiles() throws IOException {
        fill(new File(images, "cover.jpg"), 1 << 10);
        fill(new File(audio, "part.wav"), 1 << 10);
        start();
        openCache();
        click(R.id.layoutCacheAudio);
        // The close row dismisses the dialog without deleting anything.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.close));
        assertTrue(audio.exists());
        click(R.id.layoutCacheAudio);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.text));
        assertFalse(audio.exists());
        assertTrue(images.exists());

        // Turning the auto switch on deletes the image cache.
        click(R.id.layoutCacheAuto);
        assertFalse(images.exists());
        // The image file is written again so the next check can show that turning the switch off
        // keeps it.
        fill(new File(images, "cover.jpg"), 1 << 10);
        click(R.id.layoutCacheAuto);
        assertFalse(((Switch) activity.findViewById(R.id.swithCacheAuto)).isChecked());
        assertTrue(images.exists());

        activity.finish();
        start();
        openCache();
        assertFalse(((Switch) activity.findViewById(R.id.swithCacheAuto)).isChecked());
    }

    /** From the tab bar's 更多 to its 清理占用空间. */
    private void openCache() {
        click(R.id.imgUserCenter);
        click(R.id.clear);
        assertTrue(screen() instanceof CacheFragment);
        assertEquals("清理占用空间", textOf(R.id.tvAppBarTitle));
    }

    private String textOf(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable of a limit row's radio mark. */
    private static int mark(android.view.View row) {
        // Child 1 of a limit row is its mark; getCreatedFromResId gives the resource the drawable
        // was loaded from.
        return shadowOf(((ImageView) ((ViewGroup) row).getChildAt(1)).getDrawable()).getCreatedFromResId();
    }

    private static void fill(File file, int size) throws IOException {
        // The parent folder is created first, and setLength gives the file exactly size bytes
        // without writing data.
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
    }
}
