/*
 * Shows the logged-in user's profile (avatar, background, nickname, sex, birthday, area,
 * signature) and lets each field be changed. Each change goes to the server as a request, and
 * every upload and modify request shares one callback. On success that callback saves the returned
 * user to UserManager and redraws the views through initView. When the view is created the
 * fragment fills the views from the cached user and fetches the area list that feeds the two-wheel
 * province/city picker. The avatar and background share one image dialog, and isModifyHeadImg, set
 * before the dialog opens, decides which upload the EventBus image event starts.
 */
package com.obretec.yinpinguan.ui.common;

import Decoder.BASE64Encoder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.deanlib.ootb.data.FileUtils;
import com.deanlib.ootb.data.ImageUtils;
import com.deanlib.ootb.data.io.Request;
import com.deanlib.ootb.widget.glide.GlideCircleTransform;
import com.obretec.yinpinguan.R;
import com.obretec.yinpinguan.data.entity.Area;
import com.obretec.yinpinguan.data.entity.User;
import com.obretec.yinpinguan.data.entity.msg.AddImageMessage;
import com.obretec.yinpinguan.data.io.common.GetCodeAreaAllReq;
import com.obretec.yinpinguan.data.io.common.LogoutReq;
import com.obretec.yinpinguan.data.io.common.ModifyUserReq;
import com.obretec.yinpinguan.data.io.common.UploadBackgroundReq;
import com.obretec.yinpinguan.data.io.common.UploadHeadImgReq;
import com.obretec.yinpinguan.ui.base.BaseFragment;
import com.obretec.yinpinguan.utils.UserManager;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_userinfo)
public class UserInfoFragment extends BaseFragment {

    @ViewInject(R.id.imgUserInfoBg)
    ImageView imgUserInfoBg;
    @ViewInject(R.id.imgUserInfoHead)
    ImageView imgUserInfoHead;
    @ViewInject(R.id.tvUserInfoNickname)
    TextView tvUserInfoNickname;
    @ViewInject(R.id.tvUserInfoSex)
    TextView tvUserInfoSex;
    @ViewInject(R.id.tvUserInfoBirthday)
    TextView tvUserInfoBirthday;
    @ViewInject(R.id.tvUserInfoAddress)
    TextView tvUserInfoAddress;
    @ViewInject(R.id.tvUserInfoSign)
    TextView tvUserInfoSign;

    /**
     * Sex labels in dialog order; the sex dialog's which index reads this array, and getSexType
     * maps the label back to a code.
     */
    String[] items = new String[]{"保密", "男", "女"};

    /**
     * Set only when the area request succeeds; the province wheel's listener reads childCodeArea
     * from it at the selected position.
     */
    ArrayList<Area> mAreaList;

    //对话框
    AlertDialog dialog;

    //用户是否正在修改头像
    boolean isModifyHeadImg;

    /**
     * provinces holds names in the same index order as mAreaList, so a wheel position is also an
     * index into mAreaList.
     */
    ArrayList<String> provinces = new ArrayList<>();
    /**
     * City names of the province currently on the wheel, or a single empty string when that
     * province has no children.
     */
    ArrayList<String> citys = new ArrayList<>();

    /**
     * Indices into provinces and citys; the address dialog's OK button joins the two entries to
     * build the area string.
     */
    int provincePosition;
    int cityPosition;

