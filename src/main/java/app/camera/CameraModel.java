/*
 * Wraps the Camera2 API to find the back and front lenses, show a live preview on a SurfaceTexture
 * and deliver JPEG frames as cropped Bitmaps to a listener. The constructor fixes the preview and
 * JPEG sizes, creates the ImageReader and both output Surfaces. After that, openCamera starts an
 * asynchronous chain: CameraStateCallback stores the device and opens a session on both Surfaces,
 * and SessionStateCallback stores the session and starts a repeating preview request.
 * setCaptureState then rebuilds that repeating request with new flash settings, so it needs the
 * device, preview Surface and session to exist already. All callbacks run on the main-looper
 * handler, so the shared fields are only touched from that one thread.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.tencent.bugly.crashreport.CrashReport;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * camera2相机功能封装
 *
 * @param context        上下文
 * @param surfaceTexture 用于渲染预览画面的textture
 */
public final class CameraModel {

    /**
     * Camera selectors for openCamera only: 10 picks frontCameraId and 11 picks backCameraId.
     */
    private static final int FRONT_CAMERA = 10;
    private static final int BACK_CAMERA = 11;
    /**
     * Flash modes kept in captureState.captureMode and read by sendCaptureRequest when it builds
     * each request.
     */
    private static final int CAMERA_TORCH = 1;
    private static final int CAMERA_FLASH = 2;
    private static final int CAMERA_CAPTURE = 3;
    @NotNull
    public final SurfaceTexture surfaceTexture;
    /**
     * Ratio selectors for selectPreviewSize only. They are a separate set from FRONT_CAMERA and
     * BACK_CAMERA: 11 selects 1.33 and 12 selects 1.77, and any other value makes
     * selectPreviewSize return null.
     */
    public final int backCameraMode = 11;
    public final int frontCameraMode = 12;
    /**
     * Holds the CameraManager system service, fetched on first getCameraManager call through
     * CameraManagerFactory.
     */
    public final Lazy cameraManagerLazy;
    /**
     * Bound to the main looper, so camera, session, capture and image callbacks are all delivered
     * on the main thread.
     */
    public final Handler handler;
    public final Context context;
    @NotNull
    public final CaptureState captureState;
    /**
     * Stays -1 until openCamera has handed a valid id to CameraManager.openCamera; it is set
     * before the device has actually opened.
     */
    public int openedCameraType = -1;
    /**
     * Both sizes are chosen once in the constructor and stay fixed for later openCamera calls.
     */
    public Size previewSize;
    public Size jpegSize;
    public String backCameraId;
    public String frontCameraId;
    /**
     * Set in CameraStateCallback.onOpened and used by the image listener to tell which lens
     * produced a frame.
     */
    public android.hardware.camera2.CameraDevice cameraDevice;
    public android.hardware.camera2.CameraCaptureSession captureSession;
    public Surface previewSurface;
    /**
     * JPEG reader whose Surface (imageSurface) is the second output of every capture session.
     */
    public ImageReader imageReader;
    public Surface imageSurface;
    /**
     * Gets each decoded, rotated and cropped JPEG Bitmap on the main thread; when it is null,
     * frames are decoded and then dropped.
     */
    @Nullable
    public Function1<? super Bitmap, Unit> onBitmapListener;

