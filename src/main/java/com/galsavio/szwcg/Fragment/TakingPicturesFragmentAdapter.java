/*
 * Feeds an AdapterView with photo entries, drawing each Db_Photo into a rounded image view. Some
 * types show an "add" placeholder; the rest show a bitmap decoded from disk at reduced size.
 * refresh replaces the whole list and triggers a redraw. getCount, getItem and getView all index
 * that same list, so it must be non-null. Rows are recycled, with their views cached in a Hoder
 * stored as the row's tag, so findViewById runs once per inflated row.
 */
package com.galsavio.szwcg.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsavio.domin.Db_Photo;
import com.galsavio.szwcg.R;
import com.galsavio.view.XCRoundRectImageView;

import java.io.File;
import java.util.List;

/**
 * 拍照页面的适配器
 */
public class TakingPicturesFragmentAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<Db_Photo> list;
    private Context context;

    public TakingPicturesFragmentAdapter(List<Db_Photo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The icon font is loaded from assets once per adapter and kept in the iconfont field.
        iconfont = Typeface.createFromAsset(context.getAssets(), "iconfonts/iconfont.ttf");
    }

    public void refresh(List<Db_Photo> list) {
        this.list = list;
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids change when refresh reorders the list.
        return position;
    }

    private class Hoder {

        //圆角图片
        XCRoundRectImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Hoder holder;
        // A null convertView means a new row must be inflated; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.more_add_photo_items, parent, false);
            holder = new Hoder();

            holder.imageView = (XCRoundRectImageView) convertView.findViewById(R.id.addMoreImage_items);
            convertView.setTag(holder);

        } else {
            holder = (Hoder) convertView.getTag();
        }
        //获取单个实例
        Db_Photo db_photo = list.get(position);
        //类型为3或6时显示添加图片，类型为5或7时显示视频缩略图
        if (db_photo.getType() == 3) {

            holder.imageView.setImageResource(R.drawable.add_photo);
        } else if(db_photo.getType() == 6){
            holder.imageView.setImageResource(R.drawable.add_photo);
        }  else {
            if (db_photo.getType() == 5 || db_photo.getType() == 7) {
                showScaledImage(holder, db_photo.getVideoimagepath());
            } else {
                showScaledImage(holder, db_photo.getPath());
            }
            holder.imageView.setVisibility(View.VISIBLE);

        }


        Log.i("glm", position + "");
        return convertView;
    }


    //图片压缩
    private void showScaledImage(Hoder holder, String path) {
        // The sample size comes from the file's byte length, not its pixel size. A 400 KB file
        // (409,600 bytes) fails the 300 KB test and passes the 800 KB one, giving 6. BitmapFactory
        // rounds values that are not powers of 2 down to one, so 6 acts as 4: a 4000x3000 photo
        // decodes at 1000x750. A missing file has length 0 and gets 1.
        File file = new File(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (file.length() < 20480) { //0-20k
            opts.inSampleSize = 1;
            Log.i("BitmapTest", "opts.inSampleSize = 1");
        } else if (file.length() < 50 * 1024) {//20-50k
            opts.inSampleSize = 2;
            Log.i("BitmapTest", "opts.inSampleSize = 2");
        } else if (file.length() < 300 * 1024) {//50-300k
            opts.inSampleSize = 4;
            Log.i("BitmapTest", "opts.inSampleSize = 4");
        } else if (file.length() < 800 * 1024) {//300-800k
            opts.inSampleSize = 6;
            Log.i("BitmapTest", "opts.inSampleSize = 6");
        } else if (file.length() < 1024 * 1024) {//800k-1m
            opts.inSampleSize = 8;
            Log.i("BitmapTest", "opts.inSampleSize = 8");
        } else {//1m以上
            opts.inSampleSize = 10;
            Log.i("BitmapTest", "opts.inSampleSize = 10");
        }
        // RGB_565 stores 2 bytes per pixel with no alpha, so the 1000x750 example takes about 1.5
        // MB instead of 3 MB.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inJustDecodeBounds = false;
        // decodeFile returns null when the file can't be decoded, and setImageBitmap(null) then
        // leaves the view empty.
        Bitmap bm = BitmapFactory.decodeFile(path, opts);
        holder.imageView.setImageBitmap(bm);//显示到imageview
        if (bm != null && bm.isRecycled()) {
            bm.recycle();
            System.gc();
        }

    }

    //类型为字体
    protected Typeface iconfont;
}
