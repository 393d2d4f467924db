/*
 * Maps integer screen ids to fragment instances for the UI layer. getView uses the tens digit of
 * an id to pick a group switch, and an inner switch then picks the fragment class to build. A
 * static map of soft references remembers the last fragment made for each id. A few screens reuse
 * that cached instance, while the rest get a fresh one on every call. Before the lookup, a cached
 * fragment whose activity is finishing is dropped. An OutOfMemoryError while building or caching
 * clears the whole map and requests garbage collection.
 */
package com.obretec.yinpinguan.ui.common;

import com.obretec.yinpinguan.ui.activities.ActivitiesFragment;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.ui.find.AudioFragment;
import com.obretec.yinpinguan.ui.find.AuthorFragment;
import com.obretec.yinpinguan.ui.find.CatalogDetailFragment;
import com.obretec.yinpinguan.ui.find.ChooseClassificationFragment;
import com.obretec.yinpinguan.ui.find.ClassificationFragment;
import com.obretec.yinpinguan.ui.find.FindFragment;
import com.obretec.yinpinguan.ui.find.LocalFeaturesDetailFragment;
import com.obretec.yinpinguan.ui.find.LocalFeaturesFragment;
import com.obretec.yinpinguan.ui.find.PromotionDetailFragment;
import com.obretec.yinpinguan.ui.find.PromotionFragment;
import com.obretec.yinpinguan.ui.find.PromotionMoreFragment;
import com.obretec.yinpinguan.ui.find.RankDetailFragment;
import com.obretec.yinpinguan.ui.find.RankFragment;
import com.obretec.yinpinguan.ui.find.RankListDetailFragment;
import com.obretec.yinpinguan.ui.find.RecommendFragment;
import com.obretec.yinpinguan.ui.find.RelateRecommendFragment;
import com.obretec.yinpinguan.ui.my.DownloadManageFragment;
import com.obretec.yinpinguan.ui.my.MyAudioFragment;
import com.obretec.yinpinguan.ui.my.MyAudioListFragment;
import com.obretec.yinpinguan.ui.my.MyFragment;
import com.obretec.yinpinguan.ui.my.SettingsFragment;
import com.obretec.yinpinguan.ui.volunteer.VolunteerFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ViewIndex {
	/**
	 * Ids are grouped by tens digit, which getView uses for its outer switch. For example,
	 * VIEW_RANK_DETAIL is 15, and 15 / 10 = 1, so it is resolved in the SWITCHINDEX_1 block. An id
	 * needs both a block for its decade and a case inside it, otherwise getView returns null.
	 */
	public static final int VIEW_TEST1 = 0;
	public static final int VIEW_FIND = 1;
	public static final int VIEW_ACTIVITIES = 2;
	public static final int VIEW_MY = 3;
	public static final int VIEW_SETTINGS = 4;
	public static final int VIEW_VOLUNTEER = 6;

	public static final int VIEW_RECOMMEND = 11;
	public static final int VIEW_CLASSIFICATION = 12;
	public static final int VIEW_PROMOTION = 13;
	public static final int VIEW_RANK = 14;
	public static final int VIEW_RANK_DETAIL = 15;
	public static final int VIEW_RANK_LIST = 16;
	public static final int VIEW_CHOOSE_CLASSFICATION = 17;
	public static final int VIEW_PROMOTION_DETAIL = 18;
	public static final int VIEW_PROMOTION_MORE = 19;

	public static final int VIEW_ACTIVITIES_DETAIL = 21;
	public static final int VIEW_UPLOAD_DETAIL = 22;
	public static final int VIEW_TO_UPLOAD = 23;
	public static final int VIEW_CATALOG_DETAIL = 24;
	public static final int VIEW_MY_ACTIVITIES = 25;

	public static final int VIEW_ALL_AUDIO = 31;
	public static final int VIEW_MY_DOWNLOAD = 32;
	public static final int VIEW_MY_RESOURCE_LIST_MANAGE = 33;
	public static final int VIEW_LOCAL_FEATURES = 34;
	public static final int VIEW_LOCAL_FEATURES_DETAIL = 35;
	public static final int VIEW_SETTINGS_NICKNAME = 36;
	public static final int VIEW_REGIST_VERIFY = 37;
	public static final int VIEW_REGIST = 38;
	public static final int VIEW_LOGIN = 39;
	public static final int VIEW_STOP_TIMER = 41;
	public static final int VIEW_ABOUT = 42;
	public static final int VIEW_WEBVIEW = 43;
	public static final int VIEW_CLEAR_CACHE = 44;
	public static final int VIEW_USER_INFO = 45;
	public static final int VIEW_BIND = 46;
	public static final int VIEW_RELATE_RECOMMEND = 47;
	public static final int VIEW_USER_INFO_MODIFY = 48;
	public static final int VIEW_MORE = 49;
	public static final int VIEW_FORGOT_PW = 51;

	public static final int VIEW_SEARCH = 90;
	public static final int VIEW_SEARCH_RESULT = 91;
	public static final int VIEW_AUTHOR = 93;
	public static final int VIEW_AUDIO = 94;

	/**
	 * Holds the most recent fragment per id, keyed by the id as decimal text, so VIEW_CLEAR_CACHE
	 * is stored under "44". Soft references let the garbage collector reclaim entries under memory
	 * pressure, so a key that is present may still yield null from get(). This is shared static
	 * state.
	 */
	public static HashMap<String, SoftReference<BaseFragment>> viewMap = new HashMap<String, SoftReference<BaseFragment>>();

	/**
	 * Returns the fragment for a screen id, or null when the id has no case or construction fails.
	 * For the ids that reuse, a still-live cached fragment is returned as is; all other ids are
	 * constructed anew.
	 */
	public static BaseFragment getView(int view) {
		BaseFragment contentViewTemp = null;
		// A missing key and a cleared soft reference both leave contentViewTemp null.
		SoftReference<BaseFragment> temp = viewMap.get("" + view);
		if (temp != null && temp.get() != null)
			contentViewTemp = temp.get();
		// A fragment still attached to an activity that is finishing is evicted, so it is neither
		// reused nor kept. A detached fragment (getActivity null) skips this check and stays
		// eligible for reuse.
		if (contentViewTemp != null && contentViewTemp.getActivity() != null) {
			if (contentViewTemp.getActivity().isFinishing()) {
				viewMap.remove("" + view);
				contentViewTemp = null;
			}
		}

		BaseFragment contentView = null;
		// Integer division picks the group, so 43 / 10 = 4 goes to the SWITCHINDEX_4 block. Ids
		// with no matching inner case leave contentView null.
		switch (view / 10) {
		case SWITCHINDEX_0:
			try{
				switch (view) {
					// VIEW_TEST1 falls through and yields the same FindFragment as VIEW_FIND.
					case VIEW_TEST1:
					case VIEW_FIND:
						contentView = new FindFragment();
						break;
					case VIEW_MY:
						contentView = new MyFragment();
						break;
					case VIEW_SETTINGS:
						// Settings reuses its cached instance when one is alive, keeping that
						// fragment across calls.
						if (contentViewTemp != null) {
							contentView = contentViewTemp;
						} else {
							contentView = new SettingsFragment();
						}
						break;
					case VIEW_VOLUNTEER:
						contentView = new VolunteerFragment();
						break;
					case VIEW_ACTIVITIES:
						contentView = new ActivitiesFragment();
						break;
				}
			}catch(Exception e){
				// A constructor failure returns contentView as it stands, still null at this
				// point, and skips caching.
				e.printStackTrace();
				return contentView;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
				return contentView;
			}
			break;
		case SWITCHINDEX_1:
			try {
				switch (view) {
					case VIEW_RECOMMEND:
						contentView = new RecommendFragment();
						break;
					case VIEW_CLASSIFICATION:
						contentView = new ClassificationFragment();
						break;
					case VIEW_PROMOTION:
						contentView = new PromotionFragment();
						break;
					case VIEW_RANK:
						contentView = new RankFragment();
						break;
					case VIEW_RANK_DETAIL:
						contentView = new RankDetailFragment();
						break;
					case VIEW_RANK_LIST:
						contentView = new RankListDetailFragment();
						break;
					case VIEW_CHOOSE_CLASSFICATION:
						contentView = new ChooseClassificationFragment();
						break;
					case VIEW_PROMOTION_DETAIL:
						contentView = new PromotionDetailFragment();
						break;
					case VIEW_PROMOTION_MORE:
						contentView = new PromotionMoreFragment();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return contentView;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
				return contentView;
			}
			break;
		// Only VIEW_CATALOG_DETAIL is resolved in this decade; the other 2x ids return null.
		case SWITCHINDEX_2:
			try {
				switch (view) {
					case VIEW_CATALOG_DETAIL:
						contentView = new CatalogDetailFragment();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return contentView;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
				return contentView;
			}
			break;
		case SWITCHINDEX_3:
			try{
				switch (view) {
					case VIEW_ALL_AUDIO:
						contentView = new MyAudioFragment();
						break;
					case VIEW_MY_DOWNLOAD:
						contentView = new DownloadManageFragment();
						break;
					case VIEW_MY_RESOURCE_LIST_MANAGE:
						contentView = new MyAudioListFragment();
						break;
					case VIEW_LOCAL_FEATURES:
						contentView = new LocalFeaturesFragment();
						break;
					case VIEW_LOCAL_FEATURES_DETAIL:
						contentView = new LocalFeaturesDetailFragment();
						break;
					case VIEW_SETTINGS_NICKNAME:
						contentView = new SettingsNicknameFragment();
						break;
					case VIEW_REGIST_VERIFY:
						contentView = new RegistVerifyFragment();
						break;
					case VIEW_REGIST:
						contentView = new RegistFragment();
						break;
					case VIEW_LOGIN:
						contentView = new LoginFragment();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return contentView;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
				return contentView;
			}
			break;
		case SWITCHINDEX_4:
			try{
				switch (view) {
					// The about, clear-cache, user-info, bind and more screens reuse a live cached
					// instance. Webview, related-recommend and modify-user-info are always built
					// fresh.
					case VIEW_ABOUT:
						if (contentViewTemp != null) {
							contentView = contentViewTemp;
						} else {
							contentView = new AboutFragment();
						}
						break;
					case VIEW_WEBVIEW:
						contentView = new WebViewFragment();
						break;
					case VIEW_CLEAR_CACHE:
						if (contentViewTemp != null) {
							contentView = contentViewTemp;
						} else {
							contentView = new CacheFragment();
						}
						break;
					case VIEW_USER_INFO:
						if (contentViewTemp != null) {
							contentView = contentViewTemp;
						} else {
							contentView = new UserInfoFragment();
						}
						break;
					case VIEW_BIND:
						if (contentViewTemp != null) {
							contentView = contentViewTemp;
						} else {
							contentView = new BindSettingsFragment();
						}
						break;
					case VIEW_RELATE_RECOMMEND:
						contentView = new RelateRecommendFragment();
						break;
					case VIEW_USER_INFO_MODIFY:
						contentView = new ModifyUserInfoFragment();
						break;
					case VIEW_MORE:
						if (contentViewTemp != null) {
							contentView = contentViewTemp;
						} else {
							contentView = new MoreFragment();
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return contentView;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
				return contentView;
			}
			break;
		case SWITCHINDEX_5://找回密码
			try{
				switch (view){
					case VIEW_FORGOT_PW:
						contentView = new ForgotPwFragment();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return contentView;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
				return contentView;
			}
			break;
		// Ids 90 to 99 land here; VIEW_SEARCH_RESULT has no case and returns null.
		case SWITCHINDEX_9:
			try {
				switch (view) {
					case VIEW_SEARCH:
						contentView = new SearchFragment();
						break;
					case VIEW_AUDIO:
						contentView = new AudioFragment();
						break;
					case VIEW_AUTHOR:
						contentView = new AuthorFragment();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return contentView;
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
				return contentView;
			}
			break;
		}
		// only newly created views are cached
		if (contentViewTemp==null) {
			try {
				// When a live cached fragment existed, this put is skipped. For the always-fresh
				// screens, the map then keeps the earlier instance rather than the one just
				// returned. A null contentView is still wrapped and stored.
				viewMap.put("" + view, new SoftReference<BaseFragment>(contentView));
			} catch (Exception e) {
				e.printStackTrace();
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				viewMap.clear();
				System.gc();
				System.gc();
				System.gc();
			}
		}
		return contentView;
	}

	/**
	 * These are the outer switch labels in getView, equal to id / 10. They are compile-time
	 * constants so they can serve as case labels.
	 */
	public static final int SWITCHINDEX_0 = 0;
	public static final int SWITCHINDEX_1 = 1;
	public static final int SWITCHINDEX_2 = 2;
	public static final int SWITCHINDEX_3 = 3;
	public static final int SWITCHINDEX_4 = 4;
	public static final int SWITCHINDEX_5 = 5;
	public static final int SWITCHINDEX_6 = 6;
	public static final int SWITCHINDEX_9 = 9;
}
