/*
 * Backs a grid of media entries from a list of Db_Photo, showing a downsampled decode for paths
 * ending in ".jpg" and a video background for any other path. getView reuses cells by keeping a
 * Holder with the ImageView in each cell's tag, then picks the branch from the path's extension.
 * setList and refresh both swap the list, but only refresh calls notifyDataSetChanged, so only
 * refresh makes the grid redraw. Thumbnail scaling is chosen from the file's byte length, not its
 * pixel size.
 */
package com.galsavio.szwcg.manageOurCity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galsavio.domin.Db_Photo;
import com.galsavio.szwcg.R;

import java.io.File;
import java.util.List;

// 媒体文件网格适配器，图片显示缩略图，其他显示视频图标
public class MyGridAdapter extends BaseAdapter {
    /**
     * Read on every getCount, getItem and getView, so replacing it takes effect on the next layout
     * pass.
     */
    private List<Db_Photo> list;
    private LayoutInflater inflater=null;
    private Context context;

    public MyGridAdapter(List<Db_Photo> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        // The inflater is fetched once here and reused for every new cell.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取布局填充器
    }

    public List<Db_Photo> getList() {
        return list;
    }

    public void setList(List<Db_Photo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size(); //与列表长度相同
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    public void refresh(List<Db_Photo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView==null){//没有可复用的视图时新建
            // The Holder is built only for a freshly inflated cell and stored as its tag, so
            // recycled cells skip findViewById.
            convertView=inflater.inflate(R.layout.myjob_media_griditem,null);
            holder=new Holder();
            holder.setMyjob_media_griditem_imageview((ImageView)convertView.findViewById(R.id.myjob_media_griditem_imageview));
            convertView.setTag(holder);
        }else{
            // 复用已有视图
            holder = (Holder) convertView.getTag();
        }
        String path=list.get(position).getPath();
        // lastIndexOf returns -1 when there is no dot, and Math.max clamps it to 0, so "clip"
        // yields the whole path "clip" and goes to the video branch; the match is case-sensitive,
        // so "a.JPG" also gets the video background.
        String extName = path.substring(Math.max(path.lastIndexOf("."), 0));//获取文件类型
        // 设置图片
        if (extName.equals(".jpg")) {
            // The jpg background stays behind as a placeholder while the decoded bitmap is set as
            // the image on top.
            holder.getMyjob_media_griditem_imageview().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qfile_file_jpg));
            this.loadThumbnail(holder,list.get(position).getPath());
        }else{
            holder.getMyjob_media_griditem_imageview().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qfile_file_video));
            // Non-image cells get no bitmap and expose their file path as the content description.
            holder.getMyjob_media_griditem_imageview().setContentDescription(list.get(position).getPath());
        }
        return convertView;
    }
    private void loadThumbnail(Holder holder,String path){
        Bitmap bm;
        BitmapFactory.Options opts;
        File file=new File(path);
        opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        // 按文件大小选择采样率
        if (file.length()<20480){ //0-20k
            // Example: a 100 KB file (102400 bytes) falls in the 51200–307200 band, so
            // inSampleSize is 4 and the decoder keeps about one pixel in four along each side.
            opts.inSampleSize=1;
            Log.i("BitmapTest", "opts.inSampleSize = 1");
        }else if(file.length()<51200){ // 20-50k
            opts.inSampleSize=2;
            Log.i("BitmapTest", "opts.inSampleSize = 2");
        }else if(file.length()<307200){  //50-300k
            opts.inSampleSize=4;
            Log.i("BitmapTest", "opts.inSampleSize = 4");
        }else if(file.length()<819200){ //300-800k
            opts.inSampleSize=6;
            Log.i("BitmapTest", "opts.inSampleSize = 6");
        }else if(file.length()<1048576){ // 800-1024k
            opts.inSampleSize=8;
            Log.i("BitmapTest", "opts.inSampleSize = 8");
        }else {
            opts.inSampleSize=10;
            Log.i("BitmapTest", "opts.inSampleSize = 10");
        }
        // RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
        opts.inPreferredConfig= Bitmap.Config.RGB_565;//RGB颜色空间
        opts.inJustDecodeBounds = false;  //解码完整图片

        // decodeFile returns null for an unreadable or non-image file, which leaves the cell
        // showing only its jpg background.
        bm=BitmapFactory.decodeFile(path,opts);
        holder.getMyjob_media_griditem_imageview().setImageBitmap(bm);
        if (bm!=null&&bm.isRecycled()){
            bm.recycle();
            System.gc();
        }
    }

    /**
     * 视图持有类
     */
    class Holder{
        public Holder() {
            super();
        }
        // 图片控件
        private ImageView myjob_media_griditem_imageview;

        public ImageView getMyjob_media_griditem_imageview() {
            return myjob_media_griditem_imageview;
        }

        public void setMyjob_media_griditem_imageview(
                ImageView myjob_media_griditem_imageview) {
            this.myjob_media_griditem_imageview = myjob_media_griditem_imageview;
        }
    }

}
