package app.camera;

/**
 * -1 values act as "not set" markers.
 */
public final class RecordDefaults {
    public static int unsetInt = -1;
    public static float unsetFloat = -1.0F;
}
