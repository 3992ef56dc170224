package app.camera;

/**
 * The screen width in pixels and the display density; -1 values act as "not set" markers.
 */
public final class RecordDefaults {
    public static int screenWidth = -1;
    public static float density = -1.0F;
}
