/*
 * Builds the rank overview page from one GetRankReq reply, appending a card to layoutRankView for
 * each non-empty list in a fixed order: hot, click, search, download. bindData inflates each card,
 * shows the first entry with its cover image and the rest as numbered text lines, and makes the
 * card open the rank detail screen with that list's RankType code.
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.RankResult;
import com.obretec.yinpinguan.data.io.find.GetRankReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 排行榜
 */
@ContentView(R.layout.fragment_rank)
public class RankFragment extends BaseFragment {

    /**
     * Container that receives the cards, one for each non-empty list.
     */
    @ViewInject(R.id.layoutRankView)
    LinearLayout layoutRankView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    private void loadData() {
        new GetRankReq(getActivity()).execute(new Request.RequestCallback<RankResult>() {
            @Override
            public void onSuccess(RankResult rankResult) {
                // A reply that comes after the screen was left has nothing to fill.
                if (getActivity() == null) return;
                if (rankResult != null) {
                    // Each size check keeps bindData off empty lists, because bindData reads
                    // element 0 without checking.
                    if (rankResult.hotMonthResourceList.size() > 0) {
                        bindData(getString(R.string.app_hot_rank), rankResult.hotMonthResourceList, RankType.HOT);
                    }
                    if (rankResult.clickMonthResourceList.size() > 0) {
                        bindData(getString(R.string.app_click_rank), rankResult.clickMonthResourceList, RankType.CLICK);
                    }
                    if (rankResult.searchMonthResourceList.size() > 0) {
                        bindData(getString(R.string.app_search_rank), rankResult.searchMonthResourceList, RankType.SEARCH);
                    }
                    if (rankResult.downMonthResourceList.size() > 0) {
                        bindData(getString(R.string.app_download_rank), rankResult.downMonthResourceList, RankType.DOWNLOAD);
                    }
                }
            }

            // Errors and cancellation add no cards and leave the container as inflated.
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

    /**
     * Called once per list, and cards appear in call order; type is final so the click listener
     * can capture it.
     */
    private void bindData(String title, ArrayList<Resource> resources, final int type) {
        ViewHolder holder = new ViewHolder();
        // Inflating with a null parent drops the root's layout_ attributes, so the card gets the
        // container's default params when it is added below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_rank, null);
        // Fills the holder's @ViewInject fields from this card's view; this must happen before any
        // holder field is used.
        x.view().inject(holder, view);
        holder.tvRankTitle.setText(title);
        holder.tvRankFirstName.setText(resources.get(0).resourceName);
        // coverUrl is appended to Request.SERVER, so it must be a path relative to that prefix.
        Glide.with(getActivity()).load(Request.SERVER + resources.get(0).coverUrl)
                .placeholder(R.drawable.default_img)
                .into(holder.imgRankFirst);
        // remaining entries are listed as numbered text lines
        for (int i = 1; i < resources.size(); i++) {
            TextView textView = new TextView(getActivity());
            textView.setMaxLines(1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 0, 10);
            textView.setLayoutParams(layoutParams);
            // Numbering starts at 2 because entry 0 is the pictured first place; for example,
            // index 1 gives "2.Name - Author".
            textView.setText((i + 1) + "." + resources.get(i).resourceName + " - " + resources.get(i).authorName);
            // The lines go into the card's own layoutRankView (the holder field), not the fragment
            // field of the same id.
            holder.layoutRankView.addView(textView);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The RankType code (10 to 13) becomes RankDetailFragment's "type" argument.
                bundle.putInt("type", type);
                ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_RANK_DETAIL, bundle, getString(R.string.app_music_rank));
            }
        });
        layoutRankView.addView(view);
    }

    /**
     * Injection targets for x.view().inject, resolved inside item_rank; tvRankTag is injected but
     * not set by this code.
     */
    class ViewHolder {
        @ViewInject(R.id.tvRankTitle)
        TextView tvRankTitle;
        @ViewInject(R.id.tvRankTag)
        TextView tvRankTag;

        @ViewInject(R.id.layoutRankView)
        LinearLayout layoutRankView;

        @ViewInject(R.id.imgRankFirst)
        ImageView imgRankFirst;
        @ViewInject(R.id.tvRankFirstName)
        TextView tvRankFirstName;
    }

    /**
     * Codes passed as "type" to the rank detail screen; RankDetailFragment adds 8 for its second
     * tab, so HOT gives rank types 10 and 18.
     */
    interface RankType {
        int HOT = 10;
        int CLICK = 11;
        int SEARCH = 12;
        int DOWNLOAD = 13;
    }
}
