package app.camera;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import k.Call;
import k.Headers;
import k.HttpUrl;
import k.Interceptor;
import k.OkHttpClient;
import k.Request;
import k.RequestBody;
import k.Response;
import k.p0.Util;

import n.BuiltInConverters;
import n.CallAdapter;
import n.CompletableFutureCallAdapterFactory;
import n.DefaultCallAdapterFactory;
import n.OptionalConverterFactory;
import n.Platform;
import n.Retrofit;
import n.h0.a.GsonConverterFactory;

import common.util.CameraUtils;
import j.Lazy;
import org.jetbrains.annotations.NotNull;

/**
 * ApiClient
 * @ Description: 网络请求工具类，使用Retrofit2实现
 */
public final class ApiClient {
    /**
     * Shared instance; the static block below configures its builder once, when the class loads.
     */
    public static final ApiClient instance = new ApiClient();
    /**
     * The builder is created on first use and then reused, so settings from the static block and
     * from setBaseUrl all land on the same builder.
     */
    public static final Lazy builderLazy = CameraUtils.lazy(BuilderFactory.INSTANCE);

    /**
     * Every call returns that same builder, so changes made through it affect all later create
     * calls.
     */
    public final Retrofit.Builder getBuilder()
    {
        return (Retrofit.Builder) builderLazy.getValue();
    }

    /**
     * Parses baseUrl and stores it for create. The last path segment must be empty, so the URL has
     * to end in "/": a path ending in /api/ passes, one ending in /api throws. Returns this for
     * chaining.
     */
    @NotNull
    public final ApiClient setBaseUrl(@NotNull String baseUrl) {
        Retrofit.Builder builder = getBuilder();
        Objects.requireNonNull(baseUrl, "baseUrl == null");
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
        urlBuilder.d(null, baseUrl);
        HttpUrl url = urlBuilder.a();
        Objects.requireNonNull(url, "baseUrl == null");
        List<String> pathSegments = url.g;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + url);
        }
        builder.c = url;
        return this;
    }

    /**
     * Builds a new Retrofit from the shared builder on every call and returns a proxy for service.
     * Throws if no base URL was set, if service is not an interface, or if it or any interface it
     * extends declares type parameters.
     */
    public final <T> T create(@NotNull Class<T> service) {
        Retrofit.Builder builder = getBuilder();
        if (builder.c == null) {
            throw new IllegalStateException("Base URL required.");
        }
        Call.Factory callFactory = builder.b;
        // A default client is made only when none was set; the static block always sets one.
        Call.Factory factory = callFactory == null ? new OkHttpClient(new OkHttpClient.Builder()) : callFactory;
        Executor executor = builder.a.a();
        // Factories already on the builder come first, so they are asked before the defaults
        // appended after them.
        ArrayList adapterFactories = new ArrayList<>(builder.e);
        Platform platform = builder.a;
        DefaultCallAdapterFactory defaultAdapterFactory = new DefaultCallAdapterFactory(executor);
        adapterFactories.addAll(platform.a
                ? Arrays.asList(new CallAdapter.Factory[]{CompletableFutureCallAdapterFactory.INSTANCE, defaultAdapterFactory})
                : Collections.singletonList(defaultAdapterFactory));
        ArrayList converterFactories = new ArrayList<>(builder.d.size() + 1 + (builder.a.a ? 1 : 0));
        // Built-in converters go first, ahead of the Gson converter that the static block adds.
        converterFactories.add(new BuiltInConverters());
        converterFactories.addAll(builder.d);
        converterFactories.addAll(builder.a.a
                ? Collections.singletonList(OptionalConverterFactory.INSTANCE)
                : Collections.emptyList());
        Retrofit retrofit = new Retrofit(factory, builder.c, Collections.unmodifiableList(converterFactories),
                Collections.unmodifiableList(adapterFactories), executor, false);
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        // Breadth-first walk over service and all its superinterfaces; a generic interface
        // anywhere in that tree is rejected.
        ArrayDeque deque = new ArrayDeque<>(1);
        deque.add(service);
        while (!deque.isEmpty()) {
            Class candidate = (Class) deque.removeFirst();
            if (candidate.getTypeParameters().length != 0) {
                StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                message.append(candidate.getName());
                if (candidate != service) {
                    message.append(" which is an interface of ");
                    message.append(service.getName());
                }
                throw new IllegalArgumentException(message.toString());
            }
            Collections.addAll(deque, candidate.getInterfaces());
        }
        if (retrofit.f) {
            Platform current = Platform.c;
            for (Method method : service.getDeclaredMethods()) {
                if ((current.a && method.isDefault() ? 1 : 0) == 0 && !Modifier.isStatic(method.getModifiers())) {
                    retrofit.loadServiceMethod(method);
                }
            }
        }
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, new n.d0(retrofit, service));
    }

    static {
        // Static fields initialize in source order, so instance and builderLazy already exist when
        // this block runs.
        Retrofit.Builder builder = instance.getBuilder();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Sets a 10-second timeout on the client builder.
        clientBuilder.r = Util.checkDuration("timeout", 10L, unit);

        // Sets the device model as User-Agent on every request
        final class MyHttpInterceptor implements Interceptor {

            @NotNull
            @Override
            public Response intercept(@NotNull Interceptor.Chain chain) {
                Request request = chain.a();

                Map<Class<?>, Object> tags = new LinkedHashMap<>();
                HttpUrl url = request.b;
                String method = request.c;
                RequestBody body = request.e;
                Map m = request.f.isEmpty() ? new LinkedHashMap() : new LinkedHashMap(request.f);

                Headers.Builder src = request.d.c();
                // The User-Agent value is the device model and the build ID joined by "-".
                src.e("User-Agent", Build.MODEL + "-" + Build.ID);
                if (url == null) throw new IllegalStateException("url == null".toString());
                Headers headers = src.c();
                Map unmodifiableTags = Util.toImmutableMap(m);
                Request newRequest = new Request(url, method, headers, body, unmodifiableTags);
                Log.d("User-Agent", Build.MODEL + "-" + Build.ID);
                Log.i("OkHttp拦截器", "url " + newRequest.b);

                return chain.proceed(newRequest);
            }
        }

        MyHttpInterceptor interceptor = new MyHttpInterceptor();
        // Added before the client is built, so every call made through this client passes through
        // the interceptor.
        clientBuilder.c.add(interceptor);
        OkHttpClient client = new OkHttpClient(clientBuilder);

        builder.b = Objects.requireNonNull((Call.Factory) Objects.requireNonNull(client, "client == null"), "factory == null");

        Gson gson = new Gson();
        GsonConverterFactory converterFactory = new GsonConverterFactory(gson);
        // The Gson converter sits after the built-in converters that create puts first.
        builder.d.add(Objects.requireNonNull(converterFactory, "factory == null"));
    }

}
