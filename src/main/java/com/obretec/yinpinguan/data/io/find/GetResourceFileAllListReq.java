package com.obretec.yinpinguan.data.io.find;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.app.UserResult;
import com.obretec.yinpinguan.data.entity.ResourceFile;

import java.util.ArrayList;

import org.xutils.http.RequestParams;

/**
 * 音频全集文件列表
 */

public class GetResourceFileAllListReq extends Request {

    int resourceId;

    public GetResourceFileAllListReq(Context context, int resourceId) {
        super(context);
        this.resourceId = resourceId;
    }

    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public RequestParams params() {
        RequestParams params = new RequestParams(SERVER + "/service/resourceFileAll.do");
        params.addBodyParameter("resourceId", resourceId + "");

        return params;
    }

    @Override
    public ArrayList<ResourceFile> parse(String data) {
        // Here result is one delimited string, not JSON objects.
        UserResult<String> result = JSON.parseObject(data, new UserResult<String>() {
        }.getEntityType());
        ArrayList<ResourceFile> files = null;
        // A null parse returns null, but a present wrapper always yields a list. A null or empty
        // result field gives an empty list.
        if (result != null) {
            files = new ArrayList<>();

            // entries are separated by "|", each entry is "fileId;fileName"
            String[] entries;
            // split takes a regex, so the pipe must be escaped. With no pipe the whole string is
            // one entry, for example "5;a.mp3" gives one file.
            if (TextUtils.isEmpty(result.result))
                entries = new String[0];
            else if (result.result.contains("|"))
                entries = result.result.split("\\|");
            else {
                entries = new String[1];
                entries[0] = result.result;
            }
            for (String entry : entries) {

                // Each entry needs both fields. A missing ";" throws
                // ArrayIndexOutOfBoundsException, and a non-numeric id throws
                // NumberFormatException; both end the whole parse.
                String[] fields = entry.split(";");
                ResourceFile resourceFile = new ResourceFile();
                resourceFile.fileId = Integer.valueOf(fields[0]);
                resourceFile.fileName = fields[1];
                files.add(resourceFile);

            }

        }

        return files;
    }

}
