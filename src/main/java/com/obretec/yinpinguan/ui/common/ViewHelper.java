/*
 * Static helpers for list and image screens: a page fallback after a load error, a map from
 * category name to drawable, and two launchers that start the camera or the system image picker.
 * Both launchers start the activity for a result, with CODE_CAMERA or CODE_LOCATION_IMAGE, so the
 * calling activity's onActivityResult must tell them apart. The camera launcher first asks for the
 * CAMERA permission through RxPermissions when it is missing and starts capture only once it is
 * granted.
 */
package com.obretec.yinpinguan.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.obretec.yinpinguan.R;

import java.io.File;

import rx.functions.Action1;

public class ViewHelper {

    /**
     * 页面错误后，返回的页码
     */
    public static int getErrorPage(int page) {
        // Falls back one page, never going below page 1: a page of 3 gives 2, and 1 or less gives
        // 1.
        return page > 1 ? page - 1 : 1;
    }

    /**
     * 获取分类名对应的Drawble
     */
    public static int getDrawbleByCatLogName(String catlogName) {
        // Names not listed fall back to the same drawable as "戏曲曲艺"; a null name throws
        // NullPointerException, as a switch on a String does in Java.
        int drawbleId;
        switch (catlogName) {
            case "戏曲曲艺":
                drawbleId = R.drawable.xiququyi;
                break;
            case "评书相声":
                drawbleId = R.drawable.pingshuxingsheng;
                break;
            case "文学名著":
                drawbleId = R.drawable.wenxuemingzhu;
                break;
            case "有声小说":
                drawbleId = R.drawable.youshengxiaoshuo;
                break;
            case "综艺娱乐":
                drawbleId = R.drawable.zongyiyuele;
                break;
            case "人文社科":
                drawbleId = R.drawable.renwensheke;
                break;
            case "商业财经":
                drawbleId = R.drawable.shagnyecaijing;
                break;
            case "音乐世界":
                drawbleId = R.drawable.yinyueshijie;
                break;
            case "健康养生":
                drawbleId = R.drawable.jiankangyangsheng;
                break;
            case "时尚生活":
                drawbleId = R.drawable.shishangshenghuo;
                break;
            case "职场技能":
                drawbleId = R.drawable.zhichangjineng;
                break;
            case "少儿天地":
                drawbleId = R.drawable.shaoertiandi;
                break;
            case "全部音频":
                drawbleId = R.drawable.all_audio;
                break;
            case "下载音频":
                drawbleId = R.drawable.down_audio;
                break;
            case "最近播放":
                drawbleId = R.drawable.recent_play;
                break;
            case "我喜欢的":
                drawbleId = R.drawable.my_like;
                break;
            case "我收藏的":
                drawbleId = R.drawable.my_collection;
                break;
            case "我的活动":
                drawbleId = R.drawable.my_activities;
                break;
            default:
                drawbleId = R.drawable.xiququyi;
                break;
        }

        return drawbleId;
    }

    //******************************************调用相机*****************************************
    public static final int CODE_LOCATION_IMAGE = 0x1004;
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick.
     */
    public static final int CODE_CAMERA = 0x1005;

    public static void openCamera(final Activity act, final File captureFile) {
        RxPermissions rxPermissions = new RxPermissions(act);
        // With the permission already granted the camera starts at once. Otherwise the request
        // runs asynchronously, and a denial starts nothing.
        if (!rxPermissions.isGranted(Manifest.permission.CAMERA)) {
            rxPermissions
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {
                                Intent getImageByCamera = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);

                                // FileProvider turns the file into a content URI the camera app
                                // may write to; the authority string must match a provider
                                // declared in the manifest.
                                Uri imageUri = FileProvider.getUriForFile(act, "com.obretec.yinpinguan", captureFile);
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);

                                // Started from the activity, so the result reaches the activity's
                                // onActivityResult under CODE_CAMERA, and the photo itself is in
                                // captureFile.
                                act.startActivityForResult(
                                        getImageByCamera,
                                        CODE_CAMERA);
                            }
                        }
                    });
        } else {
            Intent getImageByCamera = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);

            Uri imageUri = FileProvider.getUriForFile(act, "com.obretec.yinpinguan", captureFile);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);

            act.startActivityForResult(
                    getImageByCamera,
                    CODE_CAMERA);
        }
    }

    /**
     * 打开本地图片选择
     */
    public static void openLocalImage(Activity act) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        act.startActivityForResult(intent, CODE_LOCATION_IMAGE);
    }

}
