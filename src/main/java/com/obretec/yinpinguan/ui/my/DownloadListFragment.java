/*
 * Shows a user's downloads in one of two modes, either the tasks still in progress or the finished
 * files, and lets each be resumed, paused, played or deleted. loadData fills mDownloadlist from
 * DownloadTaskManager, binds it to a DownloadAdapter and installs a click handler for the mode. In
 * progress mode each unfinished task gets a MyDownloadListener whose callbacks update the task and
 * refresh the adapter on the UI thread. While the page is visible, EditMessage events arriving
 * over EventBus switch the list into a selectable form, toggle select-all and delete selected
 * tasks with their files.
 */
package com.obretec.yinpinguan.ui.my;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;
import com.obretec.yinpinguan.data.entity.db.ResourceFileDAO;
import com.obretec.yinpinguan.data.entity.msg.DownloadMessage;
import com.obretec.yinpinguan.data.entity.msg.EditMessage;
import com.obretec.yinpinguan.download.DownloadAdapter;
import com.obretec.yinpinguan.download.DownloadListener;
import com.obretec.yinpinguan.download.DownloadState;
import com.obretec.yinpinguan.download.DownloadTask;
import com.obretec.yinpinguan.download.DownloadTaskManager;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.common.MainActivity;
import com.obretec.yinpinguan.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the ContentView annotation and the three views from ViewInject; loadData
 * uses them, so they must be bound before it runs.
 */
@ContentView(R.layout.fragment_download_list)
public class DownloadListFragment extends BaseFragment {

	@ViewInject(R.id.listDownloadView)
	ListView listDownloadView;

	@ViewInject(R.id.tvDownloadAll)
	TextView tvDownloadAll;

	@ViewInject(R.id.imgRankListSelectAll)
	TextView imgRankListSelectAll;

	DownloadAdapter mDownloadAdapter;

	/**
	 * Shared by the adapter, both click handlers, the listeners and EditEvent, and the same list
	 * is passed to every DownloadAdapter built here.
	 */
	List<DownloadTask> mDownloadlist;

	/**
	 * Kept as a field so the delete and close handlers, created before the dialog exists, can
	 * dismiss it.
	 */
	AlertDialog dialog;

	/**
	 * Set once in onViewCreated; it picks which list loadData builds, what tvDownloadAll does and
	 * how a finished download changes the list.
	 */
	int type;

	/**
	 * True between the TYPE_OPEN and TYPE_CLOSE edit messages; a row tap then toggles selection
	 * instead of acting on the task.
	 */
	boolean isEdit;

