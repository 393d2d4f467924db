/*
 * Shows how much disk the image and audio caches use, lets the user wipe them, toggle an
 * auto-cache flag and pick a cache size limit. The flag and limit are saved through
 * PersistenceUtils under the keys "auto_cache" and "limit". onViewCreated resolves the two cache
 * folders on external storage, then initView restores the saved settings and loadData measures the
 * folders. Every path that deletes a folder calls loadData afterwards, so the size labels stay
 * current. The limit field holds the chosen code "0" to "6" and is shared by the picker dialog and
 * getLimitString, and all three dialogs reuse the single dialog field.
 */
package com.obretec.yinpinguan.ui.common;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.FileUtils;
import com.deanlib.ootb.data.PersistenceUtils;
import com.deanlib.ootb.utils.FormatUtils;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.app.Constants;
import com.obretec.yinpinguan.ui.base.BaseFragment;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_cache)
public class CacheFragment extends BaseFragment {

    @ViewInject(R.id.tvCacheImage)
    TextView tvCacheImage;

    @ViewInject(R.id.tvCacheAudio)
    TextView tvCacheAudio;

    @ViewInject(R.id.tvCacheSettingsLimit)
    TextView tvCacheSettingsLimit;

    /**
     * The switch's checked state is the auto-cache flag; the stored "auto_cache" value mirrors it
     * as "1" or "0".
     */
    @ViewInject(R.id.swithCacheAuto)
    Switch swithCacheAuto;


    /**
     * Key-value store that holds the "auto_cache" and "limit" settings between visits.
     */
    PersistenceUtils persistenceUtils;

    /**
     * The dialog that is open now, whichever of the three kinds it is; each click handler
     * dismisses it through this field, so a later show() replaces the reference.
     */
    AlertDialog dialog;

    //缓存目录
    File audioFile;
    /**
     * Both folders sit at the root of external storage and may not exist yet, so each delete
     * checks exists() first.
     */
    File imageFile;

    /**
     * Limit code from "0" (no cache) to "6" (1G); it starts as "0" but initView overwrites it with
     * the stored value, which is null if nothing was ever saved.
     */
    String limit = "0";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The folders must be set before initView and loadData run, because the switch listener
        // and the size calculation both read them.
        audioFile = new File(Environment.getExternalStorageDirectory(), Constants.cacheDir);
        imageFile = new File(Environment.getExternalStorageDirectory(), Constants.imageDir);
        persistenceUtils = new PersistenceUtils();

