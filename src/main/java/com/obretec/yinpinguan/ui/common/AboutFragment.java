/*
 * Shows the installed app version and asks the server whether a newer one exists. onViewCreated
 * runs initView before loadData because the request sends currentVersionNum, which only initView
 * fills in. On success, the server's versionNum is compared with the installed code. A higher
 * number turns the label red and makes it open a dialog that can send the user to the download
 * path on Request.SERVER. Otherwise the label is marked gray. The rule link opens the bundled
 * about.html through MainActivity's web view fragment.
 */
package com.obretec.yinpinguan.ui.common;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.VersionUtils;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Version;
import com.obretec.yinpinguan.data.io.common.GetVersionUpdateReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_about)
public class AboutFragment extends BaseFragment {

    @ViewInject(R.id.tvAboutVersion)
    TextView tvAboutVersion;
    @ViewInject(R.id.tvAboutNewVersion)
    TextView tvAboutNewVersion;
    @ViewInject(R.id.tvAboutRule)
    TextView tvAboutRule;
    @ViewInject(R.id.tvAboutUploadRule)
    TextView tvAboutUploadRule;

    /**
     * Holds the installed version code; it stays 0, the int default, until initView runs, so the
     * request must not be built earlier.
     */
    int currentVersionNum;
    /**
     * Kept as a field so the dialog's own click listeners can dismiss it; they are created before
     * builder.show() assigns it, but they can only fire after it is shown.
     */
    AlertDialog dialog;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }

    private void initView(){
        tvAboutVersion.setText(VersionUtils.getAppVersionName());
        currentVersionNum = VersionUtils.getAppVersionCode();
    }

    private void loadData(){
        // Sends the platform string "android" and the installed code to the server.
        new GetVersionUpdateReq(
                getActivity(),"android",currentVersionNum
        ).execute(new Request.RequestCallback<Version>() {
            @Override
            public void onSuccess(final Version version) {
                // A null version, an error or a cancel leaves the label as the layout defines it,
                // since those callbacks do nothing.
                if (version != null){
                    // For example, a server versionNum of 12 against an installed 11 is offered as
                    // newer; 11 or lower falls through to the else branch.
                    if (version.versionNum > currentVersionNum){
                        tvAboutNewVersion.setText("发现新版本");
                        tvAboutNewVersion.setTextColor(Color.RED);
                        // The listener is attached only in this branch, so the label is clickable
                        // only when a newer version exists; each click builds a new dialog and
                        // overwrites the field.
                        tvAboutNewVersion.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_textview,null);
                                TextView textView = (TextView) dialogView.findViewById(R.id.text);
                                textView.setText("下载最新版本"+version.versionCode);
                                textView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog is dismissed before the download page is
                                        // opened, so it does not remain when the user returns.
                                        dialog.dismiss();
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(Request.SERVER + version.versionPath));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                });
                                TextView close = (TextView) dialogView.findViewById(R.id.close);
                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setView(dialogView);
                                dialog = builder.show();
                            }
                        });
                    }else {
                        tvAboutNewVersion.setText("最新版");
                        tvAboutNewVersion.setTextColor(Color.GRAY);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean onCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException on tap.
     */
    @Event(R.id.tvAboutRule)
    private void rule(View v){
        Bundle bundle = new Bundle();
        bundle.putString("url","file:///android_asset/about.html");
        ((MainActivity)getActivity()).showFragment(ViewIndex.VIEW_WEBVIEW,bundle,"服务条款");
    }
}
