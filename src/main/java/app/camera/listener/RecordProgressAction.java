package app.camera.listener;

import com.example.jing_pic.fragment.RecordFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * The recorder's state callback. Reacts only to state 10, the reset, by returning the screen to
 * mode 0. Every other state is ignored, and a null value throws on unboxing.
 */
public final class RecordProgressAction extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final RecordFragment fragment;

    @Override
    @NotNull
    public Unit invoke(Integer it) {
        if (it.intValue() == 10) {
            this.fragment.switchMode(0);
        }

        return Unit.INSTANCE;
    }

    public RecordProgressAction(RecordFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
