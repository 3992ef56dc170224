/*
 * Binds the fragment_image_crop layout. It holds the CropView and the apply and cancel image
 * views, plus a CropFragmentViewState that getViewState returns. The static helpers either bind an
 * existing view or inflate the layout, and all of them pass the fixed layout id to
 * ViewDataBinding. The overloads without a component use DataBindingUtil's default one.
 */
package com.elvalia.croppylib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvalia.croppylib.R;
import com.elvalia.croppylib.cropview.CropView;
import com.elvalia.croppylib.state.CropFragmentViewState;

public abstract class FragmentImageCropBinding extends ViewDataBinding {

    @NonNull
    public final CropView cropView;
    @NonNull
    public final ImageView imageViewApply;
    @NonNull
    public final ImageView imageViewCancel;
    @Bindable
    public CropFragmentViewState mViewState;

    public FragmentImageCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       CropView cropView, ImageView imageViewApply, ImageView imageViewCancel) {
        // The views arrive already looked up by the subclass, which passes binding index 3 as the
        // apply view and index 2 as the cancel view.
        super(_bindingComponent, _root, _localFieldCount);
        this.cropView = cropView;
        this.imageViewApply = imageViewApply;
        this.imageViewCancel = imageViewCancel;
    }

    @Nullable
    public CropFragmentViewState getViewState() {
        return mViewState;
    }

    /**
     * The shown subclass only stores the state; it sets no dirty bit and requests no rebind.
     */
    public abstract void setViewState(@Nullable CropFragmentViewState viewState);

    public static FragmentImageCropBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout params for the inflated view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentImageCropBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the mapper producing a FragmentImageCropBinding for
        // fragment_image_crop.
        return (FragmentImageCropBinding) bind(component, view, R.layout.fragment_image_crop);
    }

    @Deprecated
    @NonNull
    public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ((FragmentImageCropBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_crop, root, attachToRoot, component));
    }


    @Deprecated
    @NonNull
    public static FragmentImageCropBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates detached with no parent, so the caller attaches the root, for example as a
        // fragment's view.
        return ((FragmentImageCropBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_crop, (ViewGroup) null, false, component));
    }

}
