package app.camera;

import j.r.b.Function0;
import j.r.c.Lambda;
import n.Retrofit;

/**
 * Supplies a fresh Retrofit builder; ApiClient calls it once through its lazy holder.
 */
public final class BuilderFactory extends Lambda implements Function0<Retrofit.Builder> {
    public static final BuilderFactory INSTANCE = new BuilderFactory();

    public BuilderFactory() {
        super(0);
    }

    @Override
    public Retrofit.Builder invoke() {
        return new Retrofit.Builder();
    }
}
