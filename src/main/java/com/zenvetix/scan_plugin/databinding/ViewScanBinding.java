/*
 * Binds the view_scan layout to typed fields: inflate builds the layout, and bind looks up its
 * scanFL and tvWarn children by id. bind throws at once if either child is missing, and the
 * constructor is private, so a binding never holds a null view.
 */
package com.zenvetix.scan_plugin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvetix.android.scan.ScanFrameLayout;
import com.zenvetix.scan_plugin.R;

/**
 * Holds the two views of view_scan plus its root.
 */
public final class ViewScanBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScanFrameLayout scanFL;

  @NonNull
  public final TextView tvWarn;

  private ViewScanBinding(@NonNull FrameLayout rootView, @NonNull ScanFrameLayout scanFL,
      @NonNull TextView tvWarn) {
    this.rootView = rootView;
    this.scanFL = scanFL;
    this.tvWarn = tvWarn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params; the view is added by
    // hand below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewScanBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the block with id still set to the view that was not found, so the message
    // below names that view.
    missingId: {
      id = R.id.scanFL;
      ScanFrameLayout scanFL = ViewBindings.findChildViewById(rootView, id);
      if (scanFL == null) {
        break missingId;
      }

      id = R.id.tvWarn;
      TextView tvWarn = ViewBindings.findChildViewById(rootView, id);
      if (tvWarn == null) {
        break missingId;
      }

      // The root itself must be a FrameLayout, or this cast throws.
      return new ViewScanBinding((FrameLayout) rootView, scanFL, tvWarn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
