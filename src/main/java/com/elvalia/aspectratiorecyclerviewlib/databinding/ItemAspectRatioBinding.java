/*
 * Declares the binding for one aspect-ratio choice. It holds the item's RelativeLayout and title
 * views, which are handed in once at construction, and a view state that a subclass pushes into
 * those views when setViewState is called.
 */
package com.elvalia.aspectratiorecyclerviewlib.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import lib.aspect.ratio.state.AspectRatioItemViewState;

public abstract class ItemAspectRatioBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout layout;
    @NonNull
    public final AppCompatTextView title;
    /**
     * call setViewState instead of this field to update data`s containt
     */
    @Bindable
    public AspectRatioItemViewState viewState;

    public ItemAspectRatioBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout layout, AppCompatTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layout = layout;
        this.title = title;
    }

    /**
     * Null is accepted; ItemAspectRatioBindingImpl then clears the background, icon and title and
     * sets the text colour and tint to 0.
     */
    public abstract void setViewState(@Nullable AspectRatioItemViewState viewState);

}
