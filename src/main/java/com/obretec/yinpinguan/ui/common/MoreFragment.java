/*
 * Builds the settings screen: the logout button appears only when a user is logged in, taps on
 * account rows open MainActivity screens, and anonymous users are sent to login first where an
 * account is required. A sleep-timer dialog for the play service shares two fields with its click
 * handlers. timing holds the chosen row as a code from "0" to "6", and dialog holds the shown
 * AlertDialog so the OK handler can close it. Logging out sends LogoutReq. Only on success does it
 * clear the local user and re-run initView to hide the button.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.io.common.LogoutReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.utils.UserManager;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * ContentView makes xUtils inflate fragment_more for this fragment, and the Event methods below
 * are bound to views by id rather than by listeners set in code.
 */
@ContentView(R.layout.fragment_more)
public class MoreFragment extends BaseFragment {

    /**
     * Shown or hidden by initView according to login state; its tap is handled by logout.
     */
    @ViewInject(R.id.btnMoreLogout)
    Button btnMoreLogout;
    @ViewInject(R.id.imgMoreModify)
    ImageView imgMoreModify;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the logout button's visibility from the login state at the moment the view is
        // created.
        initView();
    }

    private void initView() {
        // GONE rather than INVISIBLE, so the button takes no space for anonymous users.
        if (UserManager.isUserLogin()) {
            btnMoreLogout.setVisibility(View.VISIBLE);
        } else {
            btnMoreLogout.setVisibility(View.GONE);
        }
    }

    @Event(value = R.id.tvEtAccLogin)
    private void login(View view) {
        // Only anonymous users are sent to the login screen; a tap by a logged-in user does
        // nothing.
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
            return;
        }
    }

    @Event(R.id.imgHead)
    private void head(View view) {

        // Same rule as login: the head image opens login only when no user is logged in.
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
            return;
        }
    }

    /**
     * Leaves this screen through MainActivity's own pop.
     */
    @Event(R.id.imgBack)
    private void back(View view) {
        ((MainActivity) getActivity()).pop();
    }

    /**
     * Opens the sleep-timer dialog with seven rows: none, end of current audio, and 10, 20, 30, 45
     * or 60 minutes, coded "0" to "6" in timing. The choice is held only in timing until OK is
     * tapped. Closing the dialog any other way starts nothing.
     */
    @Event(R.id.modifyPassword)
    private void timePlay(View view) {
        // With no countdown running, the dialog opens on "none". While one runs, the row chosen
        // last stays marked, because timing lives on the fragment and survives between openings.
        if (!((MainActivity) getActivity()).mPlayService.isCountDownState()) {
            timing = "0";
        }

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_choose_timing, null);
        // Each row is a RelativeLayout whose child at index 1 is the ImageView used as its radio
        // mark, and every cast below relies on that layout.
        final View layoutChooseNo = v.findViewById(R.id.layoutChooseNo);
        final View layoutChooseCurrent = v.findViewById(R.id.layoutChooseCurrent);
        final View layoutChoose10min = v.findViewById(R.id.layoutChoose10min);
        final View layoutChoose20min = v.findViewById(R.id.layoutChoose20min);
        final View layoutChoose30min = v.findViewById(R.id.layoutChoose30min);
        final View layoutChoose45min = v.findViewById(R.id.layoutChoose45min);
        final View layoutChoose60min = v.findViewById(R.id.layoutChoose60min);

        // Marks only the current row with radiobtn; the other rows keep whatever image the layout
        // file gives them.
        if ("0".equals(timing)) {
            ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn);
        } else if ("1".equals(timing)) {
            ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn);
        } else if ("2".equals(timing)) {
            ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn);
        } else if ("3".equals(timing)) {
            ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn);
        } else if ("4".equals(timing)) {
            ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn);
        } else if ("5".equals(timing)) {
            ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn);
        } else if ("6".equals(timing)) {
            ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn);
        }

        // Every row handler first sets all seven marks to radiobtn2 and then marks the tapped row,
        // so after any tap exactly one row shows radiobtn.
        layoutChooseNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) arg0).getChildAt(1))).setImageResource(R.drawable.radiobtn);
                // Only the code changes here; nothing reaches the play service until OK is tapped.
                timing = "0";
            }
        });
        layoutChooseCurrent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) arg0).getChildAt(1))).setImageResource(R.drawable.radiobtn);
                // The OK handler turns code "1" into -1, which the toast there describes as
                // stopping after the current audio.
                timing = "1";
            }
        });
        layoutChoose10min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) arg0).getChildAt(1))).setImageResource(R.drawable.radiobtn);
                // The OK handler maps code "2" to 10 minutes, which is 600000 ms.
                timing = "2";
            }
        });
        layoutChoose20min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) arg0).getChildAt(1))).setImageResource(R.drawable.radiobtn);
                timing = "3";
            }
        });
        layoutChoose30min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) arg0).getChildAt(1))).setImageResource(R.drawable.radiobtn);
                timing = "4";
            }
        });
        layoutChoose45min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) arg0).getChildAt(1))).setImageResource(R.drawable.radiobtn);
                timing = "5";
            }
        });
        layoutChoose60min.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((ImageView) (((RelativeLayout) layoutChooseNo).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChooseCurrent).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose10min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose20min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose30min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose45min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) layoutChoose60min).getChildAt(1))).setImageResource(R.drawable.radiobtn2);
                ((ImageView) (((RelativeLayout) arg0).getChildAt(1))).setImageResource(R.drawable.radiobtn);
                // Code "6" maps to 3600000 ms, the largest value offered.
                timing = "6";
            }
        });
        final TextView ok = (TextView) v.findViewById(R.id.ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 0 means no timer: for code "0" it stays 0 and openCountDownTimer is skipped.
                long timerCount = 0;
                if (!"0".equals(timing)) {
                    if ("1".equals(timing)) {
                        // -1 is passed to the play service unchanged and selects the
                        // end-of-current-audio toast below.
                        timerCount = -1;
                    } else if ("2".equals(timing)) {
                        // Example: 1000 * 60 * 10 = 600000 ms.
                        timerCount = 1000 * 60 * 10;// 转换为毫秒
                    } else if ("3".equals(timing)) {
                        timerCount = 1000 * 60 * 20;// 转换为毫秒
                    } else if ("4".equals(timing)) {
                        timerCount = 1000 * 60 * 30;// 转换为毫秒
                    } else if ("5".equals(timing)) {
                        // 1000 * 60 * 45 = 2700000 ms. Every product here is computed in int and
                        // stays far below its limit before widening to long.
                        timerCount = 1000 * 60 * 45;// 转换为毫秒
                    } else if ("6".equals(timing)) {
                        timerCount = 1000 * 60 * 60;// 转换为毫秒
                    }
                }
                if (timerCount != 0) {
                    ((MainActivity) getActivity()).mPlayService.openCountDownTimer(timerCount);
                    if (timerCount == -1) {
                        Toast.makeText(getActivity(), "将于当前音频播放完后停止", Toast.LENGTH_SHORT).show();
                    } else {
                        // Splits the milliseconds back into minutes and leftover seconds for the
                        // toast. For 600000 ms, second = 600 % 60 = 0 and minute = 600 / 60 = 10.
                        long second = (timerCount / 1000) % 60;
                        long minute = ((timerCount / 1000) / 60);
                        // When second is 0, "钟" closes the minute part, so 10 minutes reads
                        // "音频将于10分钟后停止播放". A nonzero second would append the seconds instead.
                        Toast.makeText(getActivity(), "音频将于" + (minute > 0 ? minute + "分" : "") + (second > 0 ? + second + "秒" : "钟") + "后停止播放", Toast.LENGTH_SHORT).show();
                    }
                }

                // dialog is assigned by show() at the end of timePlay, before any tap can reach
                // this handler, so it is set by the time this runs.
                dialog.dismiss();
            }
        });

        // show() builds and displays the dialog in one call; keeping its result is what lets the
        // OK handler dismiss it.
        dialog = new AlertDialog.Builder(getActivity()).setView(v).show();
    }

    /**
     * Reassigned on every timePlay call and read only by the OK handler.
     */
    AlertDialog dialog;
    /**
     * Sleep-timer choice code "0" to "6", kept across dialog openings for this fragment instance.
     */
    String timing = "0";

    @Event(R.id.bind)
    private void bindSettings(View view) {
        // Binding settings need a logged-in user; otherwise the login screen opens instead.
        if (!UserManager.isUserLogin()) {
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_LOGIN, null, getString(R.string.login));
            return;
        }
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_BIND, null, "绑定设置");
    }

    /**
     * Opens the cache-clearing screen with no login check.
     */
    @Event(R.id.clear)
    private void clear(View view) {
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_CLEAR_CACHE, null, "清理占用空间");
    }

    @Event(R.id.ellipse)
    private void ellipse(View view) {
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_ABOUT, null, getString(R.string.app_about_app_name));
    }

    @Event(R.id.btnMoreLogout)
    private void logout(View view) {
        // The local user is cleared only after the server reports success. On error or cancel
        // nothing changes and the button stays visible.
        new LogoutReq(getActivity()).execute(new Request.RequestCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                // Clears the stored user before initView, so initView sees the logged-out state
                // and hides the button.
                UserManager.logout(getActivity());
                initView();
            }
        });
    }
}