	/**
	 * Mirrors whether every task is selected, so the select-all toggle knows which icon to show
	 * next.
	 */
	boolean isAllSelect;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mDownloadlist = new ArrayList<>();
		// Without arguments nothing is loaded and no adapter is set, so the list stays empty.
		if (getArguments() != null) {
			type = getArguments().getInt("type");// 0下载列表 1已下载列表
			loadData();
		}
	}

	@Event(R.id.tvDownloadAll)
	private void all(View v) {
		// Only paused tasks are resumed; failed or running ones are left as they are.
		if (type == 0) {// 全部开始
			for (DownloadTask task : mDownloadlist) {
				if (task.getDownloadState() == DownloadState.PAUSE)
					DownloadTaskManager.getInstance(getActivity()).continueDownload(task);
			}
		} else {// 全部播放
			if (mDownloadlist != null) {
				ArrayList<IPlayEntity> fileDAOs = new ArrayList<IPlayEntity>();
				for (DownloadTask task : mDownloadlist) {
					// The play path is the folder, "/" and the file name, as in onDownloadFinishedClick.
					fileDAOs.add(new ResourceFileDAO(task.getFileId(), "", task.getFileName(), task.getSubText(), task.getThumbnail(), task.getFilePath() + "/" + task.getFileName()));
				}
				// addAudioAll returns the position to start from, which playAudio then plays.
				int position = ((MainActivity) getActivity()).mPlayService.addAudioAll(fileDAOs);
				((MainActivity) getActivity()).mPlayService.playAudio(position);
			}
		}
	}

	public void loadData() {
		if (type == 0) {
			tvDownloadAll.setText("全部开始");
			// Replaces the empty list made in onViewCreated with the manager's in-progress tasks.
			mDownloadlist = DownloadTaskManager.getInstance(getActivity()).getDownloadingTask();
			listDownloadView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (isEdit) {
						// In edit mode the row id is used as the list index to flip that task's
						// selection.
						mDownloadlist.get((int) id).isSelected = !mDownloadlist.get((int) id).isSelected;
						mDownloadAdapter.notifyDataSetChanged();
						int count = 0;
						// Counting stops at the first unselected task, so count reaches the size
						// only when all are selected; with 3 tasks and the second unselected,
						// count ends at 1. An empty list gives 0 == 0 and counts as all selected.
						for (DownloadTask task : mDownloadlist) {
							if (!task.isSelected) {
								break;
							}
							count++;
						}
						// Every task selected sets the all-selected state; any other clears it.
						if (count == mDownloadlist.size()) {
							isAllSelect = true;
							imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn, 0, 0, 0);
						} else {
							isAllSelect = false;
							imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn2, 0, 0, 0);
						}
					} else {
						// Outside edit mode a tap acts by state: finished plays, failed or paused
						// resumes, downloading pauses.
						DownloadTask task = mDownloadlist.get(position);
						switch (task.getDownloadState()) {
						case FINISHED: // 已完成，播放文件
							onDownloadFinishedClick(task);
							break;
						case FAILED: // 失败，继续下载
							LogUtil.i("FAILED continue " + task.getFileName());
							DownloadTaskManager.getInstance(getActivity()).continueDownload(task);
							break;
						case PAUSE: // 暂停状态，继续下载
							LogUtil.i("PAUSE continue " + task.getFileName());
							DownloadTaskManager.getInstance(getActivity()).continueDownload(task);
							break;
						case DOWNLOADING:
							LogUtil.i("DOWNLOADING pause " + task.getFileName());
							DownloadTaskManager.getInstance(getActivity()).pauseDownload(task);
							break;
						default:
							break;
						}
					}
				}
			});
			
			// Finished tasks need no progress updates, so only unfinished ones get a listener;
			// onDestroy removes listeners for the same set.
			for (DownloadTask task : mDownloadlist) {
				if (!task.getDownloadState().equals(DownloadState.FINISHED)) {
					LogUtil.d("add listener");
					addListener(task);
				}
			}
		} else {
			tvDownloadAll.setText("全部播放");
			// Cleared and refilled in place, so it keeps only finished tasks whose user id matches
			// the current user.
			mDownloadlist.clear();
			List<DownloadTask> tasks = DownloadTaskManager.getInstance(getActivity()).getFinishedDownloadTask();
			for (DownloadTask task : tasks) {
				if (task.getUserId() == UserManager.user.userId)
					mDownloadlist.add(task);
			}
			listDownloadView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					LogUtil.d("arg2" + position + " mDownloadedlist" + mDownloadlist.size());
					if (isEdit) {
						mDownloadlist.get((int) id).isSelected = !mDownloadlist.get((int) id).isSelected;
						mDownloadAdapter.notifyDataSetChanged();
						int count = 0;
						for (DownloadTask task : mDownloadlist) {
							if (!task.isSelected) {
								break;
							}
							count++;
						}
						if (count == mDownloadlist.size()) {
							isAllSelect = true;
							imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn, 0, 0, 0);
						} else {
							isAllSelect = false;
							imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn2, 0, 0, 0);
						}
					} else
						onDownloadFinishedClick(mDownloadlist.get(position));
				}
			});
		}
		// Rebuilt on every load with the non-edit flag; EditEvent passes true when edit mode
		// opens.
		mDownloadAdapter = new DownloadAdapter(getActivity(), 0, mDownloadlist, false);
		listDownloadView.setAdapter(mDownloadAdapter);
	}

	public void reloadList() {
		// Runs loadData again, which in progress mode registers listeners again for each
		// unfinished task.
		loadData();
	}

	@Override
	public void onDestroy() {
		if (mDownloadlist != null) {
			for (DownloadTask task : mDownloadlist) {
				if (!task.getDownloadState().equals(DownloadState.FINISHED)) {
					LogUtil.d("remove listener");
					removeListener(task);
				}
			}
		}
		// Also unregisters when destroyed as the visible page.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void addListener(DownloadTask task) {
		DownloadTaskManager.getInstance(getActivity()).registerListener(task, new MyDownloadListener(task));
	}

	public void removeListener(DownloadTask task) {
		DownloadTaskManager.getInstance(getActivity()).removeListener(task);
	}

	/**
	 * Bound to one task, it copies download callbacks into that task's state, then posts
	 * notifyDataSetChanged through runOnUiThread so the adapter is refreshed on the UI thread.
	 */
	class MyDownloadListener implements DownloadListener {

		private DownloadTask task;

		public MyDownloadListener(DownloadTask downloadTask) {
			this.task = downloadTask;
		}

		@Override
		public void onDownloadStop() {
			LogUtil.d("onDownloadStop");
			// A stop is shown the same way as a pause, so tapping the row resumes it.
			task.setDownloadState(DownloadState.PAUSE);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onDownloadPause() {
			LogUtil.d("onDownloadPause");
			task.setDownloadState(DownloadState.PAUSE);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onDownloadProgress(long finished, long total, int speed) {
			task.setDownloadState(DownloadState.DOWNLOADING);
			task.setFinishedSize(finished);
			task.setTotalSize(total);
			// Progress is computed in long before the cast; 512 of 2048 bytes gives 51200 / 2048 =
			// 25. A total of 0 yields 0 instead of dividing by zero.
			task.setPercent(total != 0 ? (int) (finished * 100 / total) : 0);
			task.setSpeed(speed);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onDownloadFail() {
			LogUtil.d("onDownloadFail");
			task.setDownloadState(DownloadState.FAILED);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onDownloadStart() {
			// A started download shows as initializing until the first progress callback sets it
			// to downloading.
			task.setDownloadState(DownloadState.INITIALIZE);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mDownloadAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onDownloadFinish(String filename) {
			LogUtil.d("onDownloadFinish");
			task.setDownloadState(DownloadState.FINISHED);
			task.setFinishedSize(task.getFinishedSize());
			task.setPercent(100);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// In progress mode the finished task leaves this list and a DownloadMessage is
					// posted; in finished mode it is appended.
					if (type == 0) {
						EventBus.getDefault().post(new DownloadMessage(DownloadState.FINISHED));
						mDownloadAdapter.remove(task);
					} else
						mDownloadAdapter.add(task);
					mDownloadAdapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * 完成下载点击
	 * 
	 * @param task
	 */
	public void onDownloadFinishedClick(DownloadTask task) {
		LogUtil.d(task.getFilePath() + "/" + task.getFileName());
		// Plays this one file directly, unlike all(), which queues every finished file first.
		ResourceFileDAO file = new ResourceFileDAO(task.getFileId(), "", task.getFileName(), task.getSubText(), task.getThumbnail(), task.getFilePath() + "/" + task.getFileName());
		((MainActivity) getActivity()).mPlayService.playAudio(file);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Events are received only while the page is visible, so edit messages reach the shown
		// page.
		if (getUserVisibleHint()) {
			EventBus.getDefault().register(this);
		} else {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EditEvent(EditMessage msg) {
		if (msg.type == EditMessage.TYPE_DELETE_DOWNLOAD) {
			boolean isHaveSelected = false;
			// A delete request with no task selected shows a toast and opens no dialog.
			for (DownloadTask task : mDownloadlist) {
				if (task.isSelected) {
					isHaveSelected = true;
					break;
				}
			}
			if (!isHaveSelected) {
				Toast.makeText(getActivity(), "没有选中的项", Toast.LENGTH_SHORT).show();
				return;
			}
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_textview, null);
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setTextColor(Color.RED);
			textView.setText("删除");
			TextView close = (TextView) view.findViewById(R.id.close);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walking backwards means each removal shifts only indices already visited.
					for (int i = mDownloadlist.size() - 1; i >= 0; i--) {
						if (mDownloadlist.get(i).isSelected) {
							// Both the task record and its downloaded file are deleted before the
							// task leaves the list.
							DownloadTaskManager.getInstance(getActivity()).deleteDownloadTask(mDownloadlist.get(i));
							DownloadTaskManager.getInstance(getActivity()).deleteDownloadTaskFile(mDownloadlist.get(i));
							mDownloadlist.remove(i);
						}
					}
					mDownloadAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog = new AlertDialog.Builder(getActivity()).setView(view).show();
		} else if (msg.type == EditMessage.TYPE_OPEN) {
			isEdit = true;
			imgRankListSelectAll.setVisibility(View.VISIBLE);
			imgRankListSelectAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The icon is set from the old state before isAllSelect flips, then every task
					// takes the new value.
					if (isAllSelect)
						imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn2, 0, 0, 0);
					else
						imgRankListSelectAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radiobtn, 0, 0, 0);
					isAllSelect = !isAllSelect;
					for (DownloadTask task : mDownloadlist)
						task.isSelected = isAllSelect;
					mDownloadAdapter.notifyDataSetChanged();
				}
			});
			// Rebuilding with true switches the adapter into its edit form; TYPE_CLOSE rebuilds it
			// with false.
			mDownloadAdapter = new DownloadAdapter(getActivity(), 0, mDownloadlist, true);
			listDownloadView.setAdapter(mDownloadAdapter);
		} else if (msg.type == EditMessage.TYPE_CLOSE) {
			isEdit = false;
			imgRankListSelectAll.setVisibility(View.GONE);
			mDownloadAdapter = new DownloadAdapter(getActivity(), 0, mDownloadlist, false);
			listDownloadView.setAdapter(mDownloadAdapter);
		}
	}

}
