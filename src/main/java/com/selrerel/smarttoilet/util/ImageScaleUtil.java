package com.selrerel.smarttoilet.util;

import android.graphics.Bitmap;

/**
 * Provides some image scale utilities.
 * 提供一些图片缩放工具。
 */
public class ImageScaleUtil {
    /**
     * 对图片进行中心放大缩小后截取正中间的矩形区域。
     * @param bitmap		原始图片
     * @param edgeLength	希望得到的正方形部分的边长
     * @return				缩放截取正中部分后的位图。
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        // Null bitmap or non-positive edge returns null.
        if(null == bitmap || edgeLength <= 0) {
            return  null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        // Only images larger than edgeLength on both sides are changed; smaller ones come back as
        // the same bitmap.
        if(widthOrg > edgeLength && heightOrg > edgeLength) {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try{
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            catch(Exception e){
                return null;
            }

            //从图中截取正中间的部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try{
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // The intermediate scaled copy is freed once the crop has been taken from it,
                // unless the crop is that same bitmap, as it may be for a square image.
                if(result != scaledBitmap) {
                    scaledBitmap.recycle();
                }
            } catch(Exception e){
                result = null;
            }
        }

        return result;
    }
}
