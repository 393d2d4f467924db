package com.deanlib.ootb.data.io;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Stand-in for the ootb library's Request, written from this app's calls: posts {@link #params()}
 * through xUtils (its cookie store keeps the login) and reads the reply envelope
 * {"code","msg","result"}: code 0 gives {@link #parse(String)} to onSuccess; any other code reaches
 * onError with msg as the exception message, shown as a toast unless setShowServerMsg(false).
 */
public abstract class Request {

    public static String SERVER;

    private final Context context;
    private boolean showServerMsg = true;

    public Request(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract RequestParams params();

    public abstract Object parse(String json);

    public Request setShowServerMsg(boolean show) {
        showServerMsg = show;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Callback.Cancelable execute(final RequestCallback<T> callback) {
        return x.http().post(params(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String body) {
                JSONObject envelope = JSON.parseObject(body);
                String msg = envelope.getString("msg");
                if (envelope.getIntValue("code") == 0) {
                    callback.onSuccess((T) parse(body));
                    return;
                }
                if (showServerMsg && !TextUtils.isEmpty(msg))
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                callback.onError(new Exception(msg), false);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }

    /**
     * The four callbacks of a request: onSuccess with the parsed result, onError, onCancelled, and
     * onFinished after each of them.
     */
    public interface RequestCallback<T> extends Callback.CommonCallback<T> {
    }
}