    /**
     * Kept as a field so the province listener can notify it after refilling citys.
     */
    ArrayWheelAdapter cityAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView draws from the cached user right away; loadData is asynchronous and only
        // prepares the area picker data.
        initView();
        loadData();
    }

    private void initView() {
        if (UserManager.isUserLogin()) {
            // Image URLs are the server prefix plus the stored path; the default drawable shows
            // while loading and on error, and the avatar is cropped to a circle.
            Glide.with(getActivity()).load(Request.SERVER + UserManager.user.headImgUrl).transform(new GlideCircleTransform(getActivity())).placeholder(R.drawable.default_img_c).error(R.drawable.default_img_c).into(imgUserInfoHead);
            Glide.with(getActivity()).load(Request.SERVER + UserManager.user.bgImgUrl).placeholder(R.drawable.default_bg).error(R.drawable.default_bg).into(imgUserInfoBg);
            tvUserInfoNickname.setText(UserManager.user.nickName);
            // The stored sex code becomes its label, for example User.SEX_MALE shows "男" and an
            // unknown code shows an empty string.
            tvUserInfoSex.setText(getSexString(UserManager.user.sex));
            tvUserInfoBirthday.setText(UserManager.user.birthday);
            tvUserInfoAddress.setText(UserManager.user.area);
            tvUserInfoSign.setText(UserManager.user.summary);
        }
    }

    private void loadData() {
        // Cleared first so that a second view creation does not append a second copy of every
        // province.
        provinces.clear();
        citys.clear();
        GetCodeAreaAllReq areaAllReq = new GetCodeAreaAllReq(getActivity());
        areaAllReq.execute(new Request.RequestCallback<ArrayList<Area>>() {
            @Override
            public void onSuccess(ArrayList<Area> result) {
                if (result != null) {
                    mAreaList = result;
                    // One empty city entry gives the city wheel an item before any province is
                    // picked.
                    citys.add("");

                    for (int i = 0; i < mAreaList.size(); i++) {
                        provinces.add(mAreaList.get(i).areaName);
                        // Finds the saved province by prefix: a stored area "A B" matches province
                        // "A". If several names match, the last index wins.
                        if (!TextUtils.isEmpty(UserManager.user.area) && UserManager.user.area.startsWith(mAreaList.get(i).areaName)) {
                            provincePosition = i;
                        }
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

            }
        });
    }

    /**
     * Inverse of getSexType: a code becomes a label, and any other input, including null, gives
     * "".
     */
    private String getSexString(String type) {
        return User.SEX_SECRET.equals(type) ? "保密" : (User.SEX_MALE.equals(type) ? "男" : (User.SEX_FEMALE.equals(type) ? "女" : ""));
    }

    private String getSexType(String str) {
        return "保密".equals(str) ? User.SEX_SECRET : ("男".equals(str) ? User.SEX_MALE : ("女".equals(str) ? User.SEX_FEMALE : ""));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so image events arrive for the
        // whole life of the fragment, including while its view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //图片选择或拍摄完毕
    File captureFile;

    /**
     * A picked image comes with imgFile and replaces captureFile. Without it the file created for
     * the camera in addImgDialog is used. The image is scaled, Base64-encoded and uploaded, and
     * exceptions are only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AddImgEvent(AddImageMessage message) {
        //获取图片
        if (message.imgFile != null) {
            captureFile = message.imgFile;
        }
        try {
            //将图片文件转化为IO流
            InputStream is = new FileInputStream(ImageUtils.scal(captureFile));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BASE64Encoder encoder = new BASE64Encoder();
            // encodeBuffer reads the whole stream and writes Base64 text into out; the input is
            // closed afterwards, the in-memory output needs no closing.
            encoder.encodeBuffer(is, out);//base64上传图片
            is.close();
            String imageBase64 = new String(out.toByteArray());
            if (isModifyHeadImg) {
                // The avatar upload gets a JPEG data-URI prefix, while the background upload sends
                // the bare Base64 text.
                UploadHeadImgReq req = new UploadHeadImgReq(getActivity(), "data:image/jpeg;base64," + imageBase64);
                req.execute(callback);
            } else {
                UploadBackgroundReq req = new UploadBackgroundReq(getActivity(), imageBase64);
                req.execute(callback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every upload and modify request on this screen: a non-null user replaces the saved
     * one and all views are refilled; errors and cancels change nothing.
     */
    Request.RequestCallback<User> callback = new Request.RequestCallback<User>() {
        @Override
        public void onSuccess(User result) {
            if (result != null) {
                UserManager.saveUser(result);
                initView();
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

        }
    };

    /**
     * The dialog is stored in a field so that each option's click listener can dismiss it after
     * starting the picker or camera.
     */
    private void addImgDialog() {
        //对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View viewImg = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_choose_img, null);
        viewImg.findViewById(R.id.layoutImgPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper.openLocalImage(getActivity());
                dialog.dismiss();
            }
        });
        viewImg.findViewById(R.id.layoutImgTakePic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temp file is created before the camera starts so the photo is written there
                // and AddImgEvent can later read the same captureFile.
                captureFile = FileUtils.createTempFile("", ".jpg");
                ViewHelper.openCamera(getActivity(), captureFile);
                dialog.dismiss();
            }
        });
        viewImg.findViewById(R.id.tvImgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setView(viewImg);
        dialog = builder.show();
    }

    @Event(R.id.layoutUserInfoHead)
    private void head(View v) {
        isModifyHeadImg = true;
        addImgDialog();
    }

    @Event(R.id.layoutUserInfoBg)
    private void bg(View v) {
        isModifyHeadImg = false;
        addImgDialog();
    }

    @Event(R.id.layoutUserInfoNickname)
    private void nickname(View v) {
        Bundle bundle = new Bundle();
        // The type key tells the modify screen which field to edit.
        bundle.putInt("type", ModifyUserInfoFragment.TYPE_NICKNAME);
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_USER_INFO_MODIFY, bundle, "修改昵称");
    }

    @Event(R.id.layoutUserInfoSex)
    private void sex(View v) {
        new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the sex argument (second) is filled; the other four are empty
                        // strings.
                        ModifyUserReq req = new ModifyUserReq(getActivity(), "", getSexType(items[which]), "", "", "");
                        req.execute(callback);
                    }
                })
                .show();
    }

    @Event(R.id.layoutUserInfoBirthday)
    private void birthday(View v) {
        DatePicker picker = new DatePicker(getActivity());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        picker.setRangeStart(1970, 1, 1);
        // Calendar.MONTH counts from zero, so one is added: March gives 2, then 3. Dates run from
        // 1970-01-01 to today, and today is preselected.
        picker.setRangeEnd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The birthday is sent as "year-month-day" built from the picker's strings, with
                // only the third argument filled.
                ModifyUserReq req = new ModifyUserReq(getActivity(), "", "", year + "-" + month + "-" + day, "", "");
                req.execute(callback);
            }
        });
        picker.show();
    }

    @Event(R.id.layoutUserInfoAddress)
    private void address(View v) {
        // A new city adapter for each opening, so the province listener always notifies the
        // adapter of the wheel now on screen.
        cityAdapter = new ArrayWheelAdapter(getActivity());
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_wheel_view_2, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.wheelWheelView);
        final WheelView wv2 = (WheelView) outerView.findViewById(R.id.wheelWheelView2);
        wv.setWheelAdapter(new ArrayWheelAdapter(getActivity()));
        wv2.setWheelAdapter(cityAdapter);
        wv.setWheelData(provinces);
        wv2.setWheelData(citys);
        wv.setLoop(true);
        wv2.setLoop(true);
        wv.setSkin(WheelView.Skin.Holo);
        wv2.setSkin(WheelView.Skin.Holo);
        // Restores the province found in loadData. If the area list never loaded, provinces is
        // empty while the index is still 0, and OK sends nothing.
        wv.setSelection(provincePosition);
        // Rebuilds citys from the chosen province's child areas and preselects the city whose name
        // ends the stored area; for "A B" that is city "B", and the last match wins.
        wv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            public void onItemSelected(int position, Object o) {
                provincePosition = position;
                citys.clear();
                // the previous province's city index may not exist in the new list
                cityPosition = 0;
                if (mAreaList.get(position).childCodeArea != null && mAreaList.get(position).childCodeArea.size() != 0) {
                    for (int j = 0; j < mAreaList.get(position).childCodeArea.size(); j++) {
                        citys.add(mAreaList.get(position).childCodeArea.get(j).areaName);
                        if (!TextUtils.isEmpty(UserManager.user.area) && UserManager.user.area.endsWith(mAreaList.get(position).childCodeArea.get(j).areaName)) {
                            cityPosition = j;
                        }
                    }
                } else {
                    citys.add("");
                }

                // The adapter is notified before setSelection so the wheel selects within the
                // refilled list.
                cityAdapter.notifyDataSetChanged();
                wv2.setSelection(cityPosition);
            }
        });
        // The city wheel only records the chosen index; OK reads it.
        wv2.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            public void onItemSelected(int position, Object o) {
                cityPosition = position;
            }
        });
        new android.app.AlertDialog.Builder(getActivity())
                .setView(outerView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Builds the area as "province city", separated by one space; loadData and
                        // the city match rely on this form. Without the area list nothing is sent.
                        if (provinces.isEmpty()) return;
                        ModifyUserReq req = new ModifyUserReq(getActivity(), "", "", "", provinces.get(provincePosition) + " " + citys.get(cityPosition), "");
                        req.execute(callback);
                    }
                })
                .show();
    }

    @Event(R.id.layoutUserInfoSign)
    private void sign(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", ModifyUserInfoFragment.TYPE_USER_SIGN);
        ((MainActivity) getActivity()).showFragment(ViewIndex.VIEW_USER_INFO_MODIFY, bundle, "修改签名");
    }

    @Event(R.id.tvUserInfoLogout)
    private void logout(View v) {
        // On success the local user is cleared and this screen is popped from MainActivity;
        // failures leave the user logged in.
        LogoutReq logoutReq = new LogoutReq(getActivity());
        logoutReq.execute(new Request.RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UserManager.logout(getActivity());
                ((MainActivity) getActivity()).pop();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
