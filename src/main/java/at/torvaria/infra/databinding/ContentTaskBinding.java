/*
 * Gives typed, final references to the views of the content_task layout: several cards and text
 * views, two zoom image buttons, a ServiceObjectMapView and a ServiceObjectTheaserView. Both
 * inflate overloads end in bind. bind resolves seventeen children by ID, in a fixed order, and
 * passes them with the root to the private constructor. A binding therefore exists only when every
 * one of those views was found. Callers keep the instance and read its public fields instead of
 * repeating findViewById calls.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.map.ServiceObjectMapView;
import at.torvaria.infra.view.serviceobject.ServiceObjectTheaserView;

public final class ContentTaskBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it already typed as LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CardView cvComment;

    @NonNull
    public final CardView cvCreatedAt;

    @NonNull
    public final CardView cvName;

    @NonNull
    public final CardView cvStatus;

    @NonNull
    public final CardView cvTodoUntil;

    @NonNull
    public final AppCompatImageButton imageViewZoomMinus;

    @NonNull
    public final AppCompatImageButton imageViewZoomPlus;

    @NonNull
    public final ServiceObjectMapView mapView;

    /**
     * Not looked up as a child: bind fills it with the root view itself, so this field and getRoot
     * return the same LinearLayout.
     */
    @NonNull
    public final LinearLayout protocolLayout;

    @NonNull
    public final ServiceObjectTheaserView serviceObjectTheaserView;

    @NonNull
    public final AppCompatTextView tvComment;

    @NonNull
    public final AppCompatTextView tvCreatedAt;

    @NonNull
    public final AppCompatTextView tvDescription;

    @NonNull
    public final AppCompatTextView tvName;

    @NonNull
    public final AppCompatTextView tvStatus;

    @NonNull
    public final AppCompatTextView tvTodoUntil;

    @NonNull
    public final CardView vcDescription;

    @NonNull
    public final CardView vcPosition;

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null; the constructor just stores the references.
     */
    private ContentTaskBinding(@NonNull LinearLayout rootView, @NonNull CardView cvComment,
            @NonNull CardView cvCreatedAt, @NonNull CardView cvName, @NonNull CardView cvStatus,
            @NonNull CardView cvTodoUntil, @NonNull AppCompatImageButton imageViewZoomMinus,
            @NonNull AppCompatImageButton imageViewZoomPlus, @NonNull ServiceObjectMapView mapView,
            @NonNull LinearLayout protocolLayout,
            @NonNull ServiceObjectTheaserView serviceObjectTheaserView,
            @NonNull AppCompatTextView tvComment, @NonNull AppCompatTextView tvCreatedAt,
            @NonNull AppCompatTextView tvDescription, @NonNull AppCompatTextView tvName,
            @NonNull AppCompatTextView tvStatus, @NonNull AppCompatTextView tvTodoUntil,
            @NonNull CardView vcDescription, @NonNull CardView vcPosition) {
        this.rootView = rootView;
        this.cvComment = cvComment;
        this.cvCreatedAt = cvCreatedAt;
        this.cvName = cvName;
        this.cvStatus = cvStatus;
        this.cvTodoUntil = cvTodoUntil;
        this.imageViewZoomMinus = imageViewZoomMinus;
        this.imageViewZoomPlus = imageViewZoomPlus;
        this.mapView = mapView;
        this.protocolLayout = protocolLayout;
        this.serviceObjectTheaserView = serviceObjectTheaserView;
        this.tvComment = tvComment;
        this.tvCreatedAt = tvCreatedAt;
        this.tvDescription = tvDescription;
        this.tvName = tvName;
        this.tvStatus = tvStatus;
        this.tvTodoUntil = tvTodoUntil;
        this.vcDescription = vcDescription;
        this.vcPosition = vcPosition;
    }

    /**
     * Narrows the ViewBinding return type to LinearLayout so callers need no cast, for example to
     * add it to a container or set it as content.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root gets no layout params from a container; they are set only
     * when the view is later added somewhere.
     */
    @NonNull
    public static ContentTaskBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ContentTaskBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false. With a non-null parent this still lets parent
        // supply layout params, and the inflater returns the layout's own root rather than parent.
        // Attaching is then done by hand below, and parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.content_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a view already inflated from content_task. rootView must be a LinearLayout: the cast
     * happens only after all lookups succeed, so a wrong root type ends in ClassCastException
     * rather than the missing-view error.
     */
    @NonNull
    public static ContentTaskBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its ID so the error can name it.
        int id;
        missingId: {
            // id is assigned before each lookup so that, at a break, it still holds the ID of the
            // view that was not found.
            id = R.id.cv_comment;
            // findChildViewById looks among the views under rootView and returns null when none
            // has this ID, for example when rootView came from a different layout.
            CardView cvComment = ViewBindings.findChildViewById(rootView, id);
            if (cvComment == null) {
                break missingId;
            }

            id = R.id.cv_createdAt;
            CardView cvCreatedAt = ViewBindings.findChildViewById(rootView, id);
            if (cvCreatedAt == null) {
                break missingId;
            }

            id = R.id.cv_name;
            CardView cvName = ViewBindings.findChildViewById(rootView, id);
            if (cvName == null) {
                break missingId;
            }

            id = R.id.cv_status;
            CardView cvStatus = ViewBindings.findChildViewById(rootView, id);
            if (cvStatus == null) {
                break missingId;
            }

            id = R.id.cv_todoUntil;
            CardView cvTodoUntil = ViewBindings.findChildViewById(rootView, id);
            if (cvTodoUntil == null) {
                break missingId;
            }

            id = R.id.imageView_zoom_minus;
            AppCompatImageButton imageViewZoomMinus = ViewBindings.findChildViewById(rootView, id);
            if (imageViewZoomMinus == null) {
                break missingId;
            }

            id = R.id.imageView_zoom_plus;
            AppCompatImageButton imageViewZoomPlus = ViewBindings.findChildViewById(rootView, id);
            if (imageViewZoomPlus == null) {
                break missingId;
            }

            id = R.id.mapView;
            ServiceObjectMapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            // Needs no lookup and cannot fail; id keeps the previous value, and the next step
            // overwrites it before the next check.
            LinearLayout protocolLayout = (LinearLayout) rootView;

            id = R.id.serviceObjectTheaserView;
            ServiceObjectTheaserView serviceObjectTheaserView = ViewBindings.findChildViewById(rootView, id);
            if (serviceObjectTheaserView == null) {
                break missingId;
            }

            id = R.id.tv_comment;
            AppCompatTextView tvComment = ViewBindings.findChildViewById(rootView, id);
            if (tvComment == null) {
                break missingId;
            }

            id = R.id.tv_createdAt;
            AppCompatTextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
            if (tvCreatedAt == null) {
                break missingId;
            }

            id = R.id.tv_description;
            AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tv_name;
            AppCompatTextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_status;
            AppCompatTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tv_todoUntil;
            AppCompatTextView tvTodoUntil = ViewBindings.findChildViewById(rootView, id);
            if (tvTodoUntil == null) {
                break missingId;
            }

            id = R.id.vc_description;
            CardView vcDescription = ViewBindings.findChildViewById(rootView, id);
            if (vcDescription == null) {
                break missingId;
            }

            id = R.id.vc_position;
            CardView vcPosition = ViewBindings.findChildViewById(rootView, id);
            if (vcPosition == null) {
                break missingId;
            }

            // Reached only when all seventeen lookups returned non-null views.
            return new ContentTaskBinding((LinearLayout) rootView, cvComment, cvCreatedAt, cvName, cvStatus, cvTodoUntil, imageViewZoomMinus, imageViewZoomPlus, mapView, protocolLayout, serviceObjectTheaserView, tvComment, tvCreatedAt, tvDescription, tvName, tvStatus, tvTodoUntil, vcDescription, vcPosition);
        }
        // Reached only through a break. getResourceName turns the numeric ID into a full name of
        // the form package:id/entry. Lookups stop at the first gap, so if cv_comment and tv_name
        // were both absent, only cv_comment would be named.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
