package com.galsavio.szwcg.Fragment;

import android.content.Intent;
import android.net.Uri;

/**
 * Callbacks for an upload progress dialog: hide it, show an error, or report success with the
 * file's MD5 and id.
 */
public interface UpLoadFileProgressDigLogParamListener {
    /**
     * 关闭
     */
    void UpLoadFileProgressDigLogParamListener_hidden();

    /**
     * 设置数据
     *
     * @param e
     */
    void UpLoadFileProgressDigLogParamListener_show(Exception e);


    /**
     * 上传成功
     *
     * @param intent
     * @param uri
     * @param fileMd5
     * @param file_id
     */
    void UpLoadFileProgressDigLogParamListener_finishOk(Intent intent, Uri uri, String fileMd5, String file_id);
}
