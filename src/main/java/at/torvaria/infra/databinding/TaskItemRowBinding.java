/*
 * Binds the task_item_row layout: a LinearLayoutCompat root with twelve required children, among
 * them a TaskStateVisualiseView and an info button. The two inflate overloads build the row and
 * delegate to bind, which finds the children in the same order as the fields and passes them, with
 * the cast root, to the private constructor. A child that cannot be found ends the search, and its
 * id is turned into a resource name for a NullPointerException, so every field of a returned
 * binding is non-null.
 */
package at.torvaria.infra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.torvaria.infra.R;
import at.torvaria.infra.view.component.TaskStateVisualiseView;

public final class TaskItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView creaatedTxt;

  @NonNull
  public final AppCompatTextView creaatorTxt;

  @NonNull
  public final AppCompatTextView descriptionTxt;

  /**
   * Typed AppCompatButton; if the view with this id is of another class, the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton infoBtn;

  @NonNull
  public final LinearLayoutCompat mainLayout;

  @NonNull
  public final AppCompatTextView progressTxt;

  @NonNull
  public final AppCompatTextView statusTxt;

  /**
   * A view class from the app's component package; bind treats it like any other required child.
   */
  @NonNull
  public final TaskStateVisualiseView taskStateVisualiseView;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView toDoUntilLabel;

  @NonNull
  public final AppCompatTextView toDoUntilTxt;

  @NonNull
  public final LinearLayoutCompat todoUntilLayout;

  /**
   * Only bind calls this, after every lookup succeeded; it stores the references without checking
   * them.
   */
  private TaskItemRowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView creaatedTxt, @NonNull AppCompatTextView creaatorTxt,
      @NonNull AppCompatTextView descriptionTxt, @NonNull AppCompatButton infoBtn,
      @NonNull LinearLayoutCompat mainLayout, @NonNull AppCompatTextView progressTxt,
      @NonNull AppCompatTextView statusTxt,
      @NonNull TaskStateVisualiseView taskStateVisualiseView,
      @NonNull AppCompatTextView titleText, @NonNull AppCompatTextView toDoUntilLabel,
      @NonNull AppCompatTextView toDoUntilTxt, @NonNull LinearLayoutCompat todoUntilLayout) {
    this.rootView = rootView;
    this.creaatedTxt = creaatedTxt;
    this.creaatorTxt = creaatorTxt;
    this.descriptionTxt = descriptionTxt;
    this.infoBtn = infoBtn;
    this.mainLayout = mainLayout;
    this.progressTxt = progressTxt;
    this.statusTxt = statusTxt;
    this.taskStateVisualiseView = taskStateVisualiseView;
    this.titleText = titleText;
    this.toDoUntilLabel = toDoUntilLabel;
    this.toDoUntilTxt = toDoUntilTxt;
    this.todoUntilLayout = todoUntilLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row gets no container-based layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the returned view is the row root; passing the parent only lets the
    // inflater build LayoutParams for it.
    View root = inflater.inflate(R.layout.task_item_row, parent, false);
    // With attachToParent true and a null parent, this call throws NullPointerException, so
    // callers who attach must supply the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskItemRowBinding bind(@NonNull View rootView) {
    // Any missing child breaks out so its resource name can be reported.
    int id;
    // After a break, id holds the lookup that failed. If descriptionTxt is missing, the two
    // earlier lookups succeed, id equals R.id.descriptionTxt, and no later view is searched.
    missingId: {
      id = R.id.creaatedTxt;
      AppCompatTextView creaatedTxt = ViewBindings.findChildViewById(rootView, id);
      if (creaatedTxt == null) {
        break missingId;
      }

      id = R.id.creaatorTxt;
      AppCompatTextView creaatorTxt = ViewBindings.findChildViewById(rootView, id);
      if (creaatorTxt == null) {
        break missingId;
      }

      id = R.id.descriptionTxt;
      AppCompatTextView descriptionTxt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.infoBtn;
      AppCompatButton infoBtn = ViewBindings.findChildViewById(rootView, id);
      if (infoBtn == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayoutCompat mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.progressTxt;
      AppCompatTextView progressTxt = ViewBindings.findChildViewById(rootView, id);
      if (progressTxt == null) {
        break missingId;
      }

      id = R.id.statusTxt;
      AppCompatTextView statusTxt = ViewBindings.findChildViewById(rootView, id);
      if (statusTxt == null) {
        break missingId;
      }

      id = R.id.taskStateVisualiseView;
      // The result is cast to TaskStateVisualiseView; a different view class under this id throws
      // ClassCastException rather than taking the missing-id path.
      TaskStateVisualiseView taskStateVisualiseView = ViewBindings.findChildViewById(rootView, id);
      if (taskStateVisualiseView == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toDoUntilLabel;
      AppCompatTextView toDoUntilLabel = ViewBindings.findChildViewById(rootView, id);
      if (toDoUntilLabel == null) {
        break missingId;
      }

      id = R.id.toDoUntilTxt;
      AppCompatTextView toDoUntilTxt = ViewBindings.findChildViewById(rootView, id);
      if (toDoUntilTxt == null) {
        break missingId;
      }

      id = R.id.todoUntilLayout;
      LinearLayoutCompat todoUntilLayout = ViewBindings.findChildViewById(rootView, id);
      if (todoUntilLayout == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat for this cast; the children are passed in the
      // constructor's parameter order.
      return new TaskItemRowBinding((LinearLayoutCompat) rootView, creaatedTxt, creaatorTxt,
          descriptionTxt, infoBtn, mainLayout, progressTxt, statusTxt, taskStateVisualiseView,
          titleText, toDoUntilLabel, toDoUntilTxt, todoUntilLayout);
    }
    // getResourceName expands the failed id into its full package:type/entry form, so the message
    // identifies which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
