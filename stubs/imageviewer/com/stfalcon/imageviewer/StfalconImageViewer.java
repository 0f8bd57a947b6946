/*
 * Stand-in for StfalconImageViewer (com.github.stfalcon:stfalcon-imageviewer), because the Maven
 * registry does not serve that library. Only what the app uses: a full-screen dialog with a pager
 * of the given images, each page's ImageView filled by the caller's ImageLoader when the page is
 * made. Back closes it.
 */
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class StfalconImageViewer {

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> imageLoader;

        public Builder(@NonNull Context context, @NonNull List<T> images, @NonNull ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        /**
         * Shows a plain pager in a full-screen dialog, with no zoom or swipe-to-dismiss, and
         * returns nothing, unlike the library's show(), which returns the viewer.
         */
        public void show() {
            ViewPager pager = new ViewPager(context);
            pager.setBackgroundColor(Color.BLACK);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }

                @NonNull
                @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    ImageView view = new ImageView(container.getContext());
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageLoader.loadImage(view, images.get(position));
                    container.addView(view);
                    return view;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    container.removeView((View) object);
                }
            });
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(pager);
            dialog.show();
        }
    }
}
