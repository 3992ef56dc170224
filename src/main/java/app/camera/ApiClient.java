package app.camera;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.jetbrains.annotations.NotNull;

/**
 * ApiClient
 * @ Description: 网络请求工具类，使用Retrofit2实现
 */
public final class ApiClient {
    /**
     * Java system property naming the server to use instead of the address callers pass to
     * setBaseUrl, e.g. -Djingpic.server.url=http://127.0.0.1:8080/ for a server on this machine.
     * It must end in "/" like any base URL. Unset, the given address is used.
     */
    public static final String SERVER_URL_PROPERTY = "jingpic.server.url";

    /**
     * Shared instance; the static block below configures its builder once, when the class loads.
     */
    public static final ApiClient instance = new ApiClient();
    /**
     * The builder is created on first use and then reused, so settings from the static block and
     * from setBaseUrl all land on the same builder.
     */
    public static final Lazy<Retrofit.Builder> builderLazy = LazyKt.lazy(BuilderFactory.INSTANCE);

    /**
     * Every call returns that same builder, so changes made through it affect all later create
     * calls.
     */
    public final Retrofit.Builder getBuilder()
    {
        return builderLazy.getValue();
    }

    /**
     * Parses baseUrl and stores it for create. The last path segment must be empty, so the URL has
     * to end in "/": a path ending in /api/ passes, one ending in /api throws. Returns this for
     * chaining. When the system property jingpic.server.url is set, its value replaces baseUrl.
     */
    @NotNull
    public final ApiClient setBaseUrl(@NotNull String baseUrl) {
        Retrofit.Builder builder = getBuilder();
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        String override = System.getProperty(SERVER_URL_PROPERTY);
        if (override != null && !override.isEmpty()) {
            baseUrl = override;
        }
        HttpUrl url = HttpUrl.get(baseUrl);
        List<String> pathSegments = url.pathSegments();
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + url);
        }
        builder.baseUrl(url);
        return this;
    }

    /**
     * Builds a new Retrofit from the shared builder on every call and returns a proxy for service.
     * Throws if no base URL was set ("Base URL required."), if service is not an interface, or if
     * it or any interface it extends declares type parameters.
     */
    public final <T> T create(@NotNull Class<T> service) {
        return getBuilder().build().create(service);
    }

    static {
        // Static fields initialize in source order, so instance and builderLazy already exist when
        // this block runs.
        Retrofit.Builder builder = instance.getBuilder();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // Sets a 10-second timeout on the client builder: a call timeout, covering the whole call.
        // The connect, read and write timeouts already default to 10 seconds.
        clientBuilder.callTimeout(10L, TimeUnit.SECONDS);

        // Sets the device model as User-Agent on every request
        final class MyHttpInterceptor implements Interceptor {

            @NotNull
            @Override
            public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // The User-Agent value is the device model and the build ID joined by "-".
                Request newRequest = request.newBuilder()
                        .header("User-Agent", Build.MODEL + "-" + Build.ID)
                        .build();
                Log.d("User-Agent", Build.MODEL + "-" + Build.ID);
                Log.i("OkHttp拦截器", "url " + newRequest.url());

                return chain.proceed(newRequest);
            }
        }

        MyHttpInterceptor interceptor = new MyHttpInterceptor();
        // Added before the client is built, so every call made through this client passes through
        // the interceptor.
        clientBuilder.addInterceptor(interceptor);
        OkHttpClient client = clientBuilder.build();

        builder.client(client);

        // Retrofit puts its built-in converters ahead of this Gson converter.
        builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
    }

}
