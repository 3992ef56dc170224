/*
 * Static, nullable slots for picture and video path strings, null until assigned.
 */
package app.network;

import org.jetbrains.annotations.Nullable;

public final class ServerPaths {
    @Nullable
    public static String picturePath;
    @Nullable
    public static String videoPath;
}
