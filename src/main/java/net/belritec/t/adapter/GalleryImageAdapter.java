/*
 * Supplies one image row per URL string in the given list, reading the list directly for count and
 * items. getView inflates the image_item layout only when no recycled row is offered, keeps its
 * ImageView in a ViewHolder stored as the row's tag, and hands each URL to Utils.setOriginalImage
 * along with the shared Handler.
 */
package net.belritec.t.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.belritec.t.R;
import net.belritec.t.utils.Utils;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter
{
    private Context context;
    private Handler handler;
    /**
     * Kept by reference, so getCount and getItem reflect later changes to the caller's list.
     */
    private ArrayList<String> mblogImages;
    private LayoutInflater layoutInflater = null;

    public GalleryImageAdapter(Context context, ArrayList<String> mblogImages, Handler handler)
    {
        this.context = context;
        this.mblogImages = mblogImages;
        this.handler = handler;
    }


    @Override
    public int getCount()
    {
        return mblogImages.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mblogImages.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(context);

            convertView = layoutInflater.inflate(R.layout.image_item, null);
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivItem);
            convertView.setTag(holder);

        }
        else
        {
            // A recycled row already carries the holder tagged when it was first inflated.
            holder = (ViewHolder) convertView.getTag();

        }

        //3.页面数据渲染(获取数据)

        String url = (String) getItem(position);
        // This runs on every bind, recycled rows included, so the reused ImageView is always
        // pointed at the current URL.
        Utils.setOriginalImage(context, url, url, holder.ivPic, handler, null);

        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivPic;

    }
}
