/*
 * Stand-in for TedImagePicker (io.github.ParkSangGwon:tedimagepicker): the library is served, but
 * it runs only inside an Android Gradle build (its screens use data binding, whose app-wide
 * binding mapper that build generates, and its POM names fifteen dependencies, most of them
 * AARs), so the app uses a small picker of its own. Only what the app calls: a dialog with a grid
 * of the images in the device's media store, newest first, the given URIs listed first and
 * already ticked; a tap ticks or unticks an image, up to the maximum; OK hands the ticked URIs to
 * the callback, in the order they were ticked; Cancel, Back or a missing read permission (asked
 * for then) calls the cancel listener.
 */
package gun0912.tedimagepicker.builder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import gun0912.tedimagepicker.builder.type.MediaType;

/**
 * Turns the builder's stored options into a picker in startMultiImage, which checks the read
 * permission, merges the preset URIs with the media store rows and shows a tappable grid whose
 * thumbnails decode on one background thread. It reports the ticked set on OK and shuts that
 * thread down when the dialog closes.
 */
public class TedImagePicker {

    public interface OnMultiSelectedListener {
        void onSelected(@NonNull List<Uri> uriList);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    @NonNull
    public static Builder with(@NonNull Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private static final int READ_IMAGES_REQUEST_CODE = 0x7ED;
        private static final int COLUMNS = 3;

        private final Context context;
        private int maxCount = Integer.MAX_VALUE;
        @StringRes
        private int maxCountMessage;
        private List<Uri> selectedUris = Collections.emptyList();
        @Nullable
        private OnCancelListener cancelListener;

        private Builder(@NonNull Context context) {
            this.context = context;
        }

        /** Images are the only type; the media store query reads images. */
        @NonNull
        public Builder mediaType(@NonNull MediaType mediaType) {
            return this;
        }

        @NonNull
        public Builder max(int maxCount, @StringRes int maxCountMessage) {
            this.maxCount = maxCount;
            this.maxCountMessage = maxCountMessage;
            return this;
        }

        @NonNull
        public Builder selectedUri(@NonNull List<Uri> selectedUris) {
            this.selectedUris = selectedUris;
            return this;
        }

        /** The folder for photos taken in the picker; this picker offers no camera, so none are saved. */
        @NonNull
        public Builder savedDirectoryName(@NonNull String directoryName) {
            return this;
        }

        @NonNull
        public Builder cancelListener(@NonNull OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Where the read permission is missing, this stub only sends the request and cancels at
         * once, so a later grant opens nothing and the caller must start the picker again; the
         * library instead waits for the user's answer and opens its picker once the permission is
         * granted.
         */
        public void startMultiImage(@NonNull OnMultiSelectedListener listener) {
            String permission = Build.VERSION.SDK_INT >= 33
                    ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                Activity activity = findActivity(context);
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, READ_IMAGES_REQUEST_CODE);
                }
                cancel();
                return;
            }
            List<Uri> uris = new ArrayList<>(selectedUris);
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            try (Cursor cursor = context.getContentResolver().query(images, new String[]{MediaStore.Images.Media._ID},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    Uri uri = ContentUris.withAppendedId(images, cursor.getLong(0));
                    if (!uris.contains(uri)) uris.add(uri);
                }
            }
            Set<Uri> ticked = new LinkedHashSet<>(selectedUris);
            int tickedColor = context.getColor(android.R.color.holo_blue_dark);
            int cellSize = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
            int frame = cellSize / 16;
            ExecutorService decoder = Executors.newSingleThreadExecutor();

            GridView grid = new GridView(context);
            grid.setNumColumns(COLUMNS);
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return uris.size();
                }

                @Override
                public Object getItem(int position) {
                    return uris.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView view = (ImageView) convertView;
                    if (view == null) {
                        view = new ImageView(context);
                        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        view.setPadding(frame, frame, frame, frame);
                    }
                    Uri uri = uris.get(position);
                    view.setTag(uri);
                    view.setImageBitmap(null);
                    view.setBackgroundColor(ticked.contains(uri) ? tickedColor : Color.TRANSPARENT);
                    ImageView target = view;
                    decoder.execute(() -> {
                        Bitmap bitmap = decodeThumbnail(context.getContentResolver(), uri, cellSize);
                        target.post(() -> {
                            if (uri.equals(target.getTag())) target.setImageBitmap(bitmap);
                        });
                    });
                    return view;
                }
            });
            grid.setOnItemClickListener((parent, view, position, id) -> {
                Uri uri = uris.get(position);
                if (!ticked.remove(uri)) {
                    if (ticked.size() >= maxCount) {
                        Toast.makeText(context, maxCountMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ticked.add(uri);
                }
                view.setBackgroundColor(ticked.contains(uri) ? tickedColor : Color.TRANSPARENT);
            });

            new AlertDialog.Builder(context)
                    .setView(grid)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onSelected(new ArrayList<>(ticked)))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> cancel())
                    .setOnDismissListener(dialog -> decoder.shutdownNow())
                    .show();
        }

        private void cancel() {
            if (cancelListener != null) cancelListener.onCancel();
        }

        @Nullable
        private static Activity findActivity(@NonNull Context context) {
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context instanceof Activity ? (Activity) context : null;
        }

        /** A copy of the image scaled down by a power of two to about the given size, or null if it can't be read. */
        @Nullable
        private static Bitmap decodeThumbnail(@NonNull ContentResolver resolver, @NonNull Uri uri, int size) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            try {
                options.inJustDecodeBounds = true;
                try (InputStream in = resolver.openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
                options.inJustDecodeBounds = false;
                try (InputStream in = resolver.openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in, null, options);
                }
            } catch (IOException | SecurityException e) {
                return null;
            }
        }
    }
}
