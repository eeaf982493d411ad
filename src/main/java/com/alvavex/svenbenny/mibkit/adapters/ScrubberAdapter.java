/*
 * Supplies Gallery thumbnails for every page of an issue, one ImageView per page, each sized to
 * the fixed preview dimensions read in the constructor. getView builds a page's thumbnail path
 * from the issue directory, the page id and an orientation-specific suffix, resolves it against
 * the shared directory for the issue's device and MIB version, and decodes it. When the issue has
 * an overlay, the overlay's thumbnail is found and decoded the same way and drawn over the page
 * into a new bitmap before it is shown.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.utils.MIBUtils;

import java.io.File;

public final class ScrubberAdapter extends BaseAdapter {

    /**
     * Suffixes appended to a vertical's id. The .jpg pair is for page thumbnails and the .png pair
     * for overlay thumbnails, and the current configuration orientation picks portrait or
     * landscape.
     */
    private static final String thumb_page_portrait_c = "_stwt_00.jpg";
    private static final String thumb_page_landscape_c = "_stlwt_00.jpg";
    private static final String thumb_overlay_portrait_c = "_stwt_00.png";
    private static final String thumb_overlay_landscape_c = "_stlwt_00.png";

    private MIBIssue issue;
    private Gallery.LayoutParams layoutParams;
    private int itemHeight;
    private int itemWidth;

    public ScrubberAdapter(Resources resources, MIBIssue issue) {
        // Dimensions are truncated to whole pixels, and the one LayoutParams built here is shared
        // by every view this adapter returns.
        itemHeight = (int) resources.getDimension(DimenResources.default_scrubber_preview_height);
        itemWidth = (int) resources.getDimension(DimenResources.default_scrubber_preview_width);
        layoutParams = new Gallery.LayoutParams(itemWidth, itemHeight);
        this.issue = issue;
    }

    @Override
    public final int getCount() {
        return issue.pages.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
        // We only inflate a new View when the supplied convertView is null.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            imageView = (ImageView) inflater.inflate(LayoutResources.scrubber_thumbnail, null);
        }

        // Read on every bind, so thumbnails requested after a rotation use the other suffix.
        Configuration config = imageView.getContext().getResources().getConfiguration();
        int orientation = config.orientation;

        String path = issue.path;
        String page_vertical = issue.pages.get(position).id;
        // For page id "p3" in portrait this yields issue.path +
        // "/verticals/p3/thumbnails/p3_stwt_00.jpg".
        String path_page = path + File.separator + "verticals" + File.separator + page_vertical
                + File.separator + "thumbnails" + File.separator + page_vertical +
                (orientation == Configuration.ORIENTATION_PORTRAIT ? thumb_page_portrait_c : thumb_page_landscape_c);

        String shared_dir = MIBUtils.getSharedDirectory(issue.device, issue.mibVersion);
        // resolvePath receives the issue-local path and the shared directory, and its result is
        // what gets decoded; a failed decode leaves bitmap null.
        String path_final = MIBUtils.resolvePath(path_page, shared_dir);
        Bitmap bitmap = BitmapFactory.decodeFile(path_final);

        if (issue.overlay != null) {
            String overlay_vertical = issue.overlay.id;
            String path_overlay = path + File.separator + "verticals" + File.separator + overlay_vertical
                    + File.separator + "thumbnails" + File.separator + overlay_vertical +
                    (orientation == Configuration.ORIENTATION_PORTRAIT ? thumb_overlay_portrait_c : thumb_overlay_landscape_c);
            path_final = MIBUtils.resolvePath(path_overlay, shared_dir);
            Bitmap overlay = BitmapFactory.decodeFile(path_final);

            // If either image fails to decode, the page is shown alone (or nothing, when it fails
            // too).
            if (bitmap != null && overlay != null) {

                int bitmap_width = bitmap.getWidth();
                int bitmap_height = bitmap.getHeight();

                int overlay_width = overlay.getWidth();
                int overlay_height = overlay.getHeight();

                // The canvas takes the larger width and the larger height of the two images, e.g.
                // a 100x150 page and a 120x140 overlay give 120x150. Both images are stretched to
                // fill it, so images of different sizes are scaled rather than aligned. Drawing
                // the page first keeps the overlay on top.
                int maxWidth = Math.max(bitmap_width, overlay_width);
                int maxHeight = Math.max(bitmap_height, overlay_height);

                Rect rect = new Rect(0, 0, maxWidth, maxHeight);

                Bitmap temp = Bitmap.createBitmap(rect.right, rect.bottom, overlay.getConfig());
                Canvas canvas = new Canvas(temp);

                canvas.drawBitmap(bitmap, null, rect, null);
                canvas.drawBitmap(overlay, null, rect, null);

                imageView.setImageBitmap(temp);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
        
        // Applied on every bind because inflating with a null parent gives the view no Gallery
        // layout params of its own.
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }
}
