package com.obretec.yinpinguan.ui.my;

import com.obretec.yinpinguan.ui.base.BaseFragment;

/**
 * View 31 (VIEW_ALL_AUDIO): the first commit defines no content for it, so it is empty and has no
 * layout.
 */
public class MyAudioFragment extends BaseFragment{
}
