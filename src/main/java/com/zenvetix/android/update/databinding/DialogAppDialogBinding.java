/*
 * Binds the thirteen child views of dialog_app_dialog to public final fields: buttons, text views,
 * skip and loading containers, and a divider view. The inflate overloads funnel into bind, which
 * looks up each id in turn and either builds the binding with all views present or throws naming
 * the first absent id. Callers read the fields directly after inflation, and getRoot returns the
 * LinearLayoutCompat root.
 */
package com.zenvetix.android.update.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvetix.android.update.R;

public final class DialogAppDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * btnCancel and btnUpdate are plain TextViews, not buttons, so any TextView subclass declared in
   * the layout under these ids satisfies the casts in bind.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnUpdate;

  @NonNull
  public final AppCompatImageView ivSkip;

  /**
   * The llLoading, llSkip, llSkipIvBg and llUpdateBtn fields must all be LinearLayoutCompat in the
   * layout, because bind casts each lookup to that type.
   */
  @NonNull
  public final LinearLayoutCompat llLoading;

  @NonNull
  public final LinearLayoutCompat llSkip;

  @NonNull
  public final LinearLayoutCompat llSkipIvBg;

  @NonNull
  public final LinearLayoutCompat llUpdateBtn;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvSilentHint;

  @NonNull
  public final TextView tvUpdateSize;

  @NonNull
  public final TextView tvVersion;

  /**
   * viewLine is declared as a plain View, so any widget type under this id is accepted and bind
   * does no cast for it.
   */
  @NonNull
  public final View viewLine;

  /**
   * The constructor is private, so instances come only from bind after all thirteen lookups
   * succeed; each argument is stored unchanged in the matching public field.
   */
  private DialogAppDialogBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnUpdate, @NonNull AppCompatImageView ivSkip,
      @NonNull LinearLayoutCompat llLoading, @NonNull LinearLayoutCompat llSkip,
      @NonNull LinearLayoutCompat llSkipIvBg, @NonNull LinearLayoutCompat llUpdateBtn,
      @NonNull TextView tvContent, @NonNull TextView tvProgress, @NonNull TextView tvSilentHint,
      @NonNull TextView tvUpdateSize, @NonNull TextView tvVersion, @NonNull View viewLine) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnUpdate = btnUpdate;
    this.ivSkip = ivSkip;
    this.llLoading = llLoading;
    this.llSkip = llSkip;
    this.llSkipIvBg = llSkipIvBg;
    this.llUpdateBtn = llUpdateBtn;
    this.tvContent = tvContent;
    this.tvProgress = tvProgress;
    this.tvSilentHint = tvSilentHint;
    this.tvUpdateSize = tvUpdateSize;
    this.tvVersion = tvVersion;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is inflated detached and
    // without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params suited to that parent
    // without adding it. The manual addView below then attaches it only on request, and it needs a
    // non-null parent in that case.
    View root = inflater.inflate(R.layout.dialog_app_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppDialogBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      // Checks follow a fixed order, and the first miss stops them. If llSkip and tvProgress were
      // both absent, id would still hold R.id.llSkip at the break, and the exception message would
      // end with that id's resource name in package:id/llSkip form.
      id = R.id.btnCancel;
      TextView btnCancel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      TextView btnUpdate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.ivSkip;
      AppCompatImageView ivSkip = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSkip == null) {
        break missingId;
      }

      id = R.id.llLoading;
      LinearLayoutCompat llLoading = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.llSkip;
      LinearLayoutCompat llSkip = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llSkip == null) {
        break missingId;
      }

      id = R.id.llSkipIvBg;
      // findChildViewById searches every descendant of rootView but not rootView itself, so
      // llSkipIvBg resolves even if it is nested inside llSkip or another container.
      LinearLayoutCompat llSkipIvBg = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llSkipIvBg == null) {
        break missingId;
      }

      id = R.id.llUpdateBtn;
      LinearLayoutCompat llUpdateBtn = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llUpdateBtn == null) {
        break missingId;
      }

      id = R.id.tvContent;
      TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvSilentHint;
      TextView tvSilentHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSilentHint == null) {
        break missingId;
      }

      id = R.id.tvUpdateSize;
      TextView tvUpdateSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateSize == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.viewLine;
      // No cast is applied here, matching the field's View type.
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Casting rootView requires the layout root to be a LinearLayoutCompat; a different root
      // type throws ClassCastException even after every child was found.
      return new DialogAppDialogBinding((LinearLayoutCompat) rootView, btnCancel, btnUpdate, ivSkip,
          llLoading, llSkip, llSkipIvBg, llUpdateBtn, tvContent, tvProgress, tvSilentHint,
          tvUpdateSize, tvVersion, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. getResourceName turns the int id into a readable name, so the
    // failure points at the exact layout entry that is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
