/*
 * Wraps the custom_dialog_vertical layout, whose ConstraintLayout root contains a card, a top
 * icon, title and text views, and negative and positive buttons inside a LinearLayout. It uses the
 * same IDs as the horizontal dialog binding, but button_layout must be a LinearLayout here.
 * inflate produces the view tree and delegates to bind. bind looks up the seven children in order
 * and constructs the binding only when each was found.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class CustomDialogVerticalBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Must be a LinearLayout in this layout. A ConstraintLayout with the same ID would make bind
     * throw ClassCastException at the assignment.
     */
    @NonNull
    public final LinearLayout buttonLayout;

    @NonNull
    public final Button buttonNegative;

    @NonNull
    public final Button buttonPositive;

    @NonNull
    public final CardView cardDialog;

    @NonNull
    public final AppCompatImageView topIcon;

    @NonNull
    public final TextView tvText;

    @NonNull
    public final TextView tvTitle;

    /**
     * Only bind calls this, after each view has been checked for null.
     */
    private CustomDialogVerticalBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout buttonLayout, @NonNull Button buttonNegative,
            @NonNull Button buttonPositive, @NonNull CardView cardDialog,
            @NonNull AppCompatImageView topIcon, @NonNull TextView tvText,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.buttonLayout = buttonLayout;
        this.buttonNegative = buttonNegative;
        this.buttonPositive = buttonPositive;
        this.cardDialog = cardDialog;
        this.topIcon = topIcon;
        this.tvText = tvText;
        this.tvTitle = tvTitle;
    }

    /**
     * Gives back the ConstraintLayout root so it can be passed on, for example as a dialog's
     * content view, without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomDialogVerticalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomDialogVerticalBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is the layout's own top view. Passing parent still
        // lets it build matching layout params, and attachToParent then adds root to that parent,
        // which must not be null.
        View root = inflater.inflate(R.layout.custom_dialog_vertical, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout from custom_dialog_vertical. The children are resolved
     * first and the root is cast at the end.
     */
    @NonNull
    public static CustomDialogVerticalBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its ID so the error can name it.
        int id;
        missingId: {
            // id tracks the current lookup so the exception below can name the child that is
            // absent.
            id = R.id.button_layout;
            LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) {
                break missingId;
            }

            id = R.id.button_negative;
            Button buttonNegative = ViewBindings.findChildViewById(rootView, id);
            if (buttonNegative == null) {
                break missingId;
            }

            id = R.id.button_positive;
            Button buttonPositive = ViewBindings.findChildViewById(rootView, id);
            if (buttonPositive == null) {
                break missingId;
            }

            id = R.id.card_dialog;
            CardView cardDialog = ViewBindings.findChildViewById(rootView, id);
            if (cardDialog == null) {
                break missingId;
            }

            id = R.id.top_icon;
            AppCompatImageView topIcon = ViewBindings.findChildViewById(rootView, id);
            if (topIcon == null) {
                break missingId;
            }

            id = R.id.tv_text;
            TextView tvText = ViewBindings.findChildViewById(rootView, id);
            if (tvText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Reached only when every lookup above returned a view.
            return new CustomDialogVerticalBinding((ConstraintLayout) rootView, buttonLayout,
                    buttonNegative, buttonPositive, cardDialog, topIcon, tvText, tvTitle);
        }
        // Only a break leads here. The numeric ID becomes a name such as package:id/tv_title for
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
