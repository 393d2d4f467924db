package com.obretec.yinpinguan.ui.volunteer;

import com.obretec.yinpinguan.ui.base.BaseFragment;

/**
 * 志愿
 */
public class VolunteerFragment extends BaseFragment{
}
