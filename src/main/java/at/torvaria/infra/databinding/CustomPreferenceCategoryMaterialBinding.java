/*
 * Binds the custom_preference_category_material layout, a FrameLayout root with title and summary
 * text views. Both views use framework IDs rather than app IDs. inflate creates the tree and bind
 * resolves the two views before constructing the binding.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class CustomPreferenceCategoryMaterialBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView title;

    private CustomPreferenceCategoryMaterialBinding(@NonNull FrameLayout rootView,
            @NonNull TextView summary, @NonNull TextView title) {
        this.rootView = rootView;
        this.summary = summary;
        this.title = title;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomPreferenceCategoryMaterialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomPreferenceCategoryMaterialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so the FrameLayout root is returned; parent, when given, only
        // supplies layout params unless attachToParent adds the view to it.
        View root = inflater.inflate(R.layout.custom_preference_category_material, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomPreferenceCategoryMaterialBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its ID so the error can name it.
        int id;
        missingId: {
            // A framework ID, so on failure the message names it as android:id/summary.
            id = android.R.id.summary;
            TextView summary = ViewBindings.findChildViewById(rootView, id);
            if (summary == null) {
                break missingId;
            }

            // If summary was found but title is missing, id now holds this ID and the message
            // reads android:id/title.
            id = android.R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root must be a FrameLayout; it is cast only after both lookups have succeeded.
            return new CustomPreferenceCategoryMaterialBinding((FrameLayout) rootView, summary, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
