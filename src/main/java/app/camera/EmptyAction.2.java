package app.camera;

import j.Unit;
import j.r.b.Function0;
import j.r.c.Lambda;

/**
 * No-op callback; it only returns Unit.
 */
public final class EmptyAction extends Lambda implements Function0<Unit> {
    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public Unit invoke() {
        return Unit.INSTANCE;
    }

    public EmptyAction() {
        super(0);
    }
}
