package com.obretec.yinpinguan.ui.my;

import com.obretec.yinpinguan.ui.base.BaseFragment;

/**
 * 设置
 */
public class SettingsFragment extends BaseFragment{
}
