/*
 * Loads and decodes images: renders views into bitmaps, feeds drawable resources, files and URLs
 * through Picasso with a BitmapTransform and a square resize bound, and decodes resources or files
 * in two passes. The two passes read the bounds first, then decode with a sample size from
 * calculateInSampleSize. Overloads without an imageSize take the ceiling of the square root of
 * maxImageWidth times maxImageHeight and delegate to the full form. The size and aspect helpers
 * read only the image header, so no pixels are allocated for them.
 */
package com.calvalor.mapmyfriends.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calvalor.mapmyfriends.helpers.transform.BitmapTransform;

import java.io.File;

public class ImageHelper {

    /**
     * Draws the view in its current state onto a fresh ARGB_8888 bitmap of the given size; parts
     * of the view beyond width or height are cut off and any unused area stays transparent.
     */
    public static Bitmap createBitmapFromView(View view, int width, int height) {

        // Create a new bitmap matching the desired size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Attach canvas to bitmap.
        Canvas canvas = new Canvas(bitmap);

        // Render view to the bitmap.
        view.draw(canvas);

        return bitmap;

    }

    /**
     * Uses the view's laid-out size, so the view must already be measured and laid out; a view
     * with zero width or height makes Bitmap.createBitmap throw.
     */
    public static Bitmap createBitmapFromView(View view) {

        // Create a new bitmap matching the desired size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        // Attach canvas to bitmap.
        Canvas canvas = new Canvas(bitmap);

        // Render view to the bitmap.
        view.draw(canvas);

        return bitmap;

    }

    /**
     * Picasso loads the resource, applies the BitmapTransform, scales the result to fit inside an
     * imageSize square while keeping its aspect ratio, and sets it on imageView.
     */
    public static void loadImageWithPicasso(Context context, ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, Integer imageSize, Integer resourcesId) {
        Picasso.with(context)
                .load(resourcesId)
                .transform(new BitmapTransform(maxImageWidth, maxImageHeight))
                .resize(imageSize, imageSize).centerInside()
                .into(imageView);
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, Integer resourcesId) {
        // A square of this side has about the area of the max box, e.g. 100 by 400 gives
        // sqrt(40000) = 200, so the image must fit inside 200 by 200.
        int imageSize = (int) Math.ceil(Math.sqrt(maxImageWidth * maxImageHeight));
        ImageHelper.loadImageWithPicasso(context, imageView, maxImageWidth, maxImageHeight, imageSize, resourcesId);
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, Integer imageSize, String imagePath, boolean needRoundCorners) {
        File imageFile = new File(imagePath);
        BitmapTransform transform;
        if (needRoundCorners) {
            float scale = 1;
            // With scale fixed at 1, the radius passed to the three-argument BitmapTransform
            // constructor is always 10.
            int radius = (int)(10 * scale);
            transform = new BitmapTransform(maxImageWidth, maxImageHeight, radius);
        } else {
            transform = new BitmapTransform(maxImageWidth, maxImageHeight);
        }
        // A missing file loads nothing, and imageView keeps whatever it showed before.
        if (imageFile.exists()) {
            Picasso.with(context)
                    .load(imageFile)
                    .transform(transform)
                    .resize(imageSize, imageSize).centerInside()
                    .into(imageView);
        }
    }

    public static void loadImageWithPicasso(Context context, ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, String imagePath, boolean needRoundCorners) {
        int imageSize = (int) Math.ceil(Math.sqrt(maxImageWidth * maxImageHeight));
        ImageHelper.loadImageWithPicasso(context, imageView, maxImageWidth, maxImageHeight, imageSize, imagePath, needRoundCorners);
    }

    /**
     * Same pipeline as the resource loader, but Picasso takes the image from imageUrl.
     */
    public static void loadImageWithPicassoFromUrl(Context context, ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, Integer imageSize, String imageUrl) {
        Picasso.with(context)
                .load(imageUrl)
                .transform(new BitmapTransform(maxImageWidth, maxImageHeight))
                .resize(imageSize, imageSize).centerInside()
                .into(imageView);
    }

    public static void loadImageWithPicassoFromUrl(Context context, ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, String imageUrl) {
        int imageSize = (int) Math.ceil(Math.sqrt(maxImageWidth * maxImageHeight));
        ImageHelper.loadImageWithPicassoFromUrl(context, imageView, maxImageWidth, maxImageHeight, imageSize, imageUrl);
    }

    /**
     * The Callback tints the drawable Picasso set once the load succeeds; on error the view is
     * left unchanged.
     */
    public static void loadImageWithPicassoFromUrlCallBack(Context context, final ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, Integer imageSize, String imageUrl, final int color) {
        Picasso.with(context)
                .load(imageUrl)
                .transform(new BitmapTransform(maxImageWidth, maxImageHeight))
                .resize(imageSize, imageSize).centerInside()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // MULTIPLY multiplies each channel by color, so white pixels take on color
                        // and black ones stay black.
                        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                    }

                    @Override
                    public void onError() {}
                });
    }

    public static void loadImageWithPicassoFromUrlCallBack(Context context, ImageView imageView, Integer maxImageWidth, Integer maxImageHeight, String imageUrl, int color) {
        int imageSize = (int) Math.ceil(Math.sqrt(maxImageWidth * maxImageHeight));
        ImageHelper.loadImageWithPicassoFromUrlCallBack(context, imageView, maxImageWidth, maxImageHeight, imageSize, imageUrl, color);
    }

    /**
     * Decodes a drawable resource scaled down toward reqWidth by reqHeight, returning null when
     * decoding fails or runs out of memory.
     */
    public static Bitmap decodeSampledBitmapFromRecourses(Context context, int resId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no bitmap.
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Calculate inSampleSize
        options.inSampleSize = ImageHelper.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Return null if decoding runs out of memory
        Bitmap bitmap = null;
        try {
            // Runs only after inJustDecodeBounds is cleared; otherwise this call would again
            // return no pixels.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch(OutOfMemoryError ignored) {}

        return bitmap;

    }

    /**
     * Same two-pass decode as the resource variant, reading from the file at imagePath.
     */
    public static Bitmap decodeSampledBitmapFromPath(String imagePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = ImageHelper.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Return null if decoding runs out of memory
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch(OutOfMemoryError ignored) {}

        return bitmap;

    }

    /**
     * Counts up from 1 while both halved sides, divided by the count, stay above the request.
     * Example: a 3000 by 4000 image with a 500 by 500 request has halves 1500 and 2000. At 1 and 2
     * both quotients are above 500, so the count rises; at 3 the width gives 500, which is not
     * above 500, so the result is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within both requested sides keeps a sample size of 1 and decodes at
        // full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Increase inSampleSize while both halved dimensions stay larger
            // than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize++;
            }

            Log.d("calculateInSampleSize", "inSampleSize: " + inSampleSize);
        }

        return inSampleSize;
    }

    /**
     * Reads only the header and returns {width, height}.
     */
    public static int[] getImageSize(String imagePath) {
        int imageWidth;
        int imageHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
        return new int[]{imageWidth, imageHeight};
    }

    public static double getImageAspectRatio(String imagePath) {
        int imageSize[] = ImageHelper.getImageSize(imagePath);
        // Width over height as a double, e.g. 1920 by 1080 gives about 1.78; a zero height yields
        // infinity or NaN instead of throwing.
        return (double)imageSize[0] / imageSize[1];
    }

    public static double getImageAspectRatio(Bitmap bitmap) {
        return (double)bitmap.getWidth() / bitmap.getHeight();
    }

}
