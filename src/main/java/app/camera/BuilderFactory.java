/*
 * Creates a new Retrofit.Builder each time it is invoked; ApiClient wraps INSTANCE in a lazy
 * value, so only one shared builder is made.
 */
package app.camera;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import retrofit2.Retrofit;

public final class BuilderFactory extends Lambda<Retrofit.Builder> implements Function0<Retrofit.Builder> {
    public static final BuilderFactory INSTANCE = new BuilderFactory();

    public BuilderFactory() {
        // Arity 0 matches the Function0 interface.
        super(0);
    }

    @Override
    public Retrofit.Builder invoke() {
        return new Retrofit.Builder();
    }
}
