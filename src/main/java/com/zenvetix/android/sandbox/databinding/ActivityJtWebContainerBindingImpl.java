/*
 * Concrete binding for activity_jt_web_container. It collects the layout's views into an array by
 * id, hands them to the parent constructor and tracks pending work in a dirty-flag word.
 * executeBindings only clears that word and setViewModel only stores the reference, so no view is
 * updated from the view model.
 */
package com.zenvetix.android.sandbox.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenvetix.android.sandbox.BR;
import com.zenvetix.android.sandbox.R;
import com.zenvetix.android.sandbox.ui.JtWebView;
import com.zenvetix.android.sandbox.ui.JtWebViewModel;
import com.zenvetix.android.sandbox.ui.WebProgress;

public class ActivityJtWebContainerBindingImpl extends ActivityJtWebContainerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 holds the root
        // FrameLayout, which the constructor reads back as llRoot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.jt_wv, 1);
        sViewsWithIds.put(R.id.jt_wv_progress, 2);
    }

    public ActivityJtWebContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Sizes the array at 3: one slot for the root plus one for each of the two ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityJtWebContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable local fields, which is why onFieldChange has nothing to react to.
        super(bindingComponent, root, 0
            , (JtWebView) bindings[1]
            , (WebProgress) bindings[2]
            , (FrameLayout) bindings[0]
            );
        // Clears the root view's plain tag; setRootTag then attaches this binding to the root
        // view.
        this.llRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x2, which keeps hasPendingBindings true until executeBindings
                // resets the word to 0.
                mDirtyFlags = 0x2L;
        }
        // Schedules a later executeBindings call instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones start value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than BR.viewModel returns false, telling the caller the variable is not
        // part of this layout.
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((JtWebViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable JtWebViewModel ViewModel) {
        // No dirty bit is set and no rebind is requested, so setting a view model does not by
        // itself trigger executeBindings.
        this.mViewModel = ViewModel;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with every bit set. The constructor's invalidateAll then narrows it to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
