package com.obretec.yinpinguan;

import android.widget.GridView;

import com.obretec.yinpinguan.ui.find.FindFragment;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest extends AppHost {

    @Test
    public void opensOnFindWithRecommendPage() {
        start();
        assertTrue(screen() instanceof FindFragment);
        GridView audio = (GridView) activity.findViewById(R.id.gridAudioResource);
        assertTrue(audio.getAdapter().getCount() > 0);
        System.out.println(text(activity.getWindow().getDecorView()));
    }
}
