/*
 * Shows one result list for a search, either resources or authors, chosen by the "key" and
 * "searchType" arguments that SearchFragment supplies. Results arrive page by page through
 * SearchReq using cpage: pulling down resets to page 1 and clears the list, pulling up asks for
 * the next page, and each reply is appended to mList. mList is untyped and holds Resource or
 * Author objects, so getView and onItemClick cast by the same searchType test used when filling
 * it. If the fragment has no arguments, no adapter, listeners or load are set up.
 */
package com.obretec.yinpinguan.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.glide.GlideCircleTransform;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Author;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.req.SearchResult;
import com.obretec.yinpinguan.data.io.common.SearchReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search_result)
public class SearchResultFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {

    @ViewInject(R.id.pullSearchList)
    PullToRefreshListView pullSearchList;
    ListAdapter listAdapter;
    /**
     * Holds Resource objects for "resourceName" searches and Author objects for "authorName"
     * searches; every cast in this class depends on that pairing.
     */
    ArrayList mList;

    String key;//搜索关键字
    String searchType;//搜索类型
    /**
     * Starts at 1; pull-up increments it before loading, and pull-down sets it back to 1.
     */
    int cpage = 1;//搜索页码

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null){
            key = getArguments().getString("key");
            searchType = getArguments().getString("searchType");
            initView();
            loadData();
        }
    }

    private void initView(){
        mList = new ArrayList();
        listAdapter = new ListAdapter();
        pullSearchList.setAdapter(listAdapter);
        pullSearchList.setOnRefreshListener(this);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        pullSearchList.setMode(PullToRefreshBase.Mode.BOTH);
        pullSearchList.setOnItemClickListener(this);
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListItemViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ListItemViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, null);

                viewHolder = new ListItemViewHolder();
                x.view().inject(viewHolder, convertView);

                convertView.setTag(viewHolder);
            }

            // Must use the same searchType branch as loadData, since the cast here only holds for
            // the object type added there.
            if("resourceName".equals(searchType)) {
                viewHolder.tvListItemTitle.setText(((Resource) mList.get(position)).resourceName);
                viewHolder.tvListItemSubTitle.setText(((Resource) mList.get(position)).authorName);
                // Cover paths are joined onto Request.SERVER; the default image shows while
                // loading and on failure.
                Glide.with(parent.getContext())
                        .load(Request.SERVER + ((Resource)mList.get(position)).coverUrl)
                        .placeholder(R.drawable.default_img)
                        .error(R.drawable.default_img)
                        .into(viewHolder.imgListItemView);

            }else if("authorName".equals(searchType)){
                viewHolder.tvListItemTitle.setText(((Author) mList.get(position)).authorName);
                // Author rows have no subtitle, so it is hidden; all rows in one fragment share
                // one searchType.
                viewHolder.tvListItemSubTitle.setVisibility(View.GONE);
                Glide.with(parent.getContext())
                        .load(Request.SERVER + ((Author)mList.get(position)).coverUrl)
                        .transform(new GlideCircleTransform(parent.getContext()))
                        .placeholder(R.drawable.default_img_c)
                        .error(R.drawable.default_img_c)
                        .into(viewHolder.imgListItemView);
            }

            return convertView;
        }
    }

    private void loadData(){
        // The request asks for page cpage with the fixed key and searchType.
        new SearchReq(getActivity(), key, searchType, cpage).execute(new Request.RequestCallback<SearchResult>() {
            @Override
            public void onSuccess(SearchResult o) {
                // A null result is read as no data: the toast says "no more" past page one,
                // otherwise "no content", and cpage steps back. No toast shows while the page is
                // not visible to the user.
                if(o != null) {
                    //搜索结果成功
                    if("resourceName".equals(searchType)){
                        if(o.resourceList != null) mList.addAll(o.resourceList);
                    }else if("authorName".equals(searchType)){
                        if(o.authorList != null) mList.addAll(o.authorList);
                    }
                    // New items are appended after earlier pages, so the list grows with each
                    // pull-up.
                    listAdapter.notifyDataSetChanged();
                }else if(getUserVisibleHint()){
                    if(cpage > 1) Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                    else Toast.makeText(getActivity(), R.string.app_no_content, Toast.LENGTH_SHORT).show();
                }
                if(o == null) cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Error and cancel adjust cpage through the same ViewHelper.getErrorPage call used
                // for a null reply.
                cpage = ViewHelper.getErrorPage(cpage);

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // Stops the pull-to-refresh indicator once the request ends.
                pullSearchList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting the page and clearing before loading makes the reload begin at page one;
        // notifying first empties the list on screen right away.
        cpage = 1;
        mList.clear();
        listAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before loading, so after page 1 the request asks for page 2.
        cpage++;
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if("resourceName".equals(searchType)) {
            Bundle bundle = new Bundle();
            // Uses id, which getItemId sets to the adapter index, to pick the Resource whose
            // resourceId opens the audio view.
            bundle.putInt("resourceID", ((Resource) mList.get((int)id)).resourceId);
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_AUDIO, bundle);
        }else if("authorName".equals(searchType)){
            Bundle bundle = new Bundle();
            // Passes the author's name, not an id, to the author view.
            bundle.putString("name", ((Author) mList.get((int)id)).authorName);
            ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_AUTHOR, bundle);
        }
    }
}
