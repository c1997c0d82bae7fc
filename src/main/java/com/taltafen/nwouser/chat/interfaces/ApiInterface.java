/*
 * Declares the Retrofit endpoints for group management, blocking, spam reports and message
 * uploads. Each method returns an unexecuted Call<JsonElement> that the caller must enqueue or
 * execute. Every one carries the caller's token and email in the X-User-Token and X-User-Email
 * headers. Form-encoded methods send plain fields, multipart ones send a file part plus text
 * parts, and the block and spam calls post a JsonObject body. Paths are relative and resolve
 * against the Retrofit instance's base URL.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {



    /**
     * Only the group id is sent as a field, besides the two headers.
     */
    @FormUrlEncoded
    @POST("groups/group_exit")
    Call<JsonElement> exit_group(
            @Field("group_id") String group_id,
            @Header("X-User-Token") String token,
            @Header("X-User-Email") String email);


    /**
     * The file part carries its own part name and content, while name and members are text parts
     * whose format the caller builds.
     */
    @Multipart
    @POST("groups")
    Call<JsonElement> create_group(@Part MultipartBody.Part file,
                                   @Part("name") RequestBody name,
                                   @Part("members") RequestBody members,
                                   @Header("X-User-Token") String token,
                                   @Header("X-User-Email") String email);

    /**
     * Same shape as create_group, but the group is identified by the id part.
     */
    @Multipart
    @POST("groups/change_name")
    Call<JsonElement> change_group_info(@Part MultipartBody.Part file,
                                        @Part("name") RequestBody name,
                                        @Part("id") RequestBody id,
                                        @Header("X-User-Token") String token,
                                        @Header("X-User-Email") String email);

    /**
     * The new_admin_id argument goes out under the field name user_ids.
     */
    @FormUrlEncoded
    @POST("groups/make_admin")
    Call<JsonElement> make_group_admin(
            @Field("group_id") String group_id,
            @Field("user_ids") String new_admin_id,
            @Header("X-User-Token") String token,
            @Header("X-User-Email") String email);


    /**
     * remove_admin_id is also sent as user_ids, matching make_group_admin.
     */
    @FormUrlEncoded
    @POST("groups/remove_admin")
    Call<JsonElement> remove_as_admin(
            @Field("group_id") String group_id,
            @Field("user_ids") String remove_admin_id,
            @Header("X-User-Token") String token,
            @Header("X-User-Email") String email);


    /**
     * recnt_added_ids is sent as the single field user_id, so several ids have to be joined into
     * that one string by the caller.
     */
    @FormUrlEncoded
    @POST("groups/add_member")
    Call<JsonElement> add_participants(
            @Field("group_id") String group_id,
            @Field("user_id") String recnt_added_ids,
            @Header("X-User-Token") String token,
            @Header("X-User-Email") String email);


    /**
     * remove_user_id is sent as the field user_id.
     */
    @FormUrlEncoded
    @POST("groups/remove_member")
    Call<JsonElement> remove_participant(
            @Field("group_id") String group_id,
            @Field("user_id") String remove_user_id,
            @Header("X-User-Token") String token,
            @Header("X-User-Email") String email);


    /**
     * The JsonObject body is serialized by the Retrofit converter, and its keys are chosen
     * entirely by the caller.
     */
    @POST("block_users")
    Call<JsonElement> blockuser(@Body JsonObject jsonbody,
                                @Header("X-User-Token") String token,
                                @Header("X-User-Email") String email);


    /**
     * Same body convention as blockuser, posted to the unblock path.
     */
    @POST("block_users/unblock_user")
    Call<JsonElement> unblockuser(@Body JsonObject jsonbody,
                                  @Header("X-User-Token") String token,
                                  @Header("X-User-Email") String email);

    /**
     * Spam report, again with a caller-built JsonObject body.
     */
    @POST("report_spams")
    Call<JsonElement> report_spam(@Body JsonObject jsonbody,
                                  @Header("X-User-Token") String token,
                                  @Header("X-User-Email") String email);


    /**
     * Direct message upload with one file part plus five text parts: temp_id, receiver_id,
     * message_type, body and file_name.
     */
    @Multipart
    @POST("messages")
    Call<JsonElement> uploadData(@Part MultipartBody.Part file,
                                 @Part("temp_id") RequestBody temp_id,
                                 @Part("receiver_id") RequestBody receiver_id,
                                 @Part("message_type") RequestBody message_type,
                                 @Part("body") RequestBody body,
                                 @Part("file_name") RequestBody file_name,
                                 @Header("X-User-Token") String token,
                                 @Header("X-User-Email") String email);


    /**
     * Upload shared to several users; the receiver_id argument is sent under the part name
     * reciever.
     */
    @Multipart
    @POST("conversations/share_image ")
    Call<JsonElement> shate_to_mutiple_user(@Part MultipartBody.Part file,
                                            @Part("temp_id") RequestBody temp_id,
                                            @Part("reciever") RequestBody receiver_id,
                                            @Part("message_type") RequestBody message_type,
                                            @Part("body") RequestBody body,
                                            @Part("file_name") RequestBody file_name,
                                            @Header("X-User-Token") String token,
                                            @Header("X-User-Email") String email);


    /**
     * Group message upload with the same part names as uploadData, posted to group_messages.
     */
    @Multipart
    @POST("group_messages")
    Call<JsonElement> uploadGroupMessages(@Part MultipartBody.Part file,
                                          @Part("temp_id") RequestBody temp_id,
                                          @Part("receiver_id") RequestBody receiver_id,
                                          @Part("message_type") RequestBody message_type,
                                          @Part("body") RequestBody body,
                                          @Part("file_name") RequestBody file_name,
                                          @Header("X-User-Token") String token,
                                          @Header("X-User-Email") String email);


}
