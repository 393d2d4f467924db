/*
 * Lets the user pick a catalog. The currently selected catalogID comes in through the arguments,
 * and the "all audio" row at the top is highlighted when that ID is 0. The list below is filled
 * from the first group returned by GetCatalogListReq. Choosing "all" posts a ChooseClassMessage
 * with ID 0 on the default EventBus and then pops this view. initView and loadData run even
 * without arguments; in that case catalogID stays 0 and "all" shows as selected.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.data.entity.msg.ChooseClassMessage;
import com.obretec.yinpinguan.data.io.find.GetCatalogListReq;
import com.obretec.yinpinguan.ui.adapter.ClassChooseAdapter;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 *
 * -选择分类界面
 *
 */
@ContentView(R.layout.fragment_choose_classification)
public class ChooseClassificationFragment extends BaseFragment {

    ArrayList<Catalog> mCatalogList;//分类列表
    ClassChooseAdapter allAudioAdp;//分类列表适配器
    /**
     * 0 stands for "all audio", the same value onAll posts.
     */
    int catalogID;//当前选中的分类ID
    @ViewInject(R.id.lv_all_audio)
    ListView lv_all_audio;
    @ViewInject(R.id.rl_all_audio)
    View rl_all_audio;
    @ViewInject(R.id.iv_all_ok)
    ImageView iv_all_ok;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            catalogID = getArguments().getInt("catalogID");
        }
        initView();
        loadData();
    }
    //初始化
    private void initView() {
        // A green background with a check mark marks the current choice; a gray background without
        // the mark shows the "all" row is not chosen.
        if(catalogID==0){
            rl_all_audio.setBackgroundResource(R.drawable.app_shape_rect_green);
            iv_all_ok.setVisibility(View.VISIBLE);
        }else{
            rl_all_audio.setBackgroundResource(R.drawable.app_shape_rect_gray);
            iv_all_ok.setVisibility(View.GONE);
        }
        //加载列表数据
        mCatalogList = new ArrayList<>();
        // The adapter gets the current catalogID along with the list object that loadData fills
        // later.
        allAudioAdp = new ClassChooseAdapter(mCatalogList, getActivity(),catalogID);
        lv_all_audio.setAdapter(allAudioAdp);
    }
    //全部点击
    @Event(R.id.rl_all_audio)
    private void onAll(View v){
        rl_all_audio.setBackgroundResource(R.drawable.app_shape_rect_green);
        iv_all_ok.setVisibility(View.VISIBLE);
        // The message carries ID 0, the localized all-audio title and an empty location;
        // subscribers such as ClassificationFragment take these as their new filter.
        ChooseClassMessage ccm = new ChooseClassMessage(0,getString(R.string.app_all_audio),"");
        EventBus.getDefault().post(ccm);
        ((MainActivity)getActivity()).pop();
    }
    //加载数据
    private void loadData() {
        new GetCatalogListReq(getActivity()).execute(new Request.RequestCallback<ArrayList<ArrayList<Catalog>>>() {
            @Override
            public void onSuccess(ArrayList<ArrayList<Catalog>> result) {
                // Only the first inner list of the response is shown, and any other groups are
                // ignored; a null or empty response leaves the list empty.
                if (result != null && !result.isEmpty() && result.get(0) != null) {
                    mCatalogList.addAll(result.get(0));
                    allAudioAdp.notifyDataSetChanged();
                }
            }

            // Failure and cancellation show nothing, and the list stays as it was.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