        // initView must run before loadData; it restores the switch state before it attaches the
        // listener, so restoring does not fire a delete.
        initView();
        loadData();
    }

    private void initView() {
        // An empty or missing value leaves the switch at its layout default; any stored value
        // other than "1" turns it off.
        String swith = persistenceUtils.getCache("auto_cache");
        if (!TextUtils.isEmpty(swith)) {
            swithCacheAuto.setChecked("1".equals(swith));
        }

        // The listener is attached only after setChecked, so the restore step neither writes the
        // setting back nor wipes the folders.
        swithCacheAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                persistenceUtils.setCache("auto_cache", isChecked ? "1" : "0");
                // Switching on wipes both cache folders; switching off only stores "0" and keeps
                // the files.
                if (isChecked) {
                    if (audioFile.exists()) {
                        FileUtils.deleteDir(audioFile);
                    }
                    if (imageFile.exists()) {
                        FileUtils.deleteDir(imageFile);
                    }
                    // Refresh the size labels so they show the emptied folders.
                    loadData();
                }
            }
        });

        // A null value here makes getLimitString return an empty label, and no radio icon is
        // marked when the picker opens.
        limit = persistenceUtils.getCache("limit");
        tvCacheSettingsLimit.setText(getLimitString(limit));

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Any failure while measuring or formatting is only logged, and the labels keep their
        // previous text.
        try {
            // The image figure is the sum of Glide's photo cache folder and the app's own image
            // folder; the audio figure comes from the audio folder alone.
            tvCacheImage.setText(FormatUtils.getFormatSize(FileUtils.getFolderSize(Glide.getPhotoCacheDir(getActivity())) + FileUtils.getFolderSize(imageFile)));
            tvCacheAudio.setText(FormatUtils.getFormatSize(FileUtils.getFolderSize(audioFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置缓存限额
     *
     * @param v
     */
    @Event(R.id.layoutCacheSettingsLimit)
    private void limit(View v) {
        // The dialog layout is inflated fresh each time, so the radio icons start unselected and
        // only the current code gets marked below.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_choose_limit, null);
        View layoutChooseNoCache = view.findViewById(R.id.layoutChooseNoCache);
        View layoutChoose100M = view.findViewById(R.id.layoutChoose100M);
        View layoutChoose200M = view.findViewById(R.id.layoutChoose200M);
        View layoutChoose400M = view.findViewById(R.id.layoutChoose400M);
        View layoutChoose600M = view.findViewById(R.id.layoutChoose600M);
        View layoutChoose800M = view.findViewById(R.id.layoutChoose800M);
        // Each option is a RelativeLayout whose child at index 1 is the ImageView used as its
        // radio icon; radiobtn marks the selected option and radiobtn2 marks the rest. The casts
        // fail if the layout changes that structure.
        View layoutChoose1G = view.findViewById(R.id.layoutChoose1G);
        //选择当前
        if ("0".equals(limit)) {
            ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn);
        } else if ("1".equals(limit)) {
            ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn);
        } else if ("2".equals(limit)) {
            ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn);
        } else if ("3".equals(limit)) {
            ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn);
        } else if ("4".equals(limit)) {
            ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn);
        } else if ("5".equals(limit)) {
            ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn);
        } else if ("6".equals(limit)) {
            ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn);
        }

        //选择事件
        layoutChooseNoCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear
                ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                //set
                ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                // Each option sets its own code: NoCache 0, 100M 1, 200M 2, 400M 3, 600M 4, 800M
                // 5, 1G 6, the same order getLimitString decodes.
                limit = "0";
            }
        });
        layoutChoose100M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear
                ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                //set
                ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                // Only the field changes here; nothing is saved until ok is pressed.
                limit = "1";
            }
        });
        layoutChoose200M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear
                ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                //set
                ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                limit = "2";
            }
        });
        layoutChoose400M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear
                ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                //set
                ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                limit = "3";
            }
        });
        layoutChoose600M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear
                ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                //set
                ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                limit = "4";
            }
        });
        layoutChoose800M.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear
                ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                //set
                ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                limit = "5";
            }
        });
        layoutChoose1G.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear
                ((ImageView) ((RelativeLayout) layoutChooseNoCache).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose100M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose200M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose400M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose600M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose800M).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                ((ImageView) ((RelativeLayout) layoutChoose1G).getChildAt(1)).setImageResource(R.drawable.radiobtn2);
                //set
                ((ImageView) ((RelativeLayout) v).getChildAt(1)).setImageResource(R.drawable.radiobtn);
                limit = "6";
            }
        });

        //完成事件
        TextView ok = (TextView) view.findViewById(R.id.ok);
        // Confirming saves the current code, refreshes the summary label and closes the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving "3", for example, stores the code, and getLimitString then shows "400M".
                persistenceUtils.setCache("limit", limit);
                tvCacheSettingsLimit.setText(getLimitString(limit));
                dialog.dismiss();
            }
        });
        // show() both builds and displays the dialog, and keeps it in the shared field for the ok
        // handler to dismiss.
        dialog = new AlertDialog.Builder(getActivity()).setView(view).show();
    }

    /**
     * Decodes a limit code into its label; for example "5" gives "800M", while null or any code
     * outside "0" to "6" gives an empty string.
     */
    private String getLimitString(String limit) {
        return "0".equals(limit) ? "不缓存" : "1".equals(limit) ? "100M" : "2".equals(limit) ? "200M" : "3".equals(limit) ? "400M" :
                "4".equals(limit) ? "600M" : "5".equals(limit) ? "800M" : "6".equals(limit) ? "1G" : "";
    }


    /**
     * 清除音频缓存
     *
     * @param v
     */
    @Event(R.id.layoutCacheAudio)
    private void clearAudioCache(View v) {
        // This reuses the generic one-line dialog layout: the red text is the confirm action and
        // close cancels.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_textview, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        TextView close = (TextView) view.findViewById(R.id.close);
        textView.setTextColor(Color.RED);
        textView.setText("清除音频缓存");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sizes are recalculated only when the folder existed and was deleted; otherwise
                // the dialog just closes.
                if (audioFile.exists()) {
                    FileUtils.deleteDir(audioFile);
                    loadData();
                }
                // The dialog closes whether or not there was anything to delete.
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Replaces the shared dialog reference so the handlers above close this dialog.
        dialog = new AlertDialog.Builder(getActivity()).setView(view).show();
    }

    /**
     * 清除图片缓存
     *
     * @param v
     */
    @Event(R.id.layoutCacheImage)
    private void clearImageCache(View v) {
        // Same confirm dialog as the audio one, but confirming clears more than its label says.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_textview, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        TextView close = (TextView) view.findViewById(R.id.close);
        textView.setTextColor(Color.RED);
        textView.setText("清除图片缓存");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the app's own image folder is deleted here; Glide's photo cache folder,
                // which loadData also counts, is not touched.
                if (imageFile.exists()) {
                    FileUtils.deleteDir(imageFile);
                }
                //音频缓存也一并删除
                if (audioFile.exists()) {
                    FileUtils.deleteDir(audioFile);
                }
                // Sizes are recalculated unconditionally, even if neither folder existed.
                loadData();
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
    }

    /**
     * 自动缓存
     *
     * @param v
     */
    @Event(R.id.layoutCacheAuto)
    private void autoCache(View v) {
        // Tapping the row flips the switch, which fires the same listener as tapping the switch
        // itself, including the cache wipe when it turns on.
        swithCacheAuto.setChecked(!swithCacheAuto.isChecked());

    }

}
