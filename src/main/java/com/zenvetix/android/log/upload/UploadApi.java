package com.zenvetix.android.log.upload;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service; each method is a Kotlin suspend call taking a Continuation. Leading slashes
 * make the paths absolute to the host.
 */
public interface UploadApi {

    @Nullable
    @POST("/systemapi/oss/getFileUploadUrl")
    Object getUploadSignedUrl(@Body @NotNull RequestBody body, @NotNull Continuation<? super LogHttpResult<UploadInfo>> continuation);


    @Nullable
    @POST("/systemapi/logCollect/fileParseApply")
    Object logToElk(@Body @NotNull RequestBody body, @NotNull Continuation<? super LogHttpResult<Object>> continuation);
}
