/*
 * Defines the typed view binding for the activity_jt_web_container layout. It exposes the web
 * view, its progress view and the root FrameLayout as final fields, and it holds the view model
 * that a subclass stores through setViewModel. The static inflate and bind methods create a
 * binding for that layout or attach one to an existing view. The overloads that take no component
 * look up DataBindingUtil's default component and pass it to the deprecated overloads, which hand
 * the layout id to ViewDataBinding.
 */
package com.zenvetix.android.sandbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenvetix.android.sandbox.R;
import com.zenvetix.android.sandbox.ui.JtWebView;
import com.zenvetix.android.sandbox.ui.JtWebViewModel;
import com.zenvetix.android.sandbox.ui.WebProgress;

public abstract class ActivityJtWebContainerBinding extends ViewDataBinding {
  @NonNull
  public final JtWebView jtWv;

  @NonNull
  public final WebProgress jtWvProgress;

  @NonNull
  public final FrameLayout llRoot;

  @Bindable
  protected JtWebViewModel mViewModel;

  /**
   * Keeps the three views the subclass passes in. The fields are final, so a binding instance
   * holds the same views for its whole life.
   */
  public ActivityJtWebContainerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      JtWebView jtWv, WebProgress jtWvProgress, FrameLayout llRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.jtWv = jtWv;
    this.jtWvProgress = jtWvProgress;
    this.llRoot = llRoot;
  }

  /**
   * ActivityJtWebContainerBindingImpl implements this by assigning mViewModel, which getViewModel
   * then returns.
   */
  public abstract void setViewModel(@Nullable JtWebViewModel viewModel);

  @Nullable
  public JtWebViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot true, the inflated layout is added to root. With false, root only supplies
   * layout parameters and the caller adds the returned root view itself.
   */
  @NonNull
  public static ActivityJtWebContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with a null parent and attachToRoot false, so the returned root view is not attached
   * anywhere yet.
   */
  @NonNull
  public static ActivityJtWebContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityJtWebContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityJtWebContainerBinding>inflateInternal(inflater, R.layout.activity_jt_web_container, null, false, component);
  }

  @Deprecated
  @NonNull
  public static ActivityJtWebContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityJtWebContainerBinding>inflateInternal(inflater, R.layout.activity_jt_web_container, root, attachToRoot, component);
  }

  /**
   * Attaches a binding to a view already inflated from activity_jt_web_container instead of
   * inflating a new one.
   */
  public static ActivityJtWebContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityJtWebContainerBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityJtWebContainerBinding)bind(component, view, R.layout.activity_jt_web_container);
  }
}
