/*
 * Wraps the custom_sync_dialog layout: a ConstraintLayout root with a card, title and text views,
 * four further text views (tv_protocol, tv_protocolcollection, tv_roadblock and tv_tasks), and
 * negative and positive AppCompatButtons in a LinearLayout. The inflate overloads create the tree
 * and call bind. bind resolves ten children by ID in declaration order and hands them to the
 * private constructor. A returned binding therefore has all ten views present.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;

public final class CustomSyncDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout buttonLayout;

    /**
     * AppCompatButton rather than the plain Button of the other dialog bindings, so the layout
     * must provide this type or a subclass under button_negative.
     */
    @NonNull
    public final AppCompatButton buttonNegative;

    @NonNull
    public final AppCompatButton buttonPositive;

    @NonNull
    public final CardView cardDialog;

    @NonNull
    public final TextView tvProtocol;

    /**
     * The field name follows the ID tv_protocolcollection, with its lowercase c kept as written.
     */
    @NonNull
    public final TextView tvProtocolcollection;

    @NonNull
    public final TextView tvRoadblock;

    @NonNull
    public final TextView tvTasks;

    @NonNull
    public final TextView tvText;

    @NonNull
    public final TextView tvTitle;

    /**
     * Reachable only from bind, which passes views it has already checked for null.
     */
    private CustomSyncDialogBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout buttonLayout, @NonNull AppCompatButton buttonNegative,
            @NonNull AppCompatButton buttonPositive, @NonNull CardView cardDialog,
            @NonNull TextView tvProtocol, @NonNull TextView tvProtocolcollection,
            @NonNull TextView tvRoadblock, @NonNull TextView tvTasks, @NonNull TextView tvText,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.buttonLayout = buttonLayout;
        this.buttonNegative = buttonNegative;
        this.buttonPositive = buttonPositive;
        this.cardDialog = cardDialog;
        this.tvProtocol = tvProtocol;
        this.tvProtocolcollection = tvProtocolcollection;
        this.tvRoadblock = tvRoadblock;
        this.tvTasks = tvTasks;
        this.tvText = tvText;
        this.tvTitle = tvTitle;
    }

    /**
     * Returns the ConstraintLayout root, which callers use as the dialog's top-level view.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomSyncDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached so this method gets the layout's own root, not parent. When
        // attachToParent is true, parent must be non-null because it receives addView.
        View root = inflater.inflate(R.layout.custom_sync_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout from custom_sync_dialog. A view from another layout
     * fails at its first absent ID, and a wrong root class fails only at the final cast.
     */
    @NonNull
    public static CustomSyncDialogBinding bind(@NonNull View rootView) {
        // Any missing child breaks out with its ID so the error can name it.
        int id;
        missingId: {
            // Each step sets id first, so after a break it identifies the missing child. The
            // lookups run in field order, and the first gap ends them.
            id = R.id.button_layout;
            LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) {
                break missingId;
            }

            id = R.id.button_negative;
            AppCompatButton buttonNegative = ViewBindings.findChildViewById(rootView, id);
            if (buttonNegative == null) {
                break missingId;
            }

            id = R.id.button_positive;
            AppCompatButton buttonPositive = ViewBindings.findChildViewById(rootView, id);
            if (buttonPositive == null) {
                break missingId;
            }

            id = R.id.card_dialog;
            CardView cardDialog = ViewBindings.findChildViewById(rootView, id);
            if (cardDialog == null) {
                break missingId;
            }

            // The four text views from here on are checked like the rest; if any is absent, the
            // whole bind fails even if the dialog shows no text there.
            id = R.id.tv_protocol;
            TextView tvProtocol = ViewBindings.findChildViewById(rootView, id);
            if (tvProtocol == null) {
                break missingId;
            }

            id = R.id.tv_protocolcollection;
            TextView tvProtocolcollection = ViewBindings.findChildViewById(rootView, id);
            if (tvProtocolcollection == null) {
                break missingId;
            }

            id = R.id.tv_roadblock;
            TextView tvRoadblock = ViewBindings.findChildViewById(rootView, id);
            if (tvRoadblock == null) {
                break missingId;
            }

            id = R.id.tv_tasks;
            TextView tvTasks = ViewBindings.findChildViewById(rootView, id);
            if (tvTasks == null) {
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

            // Reached only after all ten lookups succeed; the arguments follow the constructor's
            // parameter order.
            return new CustomSyncDialogBinding((ConstraintLayout) rootView, buttonLayout,
                    buttonNegative, buttonPositive, cardDialog, tvProtocol, tvProtocolcollection,
                    tvRoadblock, tvTasks, tvText, tvTitle);
        }
        // Converts the ID kept at the break into its resource name, for example
        // package:id/tv_tasks, for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