    /**
     * Any failure, checked or not, is rethrown unchanged through sneakyThrow, so a missing front
     * camera or a CameraAccessException makes construction fail.
     */
    public CameraModel(@NotNull Context context, @NotNull SurfaceTexture surfaceTexture) {
        try {
            this.context = context;
            this.surfaceTexture = surfaceTexture;
            this.cameraManagerLazy = LazyKt.lazy(new CameraManagerFactory());
            this.handler = new Handler(Looper.getMainLooper());
            this.captureState = new CaptureState();
            // Only logs each lens and records the back and front ids; when several lenses face the
            // same way, the last one listed is kept.
            String[] cameraIds = this.getCameraManager().getCameraIdList();
            for (String cameraId : cameraIds) {

                Log.d("相机模块 CameraModel", "镜头ID: " + cameraId);

                CameraCharacteristics cameraCharacteristics = this.getCameraManager().getCameraCharacteristics(cameraId);
                // A null facing value, or an external lens, leaves both ids untouched.
                Integer cameraOrientation = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                String cameraDirection = "";

                if (cameraOrientation != null && cameraOrientation == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraDirection = "后置";
                    this.backCameraId = cameraId;
                } else if (cameraOrientation != null && cameraOrientation == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraDirection = "前置";
                    this.frontCameraId = cameraId;
                } else if (cameraOrientation != null && cameraOrientation == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                    cameraDirection = "外置";
                }

                Log.d("相机模块 CameraModel", "getCameraInfo: 镜头方向： " + cameraDirection);

                // Logs each advertised auto-exposure mode for diagnostics; nothing is stored.
                int[] aeModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                String mode;
                if (aeModes != null) {
                    for (int m : aeModes) {
                        mode = "none";
                        // Any other mode logs as "none".
                        switch (m) {
                            case CaptureRequest.CONTROL_AE_MODE_OFF:
                                mode = "CONTROL_AE_MODE_OFF";
                                break;
                            case CaptureRequest.CONTROL_AE_MODE_ON:
                                mode = "CONTROL_AE_MODE_ON";
                                break;
                            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH:
                                mode = "CONTROL_AE_MODE_ON_AUTO_FLASH";
                                break;
                            case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                                mode = "CONTROL_AE_MODE_ON_ALWAYS_FLASH";
                                break;
                            case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                                mode = "CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE";
                                break;
                            case CaptureRequest.CONTROL_AE_MODE_ON_EXTERNAL_FLASH:
                                mode = "CONTROL_AE_MODE_ON_EXTERNAL_FLASH";
                                break;
                        }

                        Log.d("相机模块 CameraModel", "getCameraInfo: 曝光模型 = " + mode);
                    }
                }

                //是否支持camera2拍照
                Integer hardwareSupportLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

                // The level is only logged; a LEGACY device is not rejected here.
                String isSupCamera2 = "未知";

                if (hardwareSupportLevel != null && hardwareSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                    isSupCamera2 = "部分支持";
                } else if (hardwareSupportLevel != null && hardwareSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    isSupCamera2 = "不支持";
                } else if (hardwareSupportLevel != null && hardwareSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                    isSupCamera2 = "支持更多特性";
                } else if (hardwareSupportLevel != null && hardwareSupportLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    isSupCamera2 = "全部支持";
                }

                Log.d("相机模块 CameraModel", "getCameraInfo: camera2支持度：" + isSupCamera2);

                Log.d("相机模块 CameraModel", "预览尺寸");

                // A null configuration map simply skips the size logging.
                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] previewOutputSize = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;

                if (previewOutputSize != null) {
                    for (Size it : previewOutputSize) {
                        Log.d("相机模块 CameraModel", "预览支持 width = " + it.getWidth() + " height = " + it.getHeight());
                    }
                }

                Size[] JpegOutputSize = map != null ? map.getOutputSizes(ImageFormat.JPEG) : null;

                if (JpegOutputSize != null) {
                    for (Size it2 : JpegOutputSize) {
                        Log.d("相机模块 CameraModel", "拍照支持 jpeg width = " + it2.getWidth() + " height = " + it2.getHeight() + " rate = " + ((float) it2.getWidth()) / it2.getHeight());
                    }
                }
            }

            //texture拍照的尺寸
            int mod = this.backCameraMode;
            // Both the preview and JPEG sizes are taken from the front lens's configuration map,
            // and a device with no front lens throws here.
            String str = this.frontCameraId;
            if (str == null) {
                throw new NullPointerException();
            }

            CameraCharacteristics cameraCharacteristics = this.getCameraManager().getCameraCharacteristics(str);
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] availableOutputSizes = map != null ? map.getOutputSizes(SurfaceTexture.class) : null;

