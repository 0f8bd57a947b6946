/*
 * Wraps the dialog_searchfilter_alert2 layout: a ConstraintLayout root with a card, a close image
 * and a checkbox. inflate creates the tree and delegates to bind. bind resolves the three children
 * by ID and builds the binding only when all are present.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class DialogSearchfilterAlert2Binding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Declared as AppCompatImageView despite the button_close ID, so the layout must use that
     * class or a subclass.
     */
    @NonNull
    public final AppCompatImageView buttonClose;

    @NonNull
    public final CardView cardDialog;

    /**
     * An AppCompatCheckBox found under the ID checkbox_myTask, with the capital T.
     */
    @NonNull
    public final AppCompatCheckBox checkboxMyTask;

    private DialogSearchfilterAlert2Binding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView buttonClose, @NonNull CardView cardDialog,
            @NonNull AppCompatCheckBox checkboxMyTask) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.cardDialog = cardDialog;
        this.checkboxMyTask = checkboxMyTask;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSearchfilterAlert2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSearchfilterAlert2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the returned view is the dialog root. parent, if given,
        // only shapes layout params unless attachToParent adds the root to it.
        View root = inflater.inflate(R.layout.dialog_searchfilter_alert2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout inflated from dialog_searchfilter_alert2. Its three
     * children are resolved in declaration order.
     */
    @NonNull
    public static DialogSearchfilterAlert2Binding bind(@NonNull View rootView) {
        // Any missing child breaks out with its ID so the error can name it.
        int id;
        missingId: {
            id = R.id.button_close;
            AppCompatImageView buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.card_dialog;
            CardView cardDialog = ViewBindings.findChildViewById(rootView, id);
            if (cardDialog == null) {
                break missingId;
            }

            id = R.id.checkbox_myTask;
            AppCompatCheckBox checkboxMyTask = ViewBindings.findChildViewById(rootView, id);
            if (checkboxMyTask == null) {
                break missingId;
            }

            return new DialogSearchfilterAlert2Binding((ConstraintLayout) rootView, buttonClose,
                    cardDialog, checkboxMyTask);
        }
        // Reached only by a break. With the close image present but the card absent, id holds
        // card_dialog, and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
