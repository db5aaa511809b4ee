/*
 * Declares the Retrofit calls of the server: version and data lookups, paged lists of creations,
 * and multipart upload and update plus a form delete of creations. Gson parses the bodies into the
 * response classes.
 */
package club.dalsatro.app.retrofit;

import club.dalsatro.app.models.responses.DalsatroListResponse;
import club.dalsatro.app.models.responses.DalsatroResponse;
import club.dalsatro.app.models.responses.DeleteResponse;
import club.dalsatro.app.models.responses.PackResponse;
import club.dalsatro.app.models.responses.PacksResponse;
import club.dalsatro.app.models.responses.PartListResponse;
import club.dalsatro.app.models.responses.PartResponse;
import club.dalsatro.app.models.responses.UploadResponse;
import club.dalsatro.app.models.responses.VersiontResponse;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The calls of the app's server. A null query value or multipart part is left out of the request.
 */
public interface ApiService {

    @GET("version")
    Call<VersiontResponse> getVersion();

    /**
     * Retrofit URL-encodes path values, so a slash inside an id does not add a path segment.
     */
    @GET("parts/redeem/{adminId}/{partId}")
    Call<PartResponse> redeemPart(@Path("adminId") String adminId, @Path("partId") String partId);

    /**
     * Looks a creation up by its id as text, e.g. the id from an UploadResponse.
     */
    @GET("emojis/{id}")
    Call<DalsatroResponse> getEmojiById(@Path("id") String id);

    /**
     * Answers with a single pack, read as PackResponse, which is a Pack.
     */
    @GET("packs/{id}")
    Call<PackResponse> getPackByID(@Path("id") int id);

    /**
     * The parts changed since lastUpdate (ISO 8601), all of them when it is null.
     */
    @GET("parts")
    Call<PartListResponse> getParts(@Query("lastupdate") String lastUpdate, @Query("flag") boolean flag);

    /**
     * All packs come in one answer; findPack looks ids up in its array.
     */
    @GET("packs")
    Call<PacksResponse> getPacks();

    /**
     * Each MultipartBody.Part carries its own form name and content, both built by the caller.
     */
    @Multipart
    @POST("emojis")
    Call<UploadResponse> uploadEmoji(@Part MultipartBody.Part deviceId, @Part MultipartBody.Part video,
                                     @Part MultipartBody.Part image, @Part MultipartBody.Part sound,
                                     @Part MultipartBody.Part audioEffect);

    /**
     * Same request with a list of extra parts after audioEffect, each element sent as its own
     * part.
     */
    @Multipart
    @POST("emojis")
    Call<UploadResponse> uploadEmoji(@Part MultipartBody.Part deviceId, @Part MultipartBody.Part video,
                                     @Part MultipartBody.Part image, @Part MultipartBody.Part sound,
                                     @Part MultipartBody.Part audioEffect,
                                     @Part List<MultipartBody.Part> components);

    /**
     * Needs the id and pin from an UploadResponse to name the creation being changed.
     */
    @Multipart
    @POST("emojis/update")
    Call<UploadResponse> updateEmoji(@Part MultipartBody.Part deviceId, @Part MultipartBody.Part id,
                                     @Part MultipartBody.Part pin, @Part MultipartBody.Part video,
                                     @Part MultipartBody.Part image, @Part MultipartBody.Part sound,
                                     @Part MultipartBody.Part audioEffect,
                                     @Part List<MultipartBody.Part> components);

    /**
     * One page of a category; with a device id, only the creations of that device.
     */
    @GET("emojis")
    Call<DalsatroListResponse> getEmojiList(@Query("deviceid") String deviceId, @Query("category") int category,
                                            @Query("limit") int limit, @Query("page") int page,
                                            @Query("flag") boolean flag);

    /**
     * Paged like getEmojiList, by limit and page, but without device or category.
     */
    @GET("emojis/downloads")
    Call<DalsatroListResponse> getEmojiListDownload(@Query("limit") int limit, @Query("page") int page);

    /**
     * Sent as a form body, not a query, with the id and pin from the upload and the device id.
     */
    @FormUrlEncoded
    @POST("emojis/delete")
    Call<DeleteResponse> deleteEmoji(@Field("id") String id, @Field("deviceid") String deviceId,
                                     @Field("pin") String pin);
}