            // Asks for a 1.33 ratio with a width of 1001 to 1999; for example 1440x1080 gives
            // 1440/1080 = 1.333, formatted as "1.33", and is chosen. With no match, 1000x1000 is
            // used.
            Size size = this.selectPreviewSize(mod, 2000, 1000, availableOutputSizes);

            if (size == null) {
                throw new NullPointerException();
            }

            this.previewSize = size;

            //jpeg拍照的尺寸
            int jpegMode = this.backCameraMode;
            String jpegCameraId = this.frontCameraId;
            if (jpegCameraId == null) {
                throw new NullPointerException();
            }

            CameraCharacteristics jpegCharacteristics = this.getCameraManager().getCameraCharacteristics(jpegCameraId);
            StreamConfigurationMap jpegMap = jpegCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] jpegOutputSizes = jpegMap != null ? jpegMap.getOutputSizes(ImageFormat.JPEG) : null;
            // Width 401 to 2559 at ratio 1.33; for example 2048x1536 matches, otherwise the
            // fallback is 400x400.
            Size selectedJpegSize = this.selectPreviewSize(jpegMode, 2560, 400, jpegOutputSizes);

            if (selectedJpegSize == null) {
                throw new NullPointerException();
            }

            this.jpegSize = selectedJpegSize;
            // Up to three JPEG images can be held at once; the listener keeps at most one open
            // between callbacks.
            ImageReader reader = ImageReader.newInstance(this.jpegSize.getWidth(), this.jpegSize.getHeight(), ImageFormat.JPEG, 3);
            StringBuilder logBuilder;
            logBuilder = new StringBuilder("initImageReader: 设置宽高 = ");
            logBuilder.append(this.jpegSize.getWidth()).append("  ");
            logBuilder.append(this.jpegSize.getHeight());
            Log.i("相机模块 CameraModel", logBuilder.toString());
            this.imageReader = reader;
            // Registering with the main handler delivers JPEG frames on the main thread, next to
            // the camera callbacks.
            reader.setOnImageAvailableListener(new CameraModel.ImageAvailableListener(), handler);
            ImageReader currentReader = this.imageReader;
            Surface readerSurface;
            if (currentReader != null) {
                readerSurface = currentReader.getSurface();
            } else {
                readerSurface = null;
            }
            this.imageSurface = readerSurface;
            // The buffer size must be set before the Surface is created, so the camera produces
            // preview frames of previewSize rather than the texture's default size.
            SurfaceTexture texture = this.surfaceTexture;
            //预览尺寸
            texture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
            Log.i("相机模块 CameraModel", "预览画面: 设置宽高 = " + this.previewSize.getWidth() + "  " + this.previewSize.getHeight());
            // The same Surface is reused for every session and preview request.
            this.previewSurface = new Surface(this.surfaceTexture);
        } catch (Throwable throwable) {
            // sneakyThrow throws and never returns; the throw statement is only there for the
            // compiler.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 打开相机并初始化预览、拍照参数
     */
    public final void openCamera(int cameraType) {
        // Maps FRONT_CAMERA or BACK_CAMERA to a recorded id; any other value becomes the empty
        // string and only logs an error.
        String cameraId;
        switch (cameraType) {
            case FRONT_CAMERA:
                cameraId = this.frontCameraId;
                break;
            case BACK_CAMERA:
                cameraId = this.backCameraId;
                break;
            default:
                cameraId = "";
                break;
        }

        // A lens that was never found leaves its id null, not empty, so it passes this check and
        // then fails at the null check below, where the exception is reported rather than thrown.
        if ("".equals(cameraId)) {
            Log.i("相机模块 CameraModel", "openCamera: 参数错误 Link{CameraModel#FRONT_CAMERA}");
        } else {
            Log.d("相机模块 CameraModel", "getCamera: 权限检查");
            // Without the CAMERA permission the method returns quietly, with no callback and no
            // log.
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Log.d("相机模块 CameraModel", "getCamera: 权限检查通过");

                try {
                    CameraManager cameraManager = this.getCameraManager();
                    if (cameraId == null) {
                        throw new NullPointerException();
                    }
                    // A device opened before, and its session with it, is closed first.
                    if (this.cameraDevice != null) {
                        this.cameraDevice.close();
                    }
                    // Opening is asynchronous: the result arrives later in CameraStateCallback on
                    // the main handler, which then builds the session.
                    cameraManager.openCamera(cameraId, new CameraStateCallback(), this.handler);
                    this.openedCameraType = cameraType;
                } catch (Exception exception) {
                    // Access or argument failures are reported to the crash reporter and printed,
                    // and the caller never sees them.
                    CrashReport.postCatchedException(exception);
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置相机模式
     *
     * @param mode 1:手电筒模式
     *             2:拍照模式(默认）
     *             3:闪光灯模式
     */
    public final void setCaptureState(int mode) {
        // The mode is stored and the repeating preview request is rebuilt at once. requireNonNull
        // throws if the device, preview Surface or session is not ready yet, so this works only
        // after onConfigured has run. Values other than 1, 2 and 3 do nothing.
        switch (mode) {
            case CAMERA_TORCH:
                this.captureState.captureMode = mode;
                sendCaptureRequest(Objects.requireNonNull(this.cameraDevice), CameraDevice.TEMPLATE_PREVIEW, Collections.singletonList(Objects.requireNonNull(this.previewSurface)), Objects.requireNonNull(this.captureSession));
                break;
            case CAMERA_FLASH:
                this.captureState.captureMode = mode;
                sendCaptureRequest(Objects.requireNonNull(this.cameraDevice), CameraDevice.TEMPLATE_PREVIEW, Collections.singletonList(Objects.requireNonNull(this.previewSurface)), Objects.requireNonNull(this.captureSession));
                break;
            // CAMERA_CAPTURE first rebuilds the preview with the flash off (CAMERA_FLASH), then
            // stores CAMERA_CAPTURE, so the live preview has no torch while later requests see the
            // capture mode.
            case CAMERA_CAPTURE:
                this.captureState.captureMode = CAMERA_FLASH;
                sendCaptureRequest(Objects.requireNonNull(this.cameraDevice), CameraDevice.TEMPLATE_PREVIEW, Collections.singletonList(Objects.requireNonNull(this.previewSurface)), Objects.requireNonNull(this.captureSession));
                this.captureState.captureMode = CAMERA_CAPTURE;
        }

    }

    /**
     * Returns the first size in array order whose width lies strictly between minWidth and
     * maxWidth and whose width/height ratio, rounded to two decimals, equals the target ratio. It
     * returns a minWidth x minWidth square when nothing matches, and null for an unknown camera
     * type.
     */
    public final Size selectPreviewSize(int selectCameraType, int maxWidth, int minWidth, Size[] size) {
        float cameraRate;
        // Targets are 4:3 (1.33) for backCameraMode and 1.77 for frontCameraMode.
        if (selectCameraType == backCameraMode) {
            cameraRate = 1.33F;
        } else if (selectCameraType == frontCameraMode) {
            cameraRate = 1.77F;
        } else {
            cameraRate = -1.0F;
        }

        // The -1 sentinel is only set by the else branch above, so the comparison is exact.
        if (cameraRate == -1.0F) {
            return null;
        } else {
            Size selectedSize = null;
            if (size != null) {
                for (Size it : size) {
                    StringBuilder logBuilder = new StringBuilder("selectSize: it.width/it.height = ");
                    Object[] formatArgs = new Object[]{((float) it.getWidth()) / it.getHeight()};
                    String rateText = String.format("%.2f", Arrays.copyOf(formatArgs, 1));
                    logBuilder.append(rateText);
                    logBuilder.append("  ");
                    logBuilder.append(cameraRate);
                    Log.i("相机模块 CameraModel", logBuilder.toString());

                    // Lower bound is exclusive and upper bound exclusive: with minWidth 1000 and
                    // maxWidth 2000, widths 1001 to 1999 pass.
                    if (it.getWidth() >= (minWidth + 1) && it.getWidth() < maxWidth) {
                        formatArgs = new Object[]{((float) it.getWidth()) / it.getHeight()};
                        // 固定小数点格式，保证可以被 parseFloat 解析
                        rateText = String.format(Locale.US, "%.2f", Arrays.copyOf(formatArgs, 1));
                        // Both sides are floats parsed from two-decimal text, so 1.333 and 1.3334
                        // both become 1.33F and compare equal to the target.
                        if (Float.parseFloat(rateText) == cameraRate) {
                            selectedSize = it;
                            break;
                        }
                    }
                }
            }

            //没有找到合适的图像尺寸的时候使用 minWidth * minWidth
            if (selectedSize == null) {
                // The fallback square, for example 1000x1000 for the preview, may not be an
                // advertised output size.
                Log.i("相机模块 CameraModel", "selectSize: 没有符合的尺寸");
                selectedSize = new Size(minWidth, minWidth);
            }

            return selectedSize;
        }
    }

    /**
     * Builds one request from the template, targets every given Surface, applies the flash setting
     * from captureState, and sends it either once or as the new repeating request depending on the
     * template.
     */
    public final void sendCaptureRequest(CameraDevice cameraDevice, int captureType, List<? extends Surface> surfaces, CameraCaptureSession session) {

        CaptureRequest.Builder requestBuilder;
        CaptureRequest builtRequest;

        try {
            // The template is passed in as captureType and also decides how the request is sent
            // below.
            requestBuilder = cameraDevice.createCaptureRequest(captureType);
            Iterator<? extends Surface> iterator = surfaces.iterator();
            while (iterator.hasNext()) {
                Surface it = iterator.next();
                requestBuilder.addTarget(it);
            }

            //曝光,硬件闪光灯部分代码
            requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            // FLASH_MODE is only honored while AE is ON or OFF, so AE is forced to ON before the
            // flash mode is chosen.
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // TORCH and CAPTURE both turn on the torch and FLASH turns it off; any other value
            // leaves FLASH_MODE at the template default.
            switch (captureState.captureMode) {
                case CAMERA_TORCH:
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    break;
                case CAMERA_FLASH:
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
                case CAMERA_CAPTURE:
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            }

            builtRequest = requestBuilder.build();

            switch (captureType) {
                case CameraDevice.TEMPLATE_STILL_CAPTURE: {
                    // A still capture is sent once and leaves the repeating preview running.
                    session.capture(builtRequest, new CameraModel.CaptureCallback(), this.handler);
                    break;
                }
                case CameraDevice.TEMPLATE_PREVIEW: {
                    // The old repeating request is stopped before the new one replaces it, so
                    // preview frames follow the new flash setting.
                    session.stopRepeating();
                    session.setRepeatingRequest(builtRequest, new CameraModel.CaptureCallback(), this.handler);
                    break;
                }
                default: {
                    Log.i("相机模块 CameraModel", "sendCaptureRequest: 传入captureType行为未定义");
                }
            }
        } catch (Throwable throwable) {
            // Checked camera exceptions escape undeclared, and callers such as setCaptureState see
            // them as ordinary throws.
            throw sneakyThrow(throwable);
        }
    }


    /**
     * The first call runs CameraManagerFactory; later calls return the same cached instance.
     */
    public final CameraManager getCameraManager() {
        return (CameraManager) this.cameraManagerLazy.getValue();
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // At call sites T is inferred as RuntimeException, and the unchecked cast is erased, so a
        // checked exception is thrown unchanged without a throws clause.
        throw (T) throwable;
    }

    /**
     * Inner, non-static holder so callbacks and setCaptureState share one mutable mode; it starts
     * as CAMERA_FLASH, which means flash off.
     */
    public final class CaptureState {
        public int captureMode = CAMERA_FLASH;
    }

    /**
     * Supplier for the lazy CameraManager; getSystemService(Class) needs API level 23 or higher.
     */
    final class CameraManagerFactory implements Function0<android.hardware.camera2.CameraManager> {

        @Override
        public final CameraManager invoke() {
            return (CameraManager) CameraModel.this.context.getSystemService(CameraManager.class);
        }
    }

    /**
     * Turns each JPEG from the reader into a Bitmap and hands it to onBitmapListener, keeping the
     * newest Image open until the next frame arrives.
     */
    public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

        /**
         * Closed at the start of the next callback, so at most one Image from this listener is
         * held open at a time, within the reader's limit of three.
         */
        @Nullable
        public Image latestImage;

        @Override
        public void onImageAvailable(@Nullable ImageReader reader) {
            Image image;
            if (reader != null) {
                // Takes the next queued image in order, not the newest, so every JPEG frame is
                // handled.
                image = reader.acquireNextImage();
            } else {
                image = null;
            }

            // The previous frame is closed only after the new one is acquired, which keeps the
            // open count at one or two.
            if (this.latestImage != null) {
                this.latestImage.close();
            }

            Log.d("相机模块 CameraModel", "onImageAvailable: 拍照监听");
            Image.Plane[] planes;
            // A JPEG Image carries its encoded bytes in a single plane, so plane 0 is the whole
            // file.
            Image.Plane plane = image != null && (planes = image.getPlanes()) != null ? planes[0] : null;
            if (plane != null) {
                ByteBuffer buffer = plane.getBuffer();

                // The buffer is sized from remaining() before the read, so the copy takes every
                // encoded byte.
                byte[] byteArray = new byte[buffer.remaining()];
                plane.getBuffer().get(byteArray);
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                Log.i("相机模块 CameraModel", "onImageAvailable: 翻转裁剪前 宽：" + bitmap.getWidth() + "  高：" + bitmap.getHeight());
                Matrix matrix = new Matrix();
                String cameraId;

                if (cameraDevice != null) {
                    cameraId = cameraDevice.getId();
                } else {
                    cameraId = null;
                }

                // Frames from the back lens are rotated 90 degrees and cropped to a square whose
                // side is the height, taken from the left edge.
                if (Objects.equals(cameraId, backCameraId)) {
                    matrix.setRotate(90F);
                    // For a 2048x1536 frame the source rectangle is (0,0) to 1536x1536; after
                    // rotation the result is 1536x1536.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getHeight(), bitmap.getHeight(), matrix, false);
                    Log.i("相机模块 CameraModel", "onImageAvailable: 翻转裁剪后 宽：" + bitmap.getWidth() + "  高：" + bitmap.getHeight());
                }

                if (cameraDevice != null) {
                    cameraId = cameraDevice.getId();
                } else {
                    cameraId = null;
                }

                // Front lens frames use a 270-degree rotation with a vertical flip applied first,
                // which mirrors the image.
                if (Objects.equals(cameraId, frontCameraId)) {
                    matrix.setRotate(270F);
                    matrix.preScale(1.0F, -1.0F);
                    // The square is taken from the right edge: for 2048x1536 the x offset is 2048
                    // - 1536 = 512, which gives a 1536x1536 result.
                    bitmap = Bitmap.createBitmap(
                            bitmap,
                            bitmap.getWidth() - bitmap.getHeight(),
                            0,
                            bitmap.getHeight(),
                            bitmap.getHeight(),
                            matrix,
                            false);
                    Log.i("相机模块 CameraModel", "onImageAvailable: 翻转裁剪后 宽：" + bitmap.getWidth() + "  高：" + bitmap.getHeight());
                }

                // Read at callback time, so a listener set or cleared later applies from the next
                // frame.
                Function1<? super Bitmap, Unit> listener = onBitmapListener;
                if (listener != null) {
                    listener.invoke(bitmap);
                }

            }

            // Stored even when it is null or when decoding was skipped, so it is closed on the
            // next call.
            this.latestImage = image;
        }
    }

    /**
     * Passes every capture event to the base class without extra handling.
     */
    public final class CaptureCallback extends CameraCaptureSession.CaptureCallback {

        @Override
        public void onCaptureCompleted(@NotNull CameraCaptureSession session, @NotNull CaptureRequest request, @NotNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }

        @Override
        public void onCaptureFailed(@NotNull CameraCaptureSession session, @NotNull CaptureRequest request, @NotNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }

        @Override
        public void onCaptureStarted(@NotNull CameraCaptureSession session, @NotNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
        }

    }

    /**
     * Finishes the open sequence: a configured session becomes captureSession and starts the
     * repeating preview.
     */
    public final class SessionStateCallback extends CameraCaptureSession.StateCallback {

        @Override
        public void onClosed(@NotNull CameraCaptureSession session) {
            super.onClosed(session);
        }

        /**
         * A failed configuration is ignored, so captureSession stays as it was and no preview
         * starts.
         */
        @Override
        public void onConfigureFailed(@NotNull CameraCaptureSession session) {
        }

        @Override
        public void onConfigured(@NotNull CameraCaptureSession session) {
            try {
                // Must be set before the requests below, which read it back from the field.
                captureSession = session;
                List surfaces;
                // In capture mode the preview first starts with the flash off, then the mode is
                // restored, the same two-step used by setCaptureState.
                if (captureState.captureMode == CAMERA_CAPTURE) {
                    captureState.captureMode = CAMERA_FLASH;
                    CameraModel model = CameraModel.this;
                    CameraDevice device = cameraDevice;
                    if (device == null) {
                        throw new NullPointerException();
                    }

                    if (previewSurface == null) {
                        throw new NullPointerException();
                    }

                    surfaces = Collections.singletonList(previewSurface);
                    CameraCaptureSession currentSession = captureSession;
                    if (currentSession == null) {
                        throw new NullPointerException();
                    }

                    model.sendCaptureRequest(device, CameraDevice.TEMPLATE_PREVIEW, surfaces, currentSession);
                    captureState.captureMode = CAMERA_CAPTURE;
                } else {
                    CameraModel model = CameraModel.this;
                    CameraDevice device = cameraDevice;
                    if (device == null) {
                        throw new NullPointerException();
                    }

                    if (previewSurface == null) {
                        throw new NullPointerException();
                    }

                    surfaces = Collections.singletonList(previewSurface);
                    CameraCaptureSession currentSession = captureSession;
                    if (currentSession == null) {
                        throw new NullPointerException();
                    }

                    // Torch or flash-off mode is applied straight to the first preview request.
                    model.sendCaptureRequest(device, CameraDevice.TEMPLATE_PREVIEW, surfaces, currentSession);
                }
            } catch (Exception exception) {
                CrashReport.postCatchedException(exception);
                exception.printStackTrace();
            }
        }
    }

    /**
     * Receives the asynchronous result of CameraManager.openCamera on the main handler.
     */
    public final class CameraStateCallback extends CameraDevice.StateCallback {

        @Override
        public void onDisconnected(@NotNull CameraDevice device) {
            Log.d("相机模块 CameraModel", "onDisconnected: 相机断开连接");
            // Closing releases the hardware; the cameraDevice field is left pointing at the closed
            // device.
            device.close();
        }

        @Override
        public void onError(@NotNull CameraDevice device, int error) {
            Log.d("相机模块 CameraModel", "onError: 打开相机出错");
            device.close();
        }

        @Override
        public void onOpened(@NotNull CameraDevice device) {
            Log.d("相机模块 CameraModel", "onOpened: 成功打开相机");

            try {
                // Stored before the session is created so that sendCaptureRequest and the image
                // listener can find it.
                CameraModel.this.cameraDevice = device;
                if (cameraDevice != null) {
                    // The session gets both outputs, the preview Surface and the JPEG reader
                    // Surface, so either can be targeted by a request without reconfiguring.
                    cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageSurface), new SessionStateCallback(), handler);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                CrashReport.postCatchedException(exception);
            }
        }
    }
}
