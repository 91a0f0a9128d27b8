/*
 * Declares the Retrofit contract between the app and its backend. Each method binds one HTTP verb
 * and one relative path to a typed response, and Retrofit builds the implementation at runtime.
 * Every method is a suspend function returning Response, so an HTTP error status comes back as a
 * non-successful Response rather than an exception, while transport failures still throw.
 * Streaming endpoints hand back a raw ResponseBody that the caller must read and close. Most
 * wallet calls send an X-AAA-Wallet header that defaults to "1", and the SBP calls also send
 * Accept-Language, which defaults to "ru".
 */
package com.evlelio.aaaai.data.api

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * None of the paths has a leading slash, so each resolves against the base URL's own path. That
 * base URL must end with a slash for the api/ prefix to be appended to it rather than replace its
 * last segment.
 */
interface ApiService {

    // ── Auth ──────────────────────────────────────────────────────────────────
    @POST("api/auth/login")
    suspend fun login(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * The body is a flat String map that is serialized by the converter configured on the Retrofit
     * instance. Missing or extra keys are not checked here and only show up in the server's reply.
     */
    @POST("api/auth/register")
    suspend fun register(@Body body: Map<String, String>): Response<AuthResponse>

    /**
     * This takes the same map-in, AuthResponse-out shape as login and register, so callers can
     * handle all three replies with one code path.
     */
    @POST("api/auth/google")
    suspend fun loginWithGoogle(@Body body: Map<String, String>): Response<AuthResponse>

    // ── Status ────────────────────────────────────────────────────────────────
    @GET("api/status")
    suspend fun getStatus(): Response<SystemStatusResponse>

    // ── AI Query (non-streaming) ──────────────────────────────────────────────
    @POST("api/query")
    suspend fun query(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<QueryResponse>

    // ── AI Query (streaming) ──────────────────────────────────────────────────
    @POST("api/query/stream")
    @Streaming
    suspend fun queryStream(@Body body: RequestBody): Response<ResponseBody>

    // ── Chat Memory ───────────────────────────────────────────────────────────
    @GET("api/chats")
    suspend fun listChats(): Response<ChatListResponse>

    /**
     * The Int id is written into the path as decimal text. The limit default is filled in at the
     * Kotlin call site, so getChat(7) requests api/chats/7?limit=100.
     */
    @GET("api/chats/{chatId}")
    suspend fun getChat(
        @Path("chatId") chatId: Int,
        @Query("limit") limit: Int = 100,
    ): Response<ChatDetailResponse>

    /**
     * This shares the path api/chats with listChats, and only the verb decides which handler runs.
     */
    @POST("api/chats")
    suspend fun createChat(@Body body: Map<String, String>): Response<CreateChatResponse>

    /**
     * For a non-successful status, body() is null and the error payload is in errorBody(). Callers
     * must check isSuccessful before reading the BasicStatusResponse.
     */
    @DELETE("api/chats/{chatId}")
    suspend fun deleteChat(@Path("chatId") chatId: Int): Response<BasicStatusResponse>

    /**
     * Unlike its map-based siblings, this takes a typed ChatUpdateRequest. The JSON field names
     * therefore come from that class's serialization, not from keys chosen at the call site.
     */
    @PUT("api/chats/{chatId}")
    suspend fun updateChatTitle(
        @Path("chatId") chatId: Int,
        @Body body: ChatUpdateRequest,
    ): Response<BasicStatusResponse>

    /**
     * The chat is named only by the path id, and the body carries the message fields as Strings.
     * Any non-text value must be converted to text by the caller.
     */
    @POST("api/chats/{chatId}/messages")
    suspend fun saveUserMessage(
        @Path("chatId") chatId: Int,
        @Body body: Map<String, String>,
    ): Response<BasicStatusResponse>

    // ── Memories ──────────────────────────────────────────────────────────────
    @GET("api/memories")
    suspend fun getMemories(@Query("limit") limit: Int = 20): Response<MemoriesResponse>

    // ── Autonomous Tasks ──────────────────────────────────────────────────────
    @POST("api/tasks/run-session")
    suspend fun runTask(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<TaskRunResponse>

    // ── User UI Preferences ───────────────────────────────────────────────────
    @GET("api/user/ui-preferences")
    suspend fun getUIPreferences(): Response<UIPreferencesResponse>

    @PUT("api/user/ui-preferences")
    suspend fun saveUIPreferences(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<UIPreferencesResponse>

    // ── User Avatar ───────────────────────────────────────────────────────────
    @Multipart
    @POST("api/user/avatar")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): Response<BasicStatusResponse>

    @DELETE("api/user/avatar")
    suspend fun deleteAvatar(): Response<BasicStatusResponse>

    /**
     * The avatar is returned as an AvatarResponse, not as a streamed body.
     */
    @GET("api/user/avatar")
    suspend fun getAvatar(): Response<AvatarResponse>

    // ── Personal API Keys ─────────────────────────────────────────────────────
    @GET("api/user/api-keys")
    suspend fun getApiKeys(): Response<ApiKeysResponse>

    /**
     * This returns only a status, not the updated key list, so the caller must call getApiKeys
     * again to see the new key.
     */
    @POST("api/user/api-keys")
    suspend fun addApiKey(@Body body: Map<String, String>): Response<BasicStatusResponse>

    /**
     * The key is addressed by Int id in the path, while creation goes through a body map.
     */
    @DELETE("api/user/api-keys/{keyId}")
    suspend fun deleteApiKey(@Path("keyId") keyId: Int): Response<BasicStatusResponse>

    // ── Expert Management ─────────────────────────────────────────────────────
    @POST("api/experts/add")
    suspend fun addExpert(@Body body: Map<String, String>): Response<ExpertStatusResponse>

    /**
     * This differs from removeExpertForever only in its path. Both take the same String map and
     * return ExpertStatusResponse.
     */
    @POST("api/experts/remove")
    suspend fun removeExpert(@Body body: Map<String, String>): Response<ExpertStatusResponse>

    /**
     * Same body shape and response type as removeExpert; only the path segment differs.
     */
    @POST("api/experts/remove-forever")
    suspend fun removeExpertForever(@Body body: Map<String, String>): Response<ExpertStatusResponse>

    /**
     * The edit goes through POST with a map body, not PUT or PATCH.
     */
    @POST("api/experts/edit")
    suspend fun editExpert(@Body body: Map<String, String>): Response<ExpertStatusResponse>

    @POST("api/experts/scale-up")
    suspend fun scaleUpExperts(): Response<ExpertStatusResponse>

    /**
     * Map<String, Int> needs no wildcard suppression, because Int is final and Kotlin emits it
     * without a wildcard.
     */
    @POST("api/experts/scale-down")
    suspend fun scaleDownExperts(@Body body: Map<String, Int>): Response<ExpertStatusResponse>

    /**
     * Boolean is final, so this map is passed without a wildcard annotation. The reply is the full
     * ExpertStatusResponse.
     */
    @POST("api/experts/auto-scale")
    suspend fun toggleAutoScale(@Body body: Map<String, Boolean>): Response<ExpertStatusResponse>

    /**
     * This reads the same settings resource that putExpertSettings writes.
     */
    @GET("api/experts/settings")
    suspend fun getExpertSettings(): Response<ExpertSettingsResponse>

    /**
     * The PUT returns ExpertSettingsResponse, so the caller can take the stored state from the
     * reply instead of issuing another GET.
     */
    @PUT("api/experts/settings")
    suspend fun putExpertSettings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ExpertSettingsResponse>

    /**
     * Several expert mutations return this same ExpertStatusResponse type.
     */
    @GET("api/experts/status")
    suspend fun getExpertStatus(): Response<ExpertStatusResponse>

    /**
     * Any? lets map values be null at compile time. Whether null entries reach the wire depends on
     * the converter's null handling.
     */
    @POST("api/dynamic-experts/create")
    suspend fun createDynamicExpert(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<CreateDynamicExpertResponse>

    /**
     * toggleDynamicExperts returns this same status type.
     */
    @GET("api/dynamic-experts/status")
    suspend fun getDynamicExpertsStatus(): Response<DynamicExpertsStatusResponse>

    /**
     * The toggle returns the resulting status, so no follow-up GET is needed.
     */
    @POST("api/dynamic-experts/toggle")
    suspend fun toggleDynamicExperts(@Body body: Map<String, Boolean>): Response<DynamicExpertsStatusResponse>

    /**
     * The list is read separately from the status.
     */
    @GET("api/dynamic-experts/list")
    suspend fun getDynamicExpertsList(): Response<DynamicExpertListResponse>

    /**
     * The id is a String here, unlike the Int ids elsewhere. Path values are URL-encoded, so a
     * slash or space in the id is escaped rather than splitting the path.
     */
    @PATCH("api/dynamic-experts/{id}")
    suspend fun updateDynamicExpert(
        @Path("id") id: String,
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<BasicStatusResponse>

    /**
     * This shares the api/dynamic-experts/{id} template with updateDynamicExpert and differs only
     * by verb.
     */
    @DELETE("api/dynamic-experts/{id}")
    suspend fun deleteDynamicExpert(@Path("id") id: String): Response<BasicStatusResponse>

    /**
     * Calling this without an argument requests limit=30.
     */
    @GET("api/cognitive-scaling/memory")
    suspend fun getCognitiveScalingMemory(@Query("limit") limit: Int = 30): Response<CognitiveHistoryResponse>

    /**
     * toggleCognitiveScaling returns this same status type.
     */
    @GET("api/cognitive-scaling/status")
    suspend fun getCognitiveScalingStatus(): Response<CognitiveScalingStatusResponse>

    /**
     * Boolean map, so no wildcard suppression is needed.
     */
    @POST("api/cognitive-scaling/toggle")
    suspend fun toggleCognitiveScaling(@Body body: Map<String, Boolean>): Response<CognitiveScalingStatusResponse>

    /**
     * The body accepts nullable values, as in createDynamicExpert.
     */
    @POST("api/live")
    suspend fun live(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<LiveResponse>

    @POST("api/telemetry/events")
    suspend fun ingestTelemetry(@Body body: JsonObject): Response<ResponseBody>

    @GET("api/tasks/executions")
    suspend fun getTaskExecutions(
        @Query("issue_id") issueId: String? = null,
    ): Response<TaskExecutionsResponse>

    /**
     * This shares its path with saveTaskIssues, which POSTs.
     */
    @GET("api/tasks/issues")
    suspend fun getTaskIssues(): Response<TaskIssuesResponse>

    /**
     * The save returns only a status and does not send back the stored issues.
     */
    @POST("api/tasks/issues")
    suspend fun saveTaskIssues(@Body body: Map<String, @JvmSuppressWildcards Any?>): Response<BasicStatusResponse>

    // ── Provider Status ───────────────────────────────────────────────────────
    @GET("api/providers")
    suspend fun getProviders(): Response<ProvidersResponse>

    // ── Platform & Service Settings ───────────────────────────────────────────
    @GET("api/settings/platform")
    suspend fun getPlatformSettings(): Response<PlatformSettingsResponse>

    /**
     * Same path as getPlatformSettings; the PUT reply carries the resulting settings.
     */
    @PUT("api/settings/platform")
    suspend fun putPlatformSettings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<PlatformSettingsResponse>

    /**
     * This reads the resource that putSystemAgentSettings writes.
     */
    @GET("api/settings/system-agent")
    suspend fun getSystemAgentSettings(): Response<SystemAgentSettingsResponse>

    /**
     * The PUT reply is the same typed settings response as the GET.
     */
    @PUT("api/settings/system-agent")
    suspend fun putSystemAgentSettings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<SystemAgentSettingsResponse>

    /**
     * This reads the resource that putVideoAgentSettings writes.
     */
    @GET("api/settings/video-agent")
    suspend fun getVideoAgentSettings(): Response<VideoAgentSettingsResponse>

    /**
     * Non-null Any values: the map cannot hold nulls.
     */
    @PUT("api/settings/video-agent")
    suspend fun putVideoAgentSettings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<VideoAgentSettingsResponse>

    /**
     * This reads the resource that putVoiceSettings writes.
     */
    @GET("api/settings/voice")
    suspend fun getVoiceSettings(): Response<VoiceSettingsResponse>

    /**
     * The PUT reply is the same VoiceSettingsResponse type as the GET.
     */
    @PUT("api/settings/voice")
    suspend fun putVoiceSettings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<VoiceSettingsResponse>

    /**
     * This is separate from getSystemAgentSettings: it queries the status path under
     * api/system-agent/.
     */
    @GET("api/system-agent/status")
    suspend fun getSystemAgentStatus(): Response<SystemAgentStatusResponse>

    // ── Ollama Settings ───────────────────────────────────────────────────────
    @GET("api/user/ollama-settings")
    suspend fun getOllamaSettings(): Response<OllamaSettingsResponse>

    /**
     * These settings are saved with POST, not the PUT used by the other settings pairs, and the
     * reply is only a status.
     */
    @POST("api/user/ollama-settings")
    suspend fun saveOllamaSettings(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<BasicStatusResponse>

    // ── TTS ───────────────────────────────────────────────────────────────────
    @GET("api/tts/voices")
    suspend fun getTTSVoices(@Query("provider") provider: String): Response<TTSVoicesResponse>

    @POST("api/tts")
    @Streaming
    suspend fun synthesizeSpeech(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<ResponseBody>

    // ── Billing ───────────────────────────────────────────────────────────────
    @POST("api/billing/purchase-events")
    suspend fun recordPurchaseEvent(@Body body: Map<String, String>): Response<BasicStatusResponse>

    // ── Push Devices ──────────────────────────────────────────────────────────
    @POST("api/push/devices")
    suspend fun registerPushDevice(@Body body: Map<String, String>): Response<BasicStatusResponse>

    // ── Access ────────────────────────────────────────────────────────────────
    @GET("api/user/access")
    suspend fun getUserAccess(): Response<UserAccessResponse>

    // ── Video Intelligence ────────────────────────────────────────────────────
    @GET("api/video-sessions")
    suspend fun listVideoSessions(): Response<VideoSessionsResponse>

    /**
     * Int ids are written into the path as decimal text.
     */
    @GET("api/video-sessions/{sessionId}")
    suspend fun getVideoSession(@Path("sessionId") sessionId: Int): Response<VideoSessionDetailResponse>

    /**
     * This shares the path template with getVideoSession; only the verb differs.
     */
    @DELETE("api/video-sessions/{sessionId}")
    suspend fun deleteVideoSession(@Path("sessionId") sessionId: Int): Response<BasicStatusResponse>

    // ── Notes ─────────────────────────────────────────────────────────────────
    @POST("api/notes")
    suspend fun createNote(@Body body: Map<String, String>): Response<NoteDetailResponse>

    /**
     * Calling this without an argument requests limit=100.
     */
    @GET("api/notes")
    suspend fun listNotes(@Query("limit") limit: Int = 100): Response<NotesListResponse>

    /**
     * The update returns the note's detail, so the caller can refresh its copy from the reply.
     */
    @PUT("api/notes/{noteId}")
    suspend fun updateNote(
        @Path("noteId") noteId: Int,
        @Body body: Map<String, String>,
    ): Response<NoteDetailResponse>

    /**
     * This returns only a status.
     */
    @DELETE("api/notes/{noteId}")
    suspend fun deleteNote(@Path("noteId") noteId: Int): Response<BasicStatusResponse>

    /**
     * The request is sent as multipart form data: an unnamed file part followed by four named text
     * parts, in parameter order. All four RequestBody parameters are non-null, so every field is
     * always sent.
     */
    @POST("api/notes/voice")
    @Multipart
    suspend fun uploadVoiceNote(
        @Part file: MultipartBody.Part,
        @Part("title") title: @JvmSuppressWildcards RequestBody,
        @Part("client_transcript") clientTranscript: @JvmSuppressWildcards RequestBody,
        @Part("source") source: @JvmSuppressWildcards RequestBody,
        @Part("ui_lang") uiLang: @JvmSuppressWildcards RequestBody,
    ): Response<NoteDetailResponse>

    /**
     * The streamed audio must be read and closed by the caller, as with synthesizeSpeech.
     */
    @GET("api/notes/{noteId}/audio")
    @Streaming
    suspend fun getNoteAudio(@Path("noteId") noteId: Int): Response<ResponseBody>

    // ── Chat File Attachments ─────────────────────────────────────────────────
    @POST("api/chats/{chatId}/attachments")
    @Multipart
    suspend fun uploadAttachment(
        @Path("chatId") chatId: Int,
        @Part file: MultipartBody.Part,
    ): Response<ChatAttachmentUploadResponse>

    // ── Wallet ────────────────────────────────────────────────────────────────
    @GET("api/wallet/cards")
    suspend fun getWalletCards(): Response<WalletCardsResponse>

    /**
     * This sits next to fixed sub-paths such as issue-quote and products under api/wallet/cards,
     * and routing between them is the server's job.
     */
    @GET("api/wallet/cards/{cardId}")
    suspend fun getWalletCard(@Path("cardId") cardId: Int): Response<WalletCardDetailResponse>

    /**
     * Retrofit sets the X-AAA-Wallet header on each call. Callers get "1" unless they pass another
     * value.
     */
    @POST("api/wallet/cards/issue")
    suspend fun issueWalletCard(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<BasicStatusResponse>

    // Confirmation OTP for a card.
    @GET("api/wallet/cards/{cardId}/otp")
    suspend fun getWalletCardOTP(
        @Path("cardId") cardId: Int,
        @Query("kind") kind: String = "wallet_provisioning",
        @Header("X-AAA-Wallet") walletHeader: String = "1",
    ): Response<WalletCardOTPResponse>

    /**
     * Both amount and product_code are Strings, so they are sent exactly as formatted. The
     * defaults make a no-argument call request amount=5 along with the default product code.
     */
    @GET("api/wallet/cards/issue-quote")
    suspend fun getWalletCardIssueQuote(
        @Query("amount") amount: String = "5",
        @Query("product_code") productCode: String = "100096",
    ): Response<WalletCardIssueQuoteResponse>

    /**
     * Unlike most wallet calls, this declares no X-AAA-Wallet header.
     */
    @GET("api/wallet/cards/products")
    suspend fun getWalletCardProducts(): Response<WalletCardProductsResponse>

    /**
     * This sends only the header, with no query or body.
     */
    @GET("api/wallet/cards/program/status")
    suspend fun getProgramStatus(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
    ): Response<WalletProgramStatus>

    /**
     * The body allows null values, like the other Any? maps.
     */
    @POST("api/wallet/cards/program/issue-intent/sbp")
    suspend fun createPlatinumIssueIntent(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: Map<String, @JvmSuppressWildcards Any?>,
    ): Response<ProgramIssueIntentResponse>

    /**
     * orderId is a String path value and is URL-encoded.
     */
    @GET("api/wallet/cards/program/issue-intent/{orderId}")
    suspend fun getPlatinumIssueIntent(
        @Path("orderId") orderId: String,
        @Header("X-AAA-Wallet") walletHeader: String = "1",
    ): Response<ProgramIssueIntentStatusResponse>

    /**
     * amount has no default here, unlike in getWalletCardIssueQuote.
     */
    @GET("api/wallet/cards/{cardId}/topup-quote")
    suspend fun getWalletCardTopupQuote(
        @Path("cardId") cardId: Int,
        @Query("amount") amount: String,
    ): Response<WalletCardTopupQuoteResponse>

    /**
     * The top-up reply is parsed as the same WalletCardTopupQuoteResponse type as the quote.
     */
    @POST("api/wallet/cards/{cardId}/topup")
    suspend fun topupWalletCard(
        @Path("cardId") cardId: Int,
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<WalletCardTopupQuoteResponse>

    /**
     * Declares no X-AAA-Wallet header.
     */
    @GET("api/wallet/cards/{cardId}/close-quote")
    suspend fun getWalletCardCloseQuote(
        @Path("cardId") cardId: Int,
    ): Response<WalletCardCloseQuoteResponse>

    /**
     * action is a single URL-encoded path segment, with no request body. walletCardAction(12,
     * "reveal") reaches the same URL as revealWalletCard(12), but its reply is parsed as
     * BasicStatusResponse.
     */
    @POST("api/wallet/cards/{cardId}/{action}")
    suspend fun walletCardAction(
        @Path("cardId") cardId: Int,
        @Path("action") action: String,
        @Header("X-AAA-Wallet") walletHeader: String = "1",
    ): Response<BasicStatusResponse>

    /**
     * Same URL shape as walletCardAction, but typed to WalletCardRevealResponse.
     */
    @POST("api/wallet/cards/{cardId}/reveal")
    suspend fun revealWalletCard(
        @Path("cardId") cardId: Int,
        @Header("X-AAA-Wallet") walletHeader: String = "1",
    ): Response<WalletCardRevealResponse>

    /**
     * Both queries are required, and to_address is URL-encoded by Retrofit.
     */
    @GET("api/wallet/cards/account/withdraw-quote")
    suspend fun getCardAccountWithdrawQuote(
        @Query("amount") amount: String,
        @Query("to_address") toAddress: String,
    ): Response<WalletCardWithdrawQuoteResponse>

    @POST("api/wallet/cards/account/ensure")
    suspend fun ensureCardAccount(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String> = emptyMap(),
    ): Response<CardAccountEnsureResponse>

    /**
     * This takes the same String map shape as swapCardAccount.
     */
    @POST("api/wallet/cards/account/swap-quote")
    suspend fun getCardSwapQuote(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<WalletSwapQuoteResponse>

    /**
     * The reply type differs from the quote's, though the body shape is the same.
     */
    @POST("api/wallet/cards/account/swap")
    suspend fun swapCardAccount(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<WalletSwapResponse>

    /**
     * Same header-plus-map shape as the swap calls, but the reply is only a status.
     */
    @POST("api/wallet/cards/account/withdraw")
    suspend fun withdrawCardAccount(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<BasicStatusResponse>

    /**
     * The empty-map default lets callers start a session without building a body.
     */
    @POST("api/wallet/kyc/session")
    suspend fun createWalletKYCSession(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String> = emptyMap(),
    ): Response<WalletKYCSessionResponse>

    /**
     * Unlike the session and refresh calls, this declares no X-AAA-Wallet header.
     */
    @GET("api/wallet/kyc/status")
    suspend fun getWalletKYCStatus(): Response<WalletKYCStatusResponse>

    /**
     * The refresh returns the same WalletKYCStatusResponse type as getWalletKYCStatus.
     */
    @POST("api/wallet/kyc/refresh")
    suspend fun refreshWalletKYC(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String> = emptyMap(),
    ): Response<WalletKYCStatusResponse>

    /**
     * This returns typed data, unlike the streamed report downloads that follow.
     */
    @GET("api/wallet/reports/summary")
    suspend fun getWalletReportsSummary(): Response<WalletReportsSummaryResponse>

    /**
     * from and to are required text, and their format is not checked here. The PDF is streamed and
     * must be closed by the caller.
     */
    @GET("api/wallet/reports/statement.pdf")
    @Streaming
    suspend fun downloadWalletStatementPdf(
        @Query("from") from: String,
        @Query("to") to: String,
    ): Response<ResponseBody>

    /**
     * Same query shape as the PDF statement, but a different path.
     */
    @GET("api/wallet/reports/statement.csv")
    @Streaming
    suspend fun downloadWalletStatementCsv(
        @Query("from") from: String,
        @Query("to") to: String,
    ): Response<ResponseBody>

    /**
     * A streamed download that takes no parameters.
     */
    @GET("api/wallet/reports/verification-letter.pdf")
    @Streaming
    suspend fun downloadWalletVerificationLetter(): Response<ResponseBody>

    /**
     * docId is a String path value and is URL-encoded.
     */
    @GET("api/wallet/reports/download/{docId}")
    @Streaming
    suspend fun downloadWalletReport(@Path("docId") docId: String): Response<ResponseBody>

    // ── Wallet SBP ────────────────────────────────────────────────────────────
    @GET("api/wallet/cards/sbp/status")
    suspend fun getSBPStatus(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Header("Accept-Language") language: String = "ru",
    ): Response<SBPStatusResponse>

    /**
     * Both headers default, so startSBPKYC() sends X-AAA-Wallet: 1, Accept-Language: ru and an
     * empty body.
     */
    @POST("api/wallet/cards/sbp/kyc")
    suspend fun startSBPKYC(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Header("Accept-Language") language: String = "ru",
        @Body body: @JvmSuppressWildcards Map<String, String> = emptyMap(),
    ): Response<SBPKYCResponse>

    /**
     * The quote body is required, with no default.
     */
    @POST("api/wallet/cards/sbp/quote")
    suspend fun getSBPQuote(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Header("Accept-Language") language: String = "ru",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<SBPQuoteResponse>

    /**
     * card_id is a String query here, while card ids elsewhere are Int path values.
     */
    @GET("api/wallet/cards/sbp/pending")
    suspend fun getSBPPending(
        @Query("card_id") cardId: String,
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Header("Accept-Language") language: String = "ru",
    ): Response<SBPPendingResponse>

    /**
     * Same header pair and String-map body as getSBPQuote.
     */
    @POST("api/wallet/cards/sbp/order")
    suspend fun createSBPOrder(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Header("Accept-Language") language: String = "ru",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<SBPOrderCreateResponse>

    /**
     * Reads the order that createSBPOrder made, by its String id.
     */
    @GET("api/wallet/cards/sbp/order/{orderId}")
    suspend fun getSBPOrderStatus(
        @Path("orderId") orderId: String,
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Header("Accept-Language") language: String = "ru",
    ): Response<SBPOrderStatusResponse>

    /**
     * This POSTs to the same path that getSBPOrderStatus GETs, so only the verb tells cancel from
     * status. The body defaults to empty.
     */
    @POST("api/wallet/cards/sbp/order/{orderId}")
    suspend fun cancelSBPOrder(
        @Path("orderId") orderId: String,
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Header("Accept-Language") language: String = "ru",
        @Body body: @JvmSuppressWildcards Map<String, String> = emptyMap(),
    ): Response<BasicStatusResponse>

    /**
     * The email travels in the String map body, alongside the X-AAA-Wallet header.
     */
    @PUT("api/wallet/cards/profile")
    suspend fun setCardProfileEmail(
        @Header("X-AAA-Wallet") walletHeader: String = "1",
        @Body body: @JvmSuppressWildcards Map<String, String>,
    ): Response<BasicStatusResponse>

    // ── Wallet spend insights ─────────────────────────────────────────────────
    @GET("api/wallet/spend/insights")
    suspend fun getSpendInsights(
        @Query("scope") scope: String = "cards",
        @Query("lang") lang: String = "en",
    ): Response<SpendInsightsResponse>
}
