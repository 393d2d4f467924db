package com.obretec.yinpinguan.ui.my;

import com.obretec.yinpinguan.ui.base.BaseFragment;

/**
 * 我的音频
 */
public class MyAudioFragment extends BaseFragment{
}
