/*
 * Lists comments, each a map holding a user id, a creation time, text and optional comma-separated
 * image paths. Binding fills the text views, then splits the small and big path strings. It
 * prefixes the full-size paths with the server root URL and hands both lists to a nested
 * four-column image grid. A comment without small images hides the grid. Every position reports
 * its own view type, so RecyclerView reuses a holder only for the same position.
 */
package com.selrerel.smarttoilet.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrerel.smarttoilet.App;
import com.selrerel.smarttoilet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw maps from the caller; values read from them are cast to String, so each must be a String
     * or null.
     */
    private List<Map> lists;
    private Context context;
    private LayoutInflater mLayoutInflater;

    public CommentRecyclerViewAdapter(Context context, List<Map> lists){
        this.lists = lists;
        this.context = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mLayoutInflater.inflate(R.layout.item_comment, parent, false));
    }

    //binding on object with ViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //set itemview data
        Map item = lists.get(position);
        ((ItemViewHolder) holder).tv_phone.setText((String)item.get("userid"));
        ((ItemViewHolder) holder).tv_time.setText((String)item.get("createtime"));
        ((ItemViewHolder) holder).tv_content.setText((String)item.get("content"));

       RecyclerView rv_images = ((ItemViewHolder) holder).rv_images;


        String sImagesStr = (String)item.get("small");
        String bImagesStr = (String)item.get("big");

        // Null, empty or whitespace-only small strings hide the grid; the big string is split only
        // when small images exist.
        if (sImagesStr == null || sImagesStr.trim().equals("")){
            ((ItemViewHolder) holder).rv_images.setVisibility(View.GONE);
        } else {
            String[] sImagesArray = sImagesStr.split(",");
            String[] bImagesArray = bImagesStr.split(",");

            if( sImagesArray != null){
                List<String> sImages = new ArrayList<String>();
                List<String> bImages = new ArrayList<String>();
                // The loop runs over the small paths, so big index i is read for each thumbnail;
                // for example, "a.jpg,b.jpg" gives two thumbnails and needs at least two big
                // paths.
                for(int i = 0; i < sImagesArray.length; i++) {
                    sImages.add(sImagesArray[i]);
                    bImages.add(App.getServerRootURL() +bImagesArray[i]);
                }
                // A new image adapter and grid manager are set on every bind, replacing whatever
                // the holder showed before.
                BaseRecyclerImageViewAdapter imageViewAdapter = new BaseRecyclerImageViewAdapter(context, sImages, bImages);
                ((ItemViewHolder) holder).rv_images.setLayoutManager(new GridLayoutManager(context, 4));
                // Auto-measure lets the nested grid size itself to its rows inside the comment
                // item.
                rv_images.getLayoutManager().setAutoMeasureEnabled(true);
                ((ItemViewHolder) holder).rv_images.setAdapter(imageViewAdapter);
                ((ItemViewHolder) holder).rv_images.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }


    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_phone;
        TextView tv_time;
        TextView tv_content;
        RecyclerView rv_images;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            rv_images = (RecyclerView) itemView.findViewById(R.id.rv_images);
        }
    }
}
