/*
 * Kotlin one-argument function that forwards a selected category string to the fragment's
 * onSelected callback, read at call time. It returns Unit whether or not a callback is set.
 */
package app.camera.listener;

import com.example.jing_pic.fragment.CategoryFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class CategorySelectAction extends Lambda<Unit> implements Function1<String, Unit> {
    public final CategoryFragment fragment;

    @Override
    @NotNull
    public Unit invoke(@NotNull String it) {
        Function1 onSelected = fragment.getOnSelected();
        if (onSelected != null) {
            onSelected.invoke(it);
        }

        return Unit.INSTANCE;
    }

    public CategorySelectAction(CategoryFragment fragment) {
        // The 1 passed to Lambda is this function's arity.
        super(1);
        this.fragment = fragment;
    }
}
