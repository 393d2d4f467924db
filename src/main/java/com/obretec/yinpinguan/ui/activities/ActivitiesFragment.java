/*
 * Shows a paged list of activities fetched from the server, and opens an activity's detail page in
 * a web view when a row is tapped. onViewCreated builds the list and its adapter, then requests
 * page cpage. Each successful page is appended to mActivitiesList, which ListAdapter reads
 * directly. Pulling down resets cpage to 1 and clears the list before reloading, while pulling up
 * advances cpage and appends the next page. On an error, a cancel or a page with no items, cpage
 * is passed through ViewHelper.getErrorPage, and each finished request ends the pull indicator.
 */
package com.obretec.yinpinguan.ui.activities;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Activities;
import com.obretec.yinpinguan.data.entity.req.ActivitiesResult;
import com.obretec.yinpinguan.data.io.activities.GetActivityIndexReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.ui.common.ViewHelper;
import com.obretec.yinpinguan.ui.common.ViewIndex;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_list)
public class ActivitiesFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2{
    @ViewInject(R.id.pullListView)
    PullToRefreshListView pullListView;

    /**
     * Backing list for ListAdapter; it grows across pages and is emptied only by a pull-down
     * refresh.
     */
    ArrayList<Activities> mActivitiesList;
    ListAdapter mAdapter;

    /**
     * One-based number of the page most recently requested; loadData sends it, and the refresh
     * handlers set it before each call.
     */
    int cpage = 1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because the request callbacks append to mActivitiesList and
        // notify mAdapter, and both are created there.
        initView();
        loadData();
    }

    private void initView(){
        mActivitiesList = new ArrayList<>();
        mAdapter = new ListAdapter();
        pullListView.setAdapter(mAdapter);
        pullListView.setOnItemClickListener(this);
        // BOTH enables two gestures: pull-down reloads from page 1 and pull-up fetches the next
        // page, routed to the OnRefreshListener2 methods below.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);
    }

    private void loadData(){
        new GetActivityIndexReq(getActivity(),cpage).execute(new Request.RequestCallback<ActivitiesResult>() {
            @Override
            public void onSuccess(ActivitiesResult o) {
                // A null result changes neither the list nor cpage; only the pull indicator is
                // reset, in onFinished.
                if (o != null) {
                    // A null activityList is treated as "no more items": nothing is appended, cpage
                    // steps back and a short toast is shown.
                    if (o.activityList != null) {
                        mActivitiesList.addAll(o.activityList);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        cpage = ViewHelper.getErrorPage(cpage);
                        Toast.makeText(getActivity(), R.string.app_no_more, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request gets the same page adjustment as a page with no items, so cpage
                // follows one rule for both outcomes.
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                cpage = ViewHelper.getErrorPage(cpage);
            }

            @Override
            public void onFinished() {
                // Ends the refresh animation started by either pull gesture, so the list accepts
                // the next pull.
                pullListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // id comes from ListAdapter.getItemId, which returns the row index, so it indexes
        // mActivitiesList directly. The URL is the server address plus a path built from the
        // activity id; for example, activityId 7 gives "/activity/item-7-1".
        bundle.putString("url",Request.SERVER + "/activity/item-" + mActivitiesList.get((int)id).activityId + "-1");
        ((MainActivity)getActivity()).showFragment(ViewIndex.VIEW_WEBVIEW, bundle, "活动详情");
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        cpage = 1;
        // Clearing and notifying before the request keeps old rows from showing, and keeps page 1
        // from being appended after them.
        mActivitiesList.clear();
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page number is advanced before the request; if the request fails or returns no
        // items, the callback adjusts cpage again.
        cpage++;
        loadData();
    }

    /**
     * Reads mActivitiesList directly and uses the row index as the item id, which onItemClick
     * relies on.
     */
    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mActivitiesList.size();
        }

        @Override
        public Object getItem(int position) {
            return mActivitiesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(
                        R.layout.layout_activities_item, null);
                holder = new ViewHolder();
                // Fills the @ViewInject fields of the new ViewHolder from the inflated row; the
                // holder is then stored as the row's tag for reuse.
                x.view().inject(holder,convertView);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvActItemTitle.setText(mActivitiesList.get(position).activityName);
            // The date field of the item layout is hidden on every bind; the activity time is
            // shown in the subtitle instead.
            holder.tvActItemDate.setVisibility(View.GONE);
            holder.tvActItemSubtitle.setText(mActivitiesList.get(position).activityTime);
            // coverUrl is appended to Request.SERVER; default_bg shows while the image loads and
            // if the load fails.
            Glide.with(parent.getContext())
                    .load(Request.SERVER + mActivitiesList.get(position).coverUrl)
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(holder.imgActItemView);

            return convertView;
        }
    }

    /**
     * Its fields are filled by xUtils injection in getView, not by findViewById.
     */
    class ViewHolder{
        @ViewInject(R.id.tvActItemTitle)
        TextView tvActItemTitle;
        @ViewInject(R.id.tvActItemSubtitle)
        TextView tvActItemSubtitle;
        @ViewInject(R.id.tvActItemTag)
        TextView tvActItemTag;
        @ViewInject(R.id.tvActItemDate)
        TextView tvActItemDate;
        @ViewInject(R.id.imgActItemView)
        ImageView imgActItemView;
    }
}
