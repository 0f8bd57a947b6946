/*
 * Wraps the custom_dialog layout: a ConstraintLayout root containing a card, a top icon, title and
 * text views, a ConstraintLayout for the buttons, and negative and positive buttons. inflate
 * creates the views and hands the root to bind. bind resolves all seven children by ID and passes
 * them to the private constructor. Callers either get a fully populated instance or an exception
 * naming the first missing view.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class CustomDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as ConstraintLayout. If the layout gives button_layout another view class, bind throws
     * ClassCastException when it assigns the lookup result.
     */
    @NonNull
    public final ConstraintLayout buttonLayout;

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

    private CustomDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout buttonLayout, @NonNull Button buttonNegative,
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
     * Returns the ConstraintLayout root, typed more narrowly than the ViewBinding interface
     * requires.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the method always gets the dialog's own root back, not
        // parent. A non-null parent still supplies layout params, and attachToParent set to true
        // then requires that parent.
        View root = inflater.inflate(R.layout.custom_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout inflated from custom_dialog. Its children are checked
     * first and the root is cast last.
     */
    @NonNull
    public static CustomDialogBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its ID so the error can name it.
        int id;
        missingId: {
            // Updating id before each lookup keeps the failing view's ID available after the
            // labeled block.
            id = R.id.button_layout;
            ConstraintLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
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

            // Reached only when all seven children were found.
            return new CustomDialogBinding((ConstraintLayout) rootView, buttonLayout, buttonNegative,
                    buttonPositive, cardDialog, topIcon, tvText, tvTitle);
        }
        // Builds the message from the resource name of the first ID that was not found, for
        // example package:id/button_negative.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
