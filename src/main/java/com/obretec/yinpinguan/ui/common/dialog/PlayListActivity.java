/*
 * Shows the playback queue held by PlayService as a list, with tap to play, per-row delete and
 * clear-all. onCreate sizes the panel and binds the service, but the adapter is only created in
 * onServiceConnected. Until the binding arrives, mPlayService and mAdapter stay null, and the
 * click handlers depend on that order. Each action changes the queue through the service, then
 * calls notifyDataSetChanged so the rows re-read the list and the highlighted item. The binding is
 * released in onDestroy.
 */
package com.obretec.yinpinguan.ui.common.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.deanlib.ootb.utils.DeviceUtils;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.service.PlayService;
import com.obretec.yinpinguan.ui.base.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_play_list)
public class PlayListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.layoutView)
    LinearLayout layoutView;
    @ViewInject(R.id.tvPlayListCount)
    TextView tvPlayListCount;
    @ViewInject(R.id.listPlayListView)
    ListView listPlayListView;

    PlayService mPlayService;
    ListAdapter mAdapter;

    /**
     * Once the binder arrives, builds the adapter on the list returned by getPlayList. The adapter
     * keeps that list object and rereads it on every refresh.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayService.PlayBinder binder = (PlayService.PlayBinder) service;
            mPlayService = binder.getService();
            mAdapter = new ListAdapter(mPlayService.getPlayList());
            listPlayListView.setAdapter(mAdapter);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        loadData();
    }

    private void initView() {
        ViewGroup.LayoutParams params = layoutView.getLayoutParams();
        // Divides before multiplying, so a 1920-pixel screen gives 1920 / 7 = 274, times 5 = 1370,
        // about five sevenths of the height. The existing params object is changed in place.
        params.height = DeviceUtils.getSreenHight() / 7 * 5;
        listPlayListView.setOnItemClickListener(this);
    }

    private void loadData() {
        Intent serviceIntent = new Intent(this, PlayService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection callback then
        // fills the list.
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @Event(R.id.tvCollectAll)
    private void collect(View v) {

    }

    @Event(R.id.imgClose)
    private void close(View v) {
        finish();
    }

    @Event(R.id.tvClearAll)
    private void clear(View v) {
        mPlayService.deleteAudioAll();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemId returns the position, so id is the row index passed to playAudio.
        mPlayService.playAudio((int) id);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in loadData.
        unbindService(connection);
    }

    class ListAdapter extends BaseAdapter {
        ArrayList<IPlayEntity> list;

        public ListAdapter(ArrayList<IPlayEntity> list) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_play_list_item, null);
                holder = new ViewHolder();
                // xUtils fills the holder's annotated fields from the inflated row. The holder is
                // kept in the tag so recycled rows skip the lookup.
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvPlayItemName.setText(list.get(position).getPlayName());
            // The row at the service's current list position is drawn green and every other row
            // gray. Recycled views need both branches so an old highlight is reset.
            if (mPlayService.getListPosition() == position) {
                holder.tvPlayItemName.setTextColor(Color.rgb(26, 173, 25));
            } else {
                holder.tvPlayItemName.setTextColor(Color.GRAY);
            }
            // A new listener is set on every bind because recycled rows change position. It
            // captures this row's index for deleteAudio.
            holder.imgPlayItemClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayService.deleteAudio(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        @ViewInject(R.id.tvPlayItemName)
        TextView tvPlayItemName;
        @ViewInject(R.id.imgPlayItemClose)
        ImageView imgPlayItemClose;
    }
}
