/*
 * Lists the catalogs under one catalog id as picture rows and opens a chosen one in a detail
 * screen. onViewCreated reads "catalogID" only when arguments exist. It calls initView before
 * loadData, because the reply appends into the list that initView creates. Pull gestures are
 * disabled and both refresh callbacks are empty, so the list loads once per view creation. A tap
 * either shows VIEW_LOCAL_FEATURES_DETAIL with that catalog's id and name, or shows a toast when
 * the catalog is not marked "SHOW".
 */
package com.obretec.yinpinguan.ui.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.DeviceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Catalog;
import com.obretec.yinpinguan.data.io.find.GetLocalCatalogListReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_local_features)
public class LocalFeaturesFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2{
    @ViewInject(R.id.pullListView)
    PullToRefreshListView pullListView;

    /**
     * Backing data for ListAdapter and for click lookup; it is created empty in initView and only
     * grows after that.
     */
    ArrayList<Catalog> mCatalogList;
    ListAdapter mAdapter;
    /**
     * Catalog whose children are requested; it is 0 if the argument key is missing.
     */
    int catalogId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null){
            catalogId = getArguments().getInt("catalogID");
            initView();
            loadData();
        }
    }

    private void initView(){
        mCatalogList = new ArrayList<Catalog>();
        mAdapter = new ListAdapter();
        pullListView.setAdapter(mAdapter);
        pullListView.setOnItemClickListener(this);
        // With the mode disabled, pull gestures never reach the refresh listener;
        // onRefreshComplete in onFinished then only ends any refreshing state.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setOnRefreshListener(this);

    }

    private void loadData(){
        GetLocalCatalogListReq req = new GetLocalCatalogListReq(getActivity(), catalogId);
        req.execute(new Request.RequestCallback<ArrayList<Catalog>>() {
            @Override
            public void onSuccess(ArrayList<Catalog> catalogArrayList) {
                // A null reply is ignored silently; only a non-null list is appended or reported
                // as empty.
                if (catalogArrayList != null){
                    // An empty list shows the "no more" toast below.
                    if (catalogArrayList.size() > 0) {
                        mCatalogList.addAll(catalogArrayList);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the refresh state is always ended.
                pullListView.onRefreshComplete();

            }
        });
    }

    /**
     * The row is found by id, and getItemId returns the row's index in mCatalogList. The lookup
     * therefore stays on the data index even if the list view counts extra header rows in
     * position. The host activity must be MainActivity for the cast to work.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only catalogs marked as visible can be opened
        if ("SHOW".equals(mCatalogList.get((int)id).catalogVisable)) {
            Bundle bundle = new Bundle();
            // The id is passed under "catalogID", the same key LocalFeaturesDetailFragment reads
            // in onViewCreated.
            bundle.putInt("catalogID", mCatalogList.get((int)id).catalogId);
            ((MainActivity)getActivity()).showFragment(ViewIndex.VIEW_LOCAL_FEATURES_DETAIL, bundle, mCatalogList.get((int)id).catalogName);
        }else{
            // Hidden catalogs only show a fixed not-yet-open message and open no screen.
            Toast.makeText(getActivity(), "建设中，暂未开放", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Left empty because the refresh mode set in initView is DISABLED.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }

    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mCatalogList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCatalogList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id that onItemClick uses to index mCatalogList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when none is recycled. The injected holder is kept in the
            // view's tag, so reused rows skip the view lookups.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_features_item, null);
                holder = new ViewHolder();
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvActItemTitle.setText(mCatalogList.get(position).catalogName);
            // The image spans the full screen width, and its height is width / 3.5 truncated to
            // int. For example, a 1080 px width gives 308 px (1080 / 3.5 = 308.57).
            holder.imgActItemView.getLayoutParams().width = DeviceUtils.getSreenWidth();
            holder.imgActItemView.getLayoutParams().height = (int) (DeviceUtils.getSreenWidth() / 3.5);
            // coverUrl is appended straight to Request.SERVER; the default background shows while
            // loading and on failure.
            Glide.with(parent.getContext()).load(Request.SERVER + mCatalogList.get(position).coverUrl)
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(holder.imgActItemView);
            return convertView;
        }
    }

    /**
     * x.view().inject fills these fields from the row view by their ids.
     */
    class ViewHolder{
        @ViewInject(R.id.imgActItemView)
        ImageView imgActItemView;
        @ViewInject(R.id.tvActItemTitle)
        TextView tvActItemTitle;
    }
}
