/*
 * Binds fragment_image_crop by finding its views through resource ids instead of tags. The static
 * table gives cropView, imageViewCancel and imageViewApply the binding indexes 1 to 3, and the
 * root ConstraintLayout takes index 0. Setting the view state only stores it, and executeBindings
 * only resets the dirty flags, so no view is updated from the state.
 */
package com.elvalia.croppylib.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvalia.croppylib.BR;
import com.elvalia.croppylib.R;
import com.elvalia.croppylib.cropview.CropView;
import com.elvalia.croppylib.state.CropFragmentViewState;

public class FragmentImageCropBindingImpl extends FragmentImageCropBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Each put maps a view id to its slot in the bindings array; mapBindings finds these views
        // by id, which is why the constructor can cast bindings[1] to CropView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cropView, 1);
        sViewsWithIds.put(R.id.imageViewCancel, 2);
        sViewsWithIds.put(R.id.imageViewApply, 3);
    }

    /**
     * Starts with all bits set; invalidateAll replaces this with 2.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout mboundView0;

    public FragmentImageCropBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three views mapped by id.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public FragmentImageCropBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The indexes follow sViewsWithIds: 1 is the crop view, 3 is apply and 2 is cancel.
        super(bindingComponent, root, 0, (CropView) bindings[1], (ImageView) bindings[3], (ImageView) bindings[2]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // BR.viewState is this layout's viewState variable id; any other id returns false.
        if (BR.viewState == variableId) {
            this.setViewState((CropFragmentViewState) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void setViewState(@Nullable CropFragmentViewState viewState) {
        // No dirty bit is set and no rebind is requested, so the views stay as they are and the
        // state is only readable through getViewState.
        this.mViewState = viewState;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
