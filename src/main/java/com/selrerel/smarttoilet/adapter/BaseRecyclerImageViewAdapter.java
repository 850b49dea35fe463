/*
 * Shows a grid of thumbnails and opens a zoom viewer when one is tapped. Each row loads its
 * thumbnail through the shared ImageLoader. Its click handler passes the full-size URL at the same
 * position, along with the whole full-size list, so both lists must line up index for index.
 */
package com.selrerel.smarttoilet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrerel.smarttoilet.App;
import com.selrerel.smarttoilet.R;
import com.liji.imagezoom.util.ImageZoom;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BaseRecyclerImageViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<String> smallImages;
    /**
     * Full-size URLs, indexed like smallImages; they are read only when an image is tapped.
     */
    private List<String> bigImages=null;
    private ImageLoader imageLoader;


    public BaseRecyclerImageViewAdapter(Context context, List<String> smallImages, List<String> bigImages) {
        imageLoader = ImageLoader.getInstance();

        this.smallImages = smallImages;
        this.bigImages = bigImages;
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }


    //Item view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, since RecyclerView
        // attaches the view itself.
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.rv_item_image, parent, false));
    }


    //binding on object with ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //set itemview data
        String image = smallImages.get(position);
        // Thumbnail entries are relative paths joined onto the server root URL here, while
        // bigImages entries already arrive as full URLs.
        String url = App.getServerRootURL() + image;
        imageLoader.displayImage(url, ((ItemViewHolder) holder).iv_image);
        ((ItemViewHolder) holder).iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; rebinding the holder replaces this
                // listener with one for the new position.
                ImageZoom.show(context, bigImages.get(position), bigImages);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null thumbnail list counts as empty instead of failing.
        return smallImages == null ? 0 : smallImages.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
