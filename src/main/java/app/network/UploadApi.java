package app.network;

import com.example.jing_pic.data.VideoResponseResult;

import kotlin.coroutines.Continuation;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import model.ImageUploadResult;

/**
 * Retrofit suspend endpoints. Each call takes a Continuation, and the Object returned is either
 * the result or a suspension marker. Neither is null: Retrofit fails the call when a body is
 * missing, so Kotlin callers see non-null results.
 */
public interface UploadApi {
    @Multipart
    @POST("jinghua/onlyimageupload")
    @NotNull
    Object uploadImage(@Part @NotNull MultipartBody.Part pic, @NotNull Continuation<? super ImageUploadResult> continuation);

    @Multipart
    @POST("jinghua/mergeimageandsound")
    @NotNull
    Object mergeImageAndSound(@Part @NotNull List<MultipartBody.Part> pics, @NotNull Continuation<? super VideoResponseResult> continuation);

    /**
     * The whole relative URL comes from one path value. It is passed as already encoded, so its
     * slashes keep separating path segments.
     */
    @GET("{loading}")
    @NotNull
    Object fetchUrl(@Path(value = "loading", encoded = true) @NotNull String loading, @NotNull Continuation<? super ResponseBody> continuation);
}
