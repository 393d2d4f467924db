package com.obretec.yinpinguan.ui.volunteer;

import com.obretec.yinpinguan.ui.base.BaseFragment;

/**
 * 志愿: the first commit defines no content for this tab, so it is empty and has no layout.
 */
public class VolunteerFragment extends BaseFragment{
}
