/*
 * Gives typed access to the title, the content text and the cancel and submit buttons of
 * dialog_app_consultative_update. Both inflate paths finish in bind, which looks up the four
 * children by id before invoking the private constructor, so no instance exists with a missing
 * view. getRoot then returns the LinearLayoutCompat that was inflated or passed to bind.
 */
package com.zenvetix.android.update.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvetix.android.update.R;

public final class DialogAppConsultativeUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * tvCancel and tvSubmit are typed as AppCompatButton, so the layout must declare button widgets
   * under those ids or the casts in bind throw ClassCastException.
   */
  @NonNull
  public final AppCompatButton tvCancel;

  @NonNull
  public final AppCompatTextView tvContent;

  @NonNull
  public final AppCompatButton tvSubmit;

  @NonNull
  public final TextView tvTitle;

  private DialogAppConsultativeUpdateBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton tvCancel, @NonNull AppCompatTextView tvContent,
      @NonNull AppCompatButton tvSubmit, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvContent = tvContent;
    this.tvSubmit = tvSubmit;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppConsultativeUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppConsultativeUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_app_consultative_update, parent, false);
    if (attachToParent) {
      // This runs only when the caller asks to attach, and parent must then be non-null. Adding
      // after inflating, instead of letting the inflater attach, keeps the returned binding rooted
      // at the inflated view rather than at the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppConsultativeUpdateBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      // Lookups run in a fixed order, so when several ids are missing only the first one checked
      // is reported. For example, with tvContent and tvTitle both gone, the message names
      // tvContent.
      id = R.id.tvCancel;
      AppCompatButton tvCancel = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvContent;
      AppCompatTextView tvContent = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvSubmit;
      AppCompatButton tvSubmit = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogAppConsultativeUpdateBinding((LinearLayoutCompat) rootView, tvCancel,
          tvContent, tvSubmit, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
