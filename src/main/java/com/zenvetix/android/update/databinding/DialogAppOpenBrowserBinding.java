/*
 * Wraps the dialog_app_open_browser layout, exposing its cancel and open buttons as
 * AppCompatButton fields. Inflation and binding follow one path: inflate creates the view tree,
 * bind finds both buttons by id, and only then is the private constructor called.
 */
package com.zenvetix.android.update.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvetix.android.update.R;

public final class DialogAppOpenBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Both buttons are cast to AppCompatButton in bind, so the layout must use that type or a
   * subclass for tvCancel and tvOpen.
   */
  @NonNull
  public final AppCompatButton tvCancel;

  @NonNull
  public final AppCompatButton tvOpen;

  private DialogAppOpenBrowserBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton tvCancel, @NonNull AppCompatButton tvOpen) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvOpen = tvOpen;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppOpenBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppOpenBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attachToRoot stays false. Attaching happens below
    // only when requested, and it throws NullPointerException if parent is null at that point.
    View root = inflater.inflate(R.layout.dialog_app_open_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppOpenBrowserBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      // tvCancel is looked up first, so if both ids are missing the exception names tvCancel
      // rather than tvOpen.
      id = R.id.tvCancel;
      AppCompatButton tvCancel = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvOpen;
      AppCompatButton tvOpen = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (tvOpen == null) {
        break missingId;
      }

      // The root is cast to LinearLayoutCompat, so a layout with a different root element throws
      // ClassCastException here.
      return new DialogAppOpenBrowserBinding((LinearLayoutCompat) rootView, tvCancel, tvOpen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
