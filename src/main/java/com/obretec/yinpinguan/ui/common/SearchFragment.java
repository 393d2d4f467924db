/*
 * Runs a search screen: it shows hot words fetched from the server and the ten newest saved
 * searches, and each way of choosing a query (keyboard search key, tapping a history row, tapping
 * a hot word) puts text in ed_search and calls search(). search() hides the suggestion panel,
 * attaches a two-page pager of SearchResultFragment pages and saves the query as a new
 * SearchHistory record. ed_search is the shared state: ViewPagerAdapter reads it when it builds
 * each page, so a page searches for whatever the box held at that moment. The player is hidden
 * while suggestions show, and shown again on search or cancel.
 */
package com.obretec.yinpinguan.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.deanlib.ootb.data.db.DB;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.utils.DeviceUtils;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.HotWord;
import com.obretec.yinpinguan.data.entity.SearchHistory;
import com.obretec.yinpinguan.data.io.common.GetHotWordsReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_search)
public class SearchFragment extends BaseFragment implements TextView.OnEditorActionListener {

    @ViewInject(R.id.layoutSearchView)
    View layoutSearchView;
    @ViewInject(R.id.tabs)
    TabLayout tabs;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.ed_search)
    EditText ed_search;

    @ViewInject(R.id.fl_hot_search)
    TagFlowLayout fl_hot_search;
    @ViewInject(R.id.lv_history_search)
    ListView lv_history_search;

    LayoutInflater mInflater;
    /**
     * Page titles; index 0 pairs with the "resourceName" page and index 1 with "authorName" in
     * ViewPagerAdapter.getItem, and the array length sets the page count.
     */
    int[] titles = {R.string.app_audio, R.string.app_author};

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before loadData because the hot-word callback inflates its tag views with this
        // inflater.
        mInflater = LayoutInflater.from(getActivity());
        initView();
        loadData();
        try {
            // The true flag asks xUtils for descending order, so limit(10) keeps the ten records
            // with the latest date.
            final List<SearchHistory> list = DB.getDbManager().selector(SearchHistory.class).orderBy("date", true).limit(10).findAll();
            if (list != null) {
                // The adapter and the click listener below hold the same list object, so a row the
                // adapter deletes is also gone for the listener.
                lv_history_search.setAdapter(new HistoryAdapter((ArrayList<SearchHistory>) list));

                //搜索历史条目点击
                lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // id equals the row position because HistoryAdapter.getItemId returns the
                        // position.
                        ed_search.setText(list.get((int)id).getName());
                        search();
                    }
                });
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        ed_search.setOnEditorActionListener(this);
        // Stops the pager from saving and restoring its own state when the view is recreated.
        viewPager.setSaveEnabled(false);
        ((MainActivity)getActivity()).hidePlayer();
    }

    private void loadData(){
        // Each call sends a new request and, on a non-null reply, installs a new tag adapter, so
        // the "change" button replaces the shown words; errors and cancels change nothing on
        // screen.
        new GetHotWordsReq(getActivity()).execute(new Request.RequestCallback<ArrayList<HotWord>>() {
            @Override
            public void onSuccess(final ArrayList<HotWord> o) {
                if(o != null) {
                    //热词数据加载成功
                    fl_hot_search.setAdapter(new TagAdapter<HotWord>(o) {
                        @Override
                        public View getView(FlowLayout parent, int position, HotWord o) {
                            TextView tv = (TextView) mInflater.inflate(R.layout.item_hot_words, fl_hot_search, false);
                            tv.setText(o.hotName);
                            return tv;
                        }
                    });
                    fl_hot_search.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            TextView v = (TextView) view;
                            // The tapped tag is restyled as selected before its text becomes the
                            // query.
                            v.setBackgroundResource(R.drawable.app_shape_c_green);
                            v.setTextColor(Color.WHITE);
                            ed_search.setText(v.getText());
                            search();
                            // Returning true marks the tag click as handled.
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(R.id.cancel)
    private void cancel(View v){
        ((MainActivity)getActivity()).showPlayer();
        ((MainActivity)getActivity()).pop();
    }

    @Event(R.id.change)
    private void change(View v){
        loadData();
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action starts a search; returning false in every case leaves the
        // editor's default handling in place.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            //点击了软键盘上的搜索按钮
            DeviceUtils.hideKeyboard(getActivity());
            search();
        }
        return false;
    }

    /**
     * Holds one history row's views, filled by x.view().inject in getView and kept as the row's
     * tag so recycled rows skip the lookup.
     */
    class ViewHolder {
        @ViewInject(R.id.tvSearchHistoryName)
        TextView tvSearchHistoryName;

        @ViewInject(R.id.imgSearchHistoryDelete)
        ImageView imgSearchHistoryDelete;
    }

    class HistoryAdapter extends BaseAdapter {

        ArrayList<SearchHistory> list;
        public HistoryAdapter(ArrayList<SearchHistory> list){
            this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as id; the history click listener reads the list by this id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, null);

                viewHolder = new ViewHolder();
                x.view().inject(viewHolder, convertView);

                convertView.setTag(viewHolder);
            }

            viewHolder.tvSearchHistoryName.setText(list.get(position).getName());

            // Set again on every bind because rows are recycled; the final position ties the
            // listener to the row it currently shows.
            viewHolder.imgSearchHistoryDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The database delete runs first, so if it throws, the in-memory list and
                        // the screen stay unchanged.
                        DB.getDbManager().delete(SearchHistory.class, WhereBuilder.b("id", "=", list.get(position).getId()));
                        list.remove(position);
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                }
            });

            return convertView;
        }
    }

    public void search(){
        layoutSearchView.setVisibility(View.GONE);
        // A new adapter each time makes the pager build fresh result pages from the current query
        // text.
        viewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        tabs.setupWithViewPager(viewPager);

        ((MainActivity)getActivity()).showPlayer();

        //保存搜索记录
        SearchHistory sh = new SearchHistory();
        // Each search saves a new record, so repeating the same text adds another row rather than
        // updating the old one.
        sh.setName(ed_search.getText().toString());
        sh.setDate(System.currentTimeMillis());
        try {
            DB.getDbManager().save(sh);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            SearchResultFragment fragment = new SearchResultFragment();
            Bundle b = new Bundle();
            // The query is read when the page is created, not when the adapter was made.
            b.putString("key", ed_search.getText().toString());
            // Only positions 0 and 1 exist (titles has two entries); each sets the searchType the
            // result page reads.
            switch (position) {
                case 0:
                    b.putString("searchType", "resourceName");
                    break;
                case 1:
                    b.putString("searchType", "authorName");
                    break;
            }
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
