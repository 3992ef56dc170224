/*
 * Renders an aspect-ratio item from its view state. setViewState stores the state and sets dirty
 * bit 1, invalidateAll sets bit 2, and each one schedules a rebind. executeBindings takes and
 * clears the flags under the lock. It then derives the text colour, icon, tint, title and a
 * rounded background from the state's selected flag and its aspectRatioItem, and writes them into
 * the views. The setters and executeBindings share the flags field, so it is only read or written
 * inside synchronized blocks.
 */
package com.elvalia.aspectratiorecyclerviewlib.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import lib.aspect.ratio.R;
import lib.aspect.ratio.state.AspectRatioItemViewState;

public class ItemAspectRatioBindingImpl extends ItemAspectRatioBinding {

    /**
     * Bit 1 means the view state changed and bit 2 means all bindings are invalid; starting at -1
     * sets every bit, so the first executeBindings applies everything.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout mboundView0;
    @NonNull
    public final AppCompatImageView mboundView2;

    public ItemAspectRatioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the four tagged views of the layout into an array indexed 0 to 3,
        // which the private constructor unpacks.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, null));
    }

    private ItemAspectRatioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 1 is the RelativeLayout that gets sized and index 3 is the title; 0 is the root
        // and 2 is the icon.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[1], (AppCompatTextView) bindings[3]);
        // Each bound view's lookup tag is cleared once the view is held in a field; setRootTag
        // then tags the root with this binding.
        this.layout.setTag((Object) null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.mboundView2 = (AppCompatImageView) bindings[2];
        this.mboundView2.setTag((Object) null);
        this.title.setTag((Object) null);
        setRootTag(root);
        // Marks everything dirty and schedules the first binding pass.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0L;
        // The flags are read and reset together under the lock, so a setViewState that arrives
        // during this pass sets a fresh bit and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }

        AspectRatioItemViewState viewState = this.viewState;
        Drawable backgroundDrawable_viewStateTrue4BorderColorDrawable_getViewStateAspectRatioViewStateIsSelectedA = null;
        int textColor = 0;
        Drawable iconDrawable = null;
        String title = null;
        GradientDrawable selectedBorderColorDrawable = null;
        int iconTintColor = 0;
        // Mask 3 covers both bits, so either a changed state (1) or a full invalidation (2)
        // recomputes every value; with a null state the defaults above stay null or 0.
        if ((dirtyFlags & 3) != 0 && viewState != null) {
            boolean viewState_isSelected22 = viewState.selected;

            int tmp = 0;
            // Example: selected true picks activeColor for the text, false picks passiveColor.
            tmp = viewState_isSelected22 ? viewState.aspectRatioItem.activeColor : viewState.aspectRatioItem.passiveColor;
            textColor = tmp;
            Context viewStateAspectRatioViewStateTextColorDrawableTmpContext = this.getRoot().getContext();
            int viewStateAspectRatioViewStateTextColorDrawableTmp = viewState.aspectRatioItem.iconRes;
            // A resource id of 0 means no icon, so iconDrawable stays null and the image is
            // cleared.
            if (viewStateAspectRatioViewStateTextColorDrawableTmp != 0) {
                iconDrawable = AppCompatResources.getDrawable(viewStateAspectRatioViewStateTextColorDrawableTmpContext, viewStateAspectRatioViewStateTextColorDrawableTmp);
            }

            Context viewStateAspectRatioViewStateTitleTmpContext = this.getRoot().getContext();
            // aspectRatioNameRes must be a valid string resource id, because Resources.getString
            // throws NotFoundException otherwise.
            title = viewStateAspectRatioViewStateTitleTmpContext.getString(viewState.aspectRatioItem.aspectRatioNameRes);

            boolean viewState_isSelected = viewState.selected;

            // The tint follows the same selected or unselected choice as the text colour, using
            // the separate pair of icon tints.
            iconTintColor = viewState_isSelected ? viewState.aspectRatioItem.activeIconTint : viewState.aspectRatioItem.passiveIconTint;

            // Rounded rectangle filled with the colour of the current selection state
            Context borderColorDrawableTmpContext = this.getRoot().getContext();
            // An empty colour array is given here; setColor below replaces it with one solid fill.
            GradientDrawable borderColorDrawableTmp = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[0]);
            // The radius comes from aspect_lib_shape_radius as whole pixels and is then widened to
            // float.
            float borderColorDrawableTmpCornerRadius = (float) borderColorDrawableTmpContext.getResources().getDimensionPixelSize(R.dimen.aspect_lib_shape_radius);
            borderColorDrawableTmp.setCornerRadius(borderColorDrawableTmpCornerRadius);
            borderColorDrawableTmp.setShape(GradientDrawable.RECTANGLE);

            boolean viewState_isSelected3 = viewState.selected;

            if (viewState_isSelected3) {
                int viewStateAspectRatioSelectedBorderColorTmp = viewState.aspectRatioItem.activeColor;
                borderColorDrawableTmp.setColor(viewStateAspectRatioSelectedBorderColorTmp);
            } else if (!viewState_isSelected3) {
                int viewStateAspectRatioUnselectedBorderColorTmp = viewState.aspectRatioItem.passiveColor;
                borderColorDrawableTmp.setColor(viewStateAspectRatioUnselectedBorderColorTmp);
            }
            selectedBorderColorDrawable = borderColorDrawableTmp;
            backgroundDrawable_viewStateTrue4BorderColorDrawable_getViewStateAspectRatioViewStateIsSelectedA = selectedBorderColorDrawable;
        }

        if ((dirtyFlags & 3) != 0) {
            // Called even when the state is null, in which case the drawable is null and the
            // background is cleared.
            ViewBindingAdapter.setBackground(this.layout, backgroundDrawable_viewStateTrue4BorderColorDrawable_getViewStateAspectRatioViewStateIsSelectedA);
            // Size the item from the aspect ratio's dimension resources; without a view state
            // the size stays as it is.
            if (viewState != null) {
                ViewGroup.LayoutParams layout1LayoutParams = this.layout.getLayoutParams();
                Context tmpContext = this.layout.getContext();
                // Dimension resources resolve to whole pixels, for example a 48dp height at
                // density 2.0 gives 96px.
                layout1LayoutParams.height = tmpContext.getResources().getDimensionPixelSize(viewState.aspectRatioItem.heightRes);

                Context itemWidthDimensionPixelSizeTmpContext = this.layout.getContext();
                layout1LayoutParams.width = itemWidthDimensionPixelSizeTmpContext.getResources().getDimensionPixelSize(viewState.aspectRatioItem.widthRes);

                // Setting the params back is what requests a new layout; editing the params object
                // alone would leave the old size on screen.
                this.layout.setLayoutParams(layout1LayoutParams);
            }

            ImageViewBindingAdapter.setImageDrawable(this.mboundView2, iconDrawable);

            // textColor stays 0, fully transparent, when there is no state.
            this.title.setTextColor(textColor);
            TextViewBindingAdapter.setText(this.title, title);

            if (getBuildSdkInt() >= 8) {
                // setColorFilter(int) tints the icon in SRC_ATOP mode; with no state the tint
                // value is 0.
                this.mboundView2.setColorFilter(iconTintColor);
            }

        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the initial -1, means a pass is still owed.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets bit 2 alone, replacing any pending bit 1; mask 3 in executeBindings still
            // matches it, so the whole item is redrawn.
            this.mDirtyFlags = 2;
        }

        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 1 is the binding id of viewState
        if (1 == variableId) {
            // The cast throws ClassCastException if the variable is not an
            // AspectRatioItemViewState.
            this.setViewState((AspectRatioItemViewState) variable);
        } else {
            // Unknown ids return false, so callers can tell that the variable does not belong to
            // this layout.
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public void setViewState(@Nullable AspectRatioItemViewState viewState) {
        // The field is written before the flag is set, so the pass that the flag triggers reads
        // the new state.
        this.viewState = viewState;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        // Tells listeners that property 1, viewState, changed, then schedules a rebind rather than
        // binding at once.
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so field changes never cause a rebind.
        return false;
    }
}
