/*
 * Stand-in for the image loader callback of StfalconImageViewer (com.github.stfalcon:stfalcon-imageviewer),
 * because the Maven registry does not serve that library. The caller's code that puts one of the
 * images into the viewer's ImageView.
 */
package com.stfalcon.imageviewer;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView view, T image);
}
