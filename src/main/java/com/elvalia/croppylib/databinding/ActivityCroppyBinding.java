/*
 * Binds the activity_croppy layout, whose only held view is the FrameLayout containerCroppy. Every
 * static bind or inflate helper ends in ViewDataBinding.bind or inflateInternal with that fixed
 * layout id, and the shorter overloads pass DataBindingUtil's default component.
 */
package com.elvalia.croppylib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvalia.croppylib.R;

public abstract class ActivityCroppyBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout containerCroppy;

    public ActivityCroppyBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    FrameLayout containerCroppy) {
        super(_bindingComponent, _root, _localFieldCount);
        this.containerCroppy = containerCroppy;
    }

    public static ActivityCroppyBinding bind(@NonNull View view) {
        // The view is bound against the activity_croppy layout id, so it should be the root of
        // that layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated root is added to root; with false, root only
        // supplies its layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no parent layout params.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityCroppyBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the mapper returning the binding class registered for
        // activity_croppy.
        return (ActivityCroppyBinding) bind(component, view, R.layout.activity_croppy);
    }

    @Deprecated
    @NonNull
    public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ((ActivityCroppyBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_croppy, root, attachToRoot, component));
    }


    @Deprecated
    @NonNull
    public static ActivityCroppyBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent and false give a detached root, which the caller attaches, for example
        // through setContentView.
        return ((ActivityCroppyBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_croppy, (ViewGroup) null, false, component));
    }

}
