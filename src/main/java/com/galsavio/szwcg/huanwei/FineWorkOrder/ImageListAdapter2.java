/*
 * The same adapter for ImageUrlsDeal items; only the constructor's list type differs.
 */
package com.galsavio.szwcg.huanwei.FineWorkOrder;

import android.content.Context;

import com.galsavio.domin.ImageUrlsDeal;

import java.util.List;

/**
 * 优秀工单：处理后的照片
 */
public class ImageListAdapter2 extends ImageListAdapter {

	public ImageListAdapter2(Context context, List<ImageUrlsDeal> list) {
		super(context, list);
	}
}
