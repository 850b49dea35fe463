/*
 * Shows picked images plus an add tile and reports taps to a listener. An entry equal to the
 * marker string draws the add drawable and hides the small image. An entry containing "storage" is
 * read as a local file path, decoded and cropped to a 100-pixel square. Taps on either image pass
 * the holder's position to the listener, which must be set before any tap.
 */
package com.selrerel.smarttoilet.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selrerel.smarttoilet.R;
import com.selrerel.smarttoilet.util.ImageScaleUtil;

import java.util.ArrayList;

public class PassengerAdapter extends RecyclerView.Adapter<PassengerAdapter.ViewHolder> {
    private OnItemClickLitener listener;
    private ArrayList<String> imageUrls;
    private Context mContext;
    /**
     * These hold only the most recently created holder and view, and are overwritten on each
     * onCreateViewHolder call.
     */
    private ViewHolder viewHolder;
    private View view;
    /**
     * Written by every item's pre-draw listener, so it holds whichever item drew last; it stays 0
     * until one has drawn.
     */
    private int itemHeight;

    public PassengerAdapter(Context context, ArrayList<String> imageUrls) {
        mContext = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with no parent, so the layout's own root layout params are not applied.
        view = LayoutInflater.from(mContext).inflate(R.layout.lay_passager, null);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (imageUrls.get(position).equals("hehe")){
            holder.imageViewBig.setImageResource(R.drawable.add);
            holder.imageViewSmall.setVisibility(View.GONE);
        }
        else {
            holder.imageViewSmall.setVisibility(View.VISIBLE);
            // decodeFile yields null for an unreadable file, and the scale helper then returns
            // null, which clears the image.
            if (imageUrls.get(position).contains("storage")) {
                try {
                    Bitmap bmp = ImageScaleUtil.centerSquareScaleBitmap(BitmapFactory.decodeFile(imageUrls
                            .get(position)), 100);
                    holder.imageViewBig.setImageBitmap(bmp);
                }
                catch (Exception e) {
                    // Decoding or scaling failures are only logged, leaving the big image as it
                    // was.
                    e.printStackTrace();
                }
            }
        }

    }
    public void onBigClick()
    {

    }
    @Override
    public int getItemCount() {
        return imageUrls.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewBig;
        ImageView imageViewSmall;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewBig = (ImageView) itemView.findViewById(R.id.imageViewBig);
            imageViewSmall = (ImageView) itemView.findViewById(R.id.imageViewSmall);
            imageViewBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBigClick(ViewHolder.this.getPosition());
                }
            });
            imageViewSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSmallClick(ViewHolder.this.getPosition());
                }
            });
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning true lets the draw proceed; the listener stays registered, so the
                    // height is refreshed on every draw.
                    itemHeight = itemView.getMeasuredHeight();
                    return true;
                }
            });
        }
    }
    //自定义的接口
    public interface OnItemClickLitener{
        void onBigClick(int position);
        void onSmallClick(int position);
    }
    //自定义的方法
   public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
       this.listener = onItemClickLitener;
    }

    public int getItemHeight() {
        return itemHeight;
    }
}
