/*
 * Holds typed references to the back container, title text and WebView of the
 * dialog_app_common_webview_activity layout. Both inflate methods end in bind, and a caller can
 * also pass an already inflated root straight to bind. bind resolves every child by id before
 * calling the private constructor, so a returned instance always carries all three views.
 */
package com.zenvetix.android.update.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvetix.android.update.R;

public final class DialogAppCommonWebviewActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * This is non-null because bind returns no instance when any of its looked-up ids is absent.
   */
  @NonNull
  public final LinearLayout llBack;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final WebView webview;

  private DialogAppCommonWebviewActivityBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayout llBack, @NonNull AppCompatTextView tvTitle, @NonNull WebView webview) {
    this.rootView = rootView;
    this.llBack = llBack;
    this.tvTitle = tvTitle;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppCommonWebviewActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Works like the three-argument form with no parent and no attaching, so the root gets no
    // layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppCommonWebviewActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for that
    // parent type without adding the view. The add is done below only when asked, and a null
    // parent with attachToParent true fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_app_common_webview_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppCommonWebviewActivityBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.llBack;
      LinearLayout llBack = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llBack == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayoutCompat; any other root
      // type throws ClassCastException here.
      return new DialogAppCommonWebviewActivityBinding((LinearLayoutCompat) rootView, llBack,
          tvTitle, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
