/*
 * Requests trade-in estimates and quotes for the device's provider channels and hands every result
 * or failure to TradeManager's notify methods. With the BMP setting on, requests go to the journey
 * estimate and quote endpoints through an API-key service; otherwise they go to the signed tradein
 * endpoints. Channels come from a provider list stored as JSON in settings. Each flow asks for the
 * channel at its position counter, and its first success moves the counter to 1 and calls the flow
 * again for the second channel. The index and channelIndex fields are shared by every callback of
 * one instance, so requests only ever go to the channels at positions 0 and 1. uploadBMPAnswers
 * uploads the stored answers first and then starts the quote flow.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.PinDto;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.bmp.BmpConditionAssessment;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInConfigDTO;
import com.fenvilix.healthchecker.trade.bmp.dto.TradeInfo;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jaltaria.trade.TradeTestPrefs;
import jaltaria.trademodels.QuestionChannel;
import jaltaria.trademodels.TradeEligibilityResponse;
import jaltaria.trademodels.TradeInfoResponse;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class TradeWS {
    /**
     * Timeout handed to ServiceConfig for the signed service built in the constructor; the API-key
     * services built per call in getEstimation and getQuote do not get it.
     */
    private static final int    NETWORK_CALL_TIMEOUT    = 60;
    private final TradeService                  service;
    private final DiagnosticsSettingsAdapter    settings;
    private final Context                       context;
    /**
     * Tag code read once in the constructor; the calls that take no tag argument use this copy, so
     * a later change in settings is not seen by this instance.
     */
    private final String                        tagCode;
    /**
     * Channel position the quote flows request next; it starts at 0, the first successful quote
     * moves it to 1, and no code here moves it again.
     */
    private int                                 index                       = 0;
    /**
     * Counter of the same kind for the estimate flow in getEstimations, also stepping from 0 to 1
     * at most once.
     */
    private int                                 channelIndex                = 0;
    private static final String TAG = "TradeWS";
    private int                                 retryCount                  = 0;
    /**
     * Provider id sent instead of the configured one when settings ask for the default provider;
     * getChannels then looks for a provider named exactly DEFAULT.
     */
    private static final String DEFAULT_ID = "DEFAULT";

    /**
     * Builds the service signed with DeviceKeys that serves the config, pricing, pin and tradein
     * quote calls; the BMP journey calls build their own API-key service on each call instead.
     */
    public TradeWS(Context context) {
        this.context = context;
        settings = new DiagnosticsSettingsAdapter(context);
        this.tagCode = settings.getTagCode();
        String baseUrl = settings.getDiagnosticsUrl() + "/api/v5/tradein/";
        this.service = ServiceGenerator.createService(TradeService.class, ServiceConfig.Create(context).hmac(new DeviceKeys(context)).timeout(NETWORK_CALL_TIMEOUT).endPoint(baseUrl));
    }

    /**
     * Every path starts with a slash, so Retrofit resolves it from the host of the base URL rather
     * than appending it to the base URL's path, and the /api/v5/tradein/ suffix is not doubled.
     */
    public interface TradeService {
        @GET("/api/v5/tradein/device/{tag_code}/config")
        @Headers("content-type:application/json")
        Call<TradeInConfigDTO> getConfig(@Path("tag_code") String tagCode);

        @GET(value = "/api/v5/tradein/device/{tag_code}/pricing")
        Call<TradeInfo> getPricing(
                @Path("tag_code") String tagCode,
                @Query("provider") String provider,
                @Query("channel") String channel);

        @GET("/api/v5/tradein/device/{tag_code}/pin/{pin}")
        @Headers("content-type:application/json")
        Call<PinDto> getPin2(
                @Path("tag_code") String tagCode,
                @Path("pin") String pin,
                @Query("provider") String provider,
                @Query("channel") String channel);

        /**
         * Posts the completed questionnaire for one test session and returns the quote; provider
         * and channel go in the query string.
         */
        @POST("/api/v5/tradein/device/{tag_code}/results/{test_result_session_id}/quote")
        Call<TradeInfo> postQuote(
                @Path("tag_code") String tagCode,
                @Path("test_result_session_id") long sessionId,
                @Query("provider") String provider,
                @Query("channel") String channel,
                @Body CompletedQuestionnaire commonResponse);

        /**
         * Endpoints used by the BMP flow
         */
        @POST("/api/asset/journey/{journey_id}/quote")
        Call<TradeInfoResponse> postJourneyQuote(
                @Path("journey_id") String journeyId,
                @Body QuestionChannel questionChannel);

        /**
         * Takes a raw JsonObject body; getEstimation sends an object whose only property is
         * channel.
         */
        @POST("/api/asset/journey/{journey_id}/estimate")
        Call<TradeEligibilityResponse> postEstimate(
                @Path("journey_id") String journeyId,
                @Body JsonObject questionChannel);
    }

    /**
     * Turns the TradeManager's stored questions into question-id and answer-value pairs, keeping
     * stored order and skipping null questions and questions with no selected answer. The list is
     * empty when nothing is answered, which uploadBMPAnswers treats as nothing to upload.
     */
    @NonNull
    private static List<BmpConditionAssessment> getBmpConditionAssessments(TradeManager tradeManager) {
        List<BmpConditionAssessment> questionAnswerList = new ArrayList<>();
        List<Question> questions = tradeManager.getStoredQuestions();
        for (Question q : questions) {
            if (q != null && q.getSelectedAnswer() != null) {
                BmpConditionAssessment ca = new BmpConditionAssessment();
                ca.setQuestion(q.getQuestionId());
                ca.setAnswer(q.getSelectedAnswer().getAnswerValue());
                questionAnswerList.add(ca);
            }
        }
        return questionAnswerList;
    }

    /**
     * Parses the provider JSON from settings on every call and returns the channel list of the
     * first provider whose name equals id. Returns null when no provider matches or the parse
     * gives null; the list order decides which channel is position 0.
     */
    private List<ChannelDto> getChannels(String id) {
        List<ChannelDto> channelDto = null;
        ProviderList providers = new Gson().fromJson(settings.getTradeProviders(), ProviderList.class);
        if (providers != null) {
            for (ProviderDto provider : providers.getData()) {
                if (provider.getName().equals(id)) {
                    channelDto = provider.getChannels();
                    break;
                }
            }
        }
        return channelDto;
    }

    /**
     * Quote request against the signed tradein endpoint, where id is the provider and name is the
     * channel name sent as the query parameter; each answer is tagged with the current index as
     * its flow position before TradeManager is notified.
     */
    private void getQuote(String id, String name, ChannelDto channel, CompletedQuestionnaire questionnaire) {
        long testSessionId = DiagnosticsSession.get(context).getTestSessionManager().getTestSessionId();
        service.postQuote(tagCode, testSessionId, id, name, questionnaire)
                .enqueue(new Callback<TradeInfo>() {
                    @Override public void onResponse(@NotNull Call<TradeInfo>call, @NotNull Response<TradeInfo>response) {
                        if (response.isSuccessful()) {
                            TradeInfo data = response.body();
                            if (data != null) {
                                data.setFlowPosition(index);
                                data.setFlowType(channel.getType());
                                TradeManager.get(context).notifyQuoteReceived(data);
                                // Only the first success advances: for channels [A, B, C] a
                                // success on A sets index to 1 and requests B, and B's success,
                                // seen with index 1, ends the chain, so this chain never asks for
                                // C.
                                if (index == 0) {
                                    index++;
                                    List<ChannelDto> channels = getChannels(id);
                                    assert channels != null;
                                    if (channels.size() > index) {
                                        ChannelDto nextChannel = channels.get(index);
                                        getQuote(id, nextChannel.getName(), nextChannel, questionnaire);
                                    }
                                }
                            }

                        } else {
                            // An error status reports failure with no throwable, which sets it
                            // apart from the transport errors passed on in onFailure.
                            Log.e(TAG, "/quote response code: " + response.code());
                            TradeManager.get(context).notifyQuoteFailed(null);
                        }
                    }
                    @Override public void onFailure(@NotNull Call<TradeInfo>call, @NotNull Throwable t) {
                        TradeManager.get(context).notifyQuoteFailed(t);
                    }
                });
    }

    /**
     * Builds a fresh API-key service on each call instead of using the signed one, and posts the
     * channel to the estimate endpoint of the journey id kept in TradeTestPrefs. The Call is
     * returned unexecuted; getEstimations enqueues it.
     */
    public Call<TradeEligibilityResponse> getEstimation(String channel) {
        String apiKEY = context.getResources().getString(R.string.api_key);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("channel", channel);
        TradeService service = ServiceGenerator.createService(context, TradeService.class, apiKEY);
        String journeyId = new TradeTestPrefs(context).getJourneyId();
        return service.postEstimate(journeyId, jsonObject);
    }


    /**
     * Runs after 2000 ms on a Handler of the calling thread, which therefore needs a Looper. Sets
     * the provider id and colour on info, then asks for the estimate of the channel at
     * channelIndex, through the journey estimate endpoint when BMP is on and the tradein pricing
     * endpoint otherwise. Each success is tagged with position, type and the full channel list
     * before TradeManager is notified, and the first success repeats the whole call for channel 1
     * when one exists, another 2000 ms later.
     */
    public void getEstimations(DeviceTradeInfo info) {
        new Handler().postDelayed(() -> {
            if (settings.shouldUseDefaultProvider()) {
                info.setProviderId(DEFAULT_ID);
            } else {
                info.setProviderId(settings.getTradeProviderId());
            }
            info.setDeviceColour(settings.getSelectedDeviceColour());
            if (settings.isBMPEnabled()) {
                List<ChannelDto> channels = getChannels(info.getProviderId());
                // When no provider matches, the flow ends with a failure notice that carries no
                // throwable.
                if (channels == null) {
                    TradeManager.get(context).notifyEstimateFailed(null);
                    return;
                }
                ChannelDto channel = channels.get(channelIndex);
                Log.d(TAG, "channel size & name: " + channels.size() + " " +channel.getName());

                getEstimation(channel.getName()).enqueue(new Callback<TradeEligibilityResponse>() {
                    @Override public void onResponse(@NotNull Call<TradeEligibilityResponse>call, @NotNull Response<TradeEligibilityResponse>response) {
                        Log.d(TAG, "/estimate response code: " + response.code() );
                        if (response.isSuccessful()) {
                            TradeEligibilityResponse data = response.body();
                            assert data != null;
                            Log.d(TAG, "/estimate response successful");
                            // The BMP estimate is copied into a TradeInfo so that both branches
                            // notify TradeManager with the same type; the price is stored in its
                            // string form.
                            TradeInfo tradeInfo = new TradeInfo();
                            tradeInfo.setValue(data.price + "");
                            tradeInfo.setCurrencyCode(data.getCurrency());
                            tradeInfo.eligible = data.eligible;
                            tradeInfo.questions = data.questions;
                            // The returned questions are saved with TradeManager as well as being
                            // attached to the TradeInfo.
                            TradeManager.get(context).saveQuestions(data.questions);
                            tradeInfo.setFlowPosition(channelIndex);
                            tradeInfo.setFlowType(channels.get(channelIndex).getType());
                            tradeInfo.setChannelDto(channels);
                            TradeManager.get(context).notifyEstimateReceived(tradeInfo);
                            // With two channels, the answer for position 0 sets channelIndex to 1
                            // and, since size 2 > 1, schedules getEstimations again; the answer
                            // for position 1 finds channelIndex already 1 and stops.
                            if (channelIndex == 0) {
                                channelIndex++;
                                if (channels.size() > channelIndex) {
                                    getEstimations(info);
                                }
                            }
                        } else {
                            Log.d(TAG, "/estimate response unsuccessful");
                            TradeManager.get(context).notifyEstimateFailed(null);
                        }
                    }
                    @Override public void onFailure(@NotNull Call<TradeEligibilityResponse>call, @NotNull Throwable t) {
                        // Log error here since request failed
                        Log.e(TAG, "/estimate failure");
                        TradeManager.get(context).notifyEstimateFailed(t);
                    }
                });
            } else {
                List<ChannelDto> channels = getChannels(info.getProviderId());
                if (channels == null) {
                    TradeManager.get(context).notifyEstimateFailed(null);
                    return;
                }
                ChannelDto channel = channels.get(channelIndex);
                // Pricing for the chosen provider and channel on the signed tradein service,
                // tagged on success like the BMP branch.
                service.getPricing(tagCode, info.getProviderId(), channel.getName()).enqueue(new Callback<TradeInfo>() {
                    @Override public void onResponse(@NotNull Call<TradeInfo>call, @NotNull Response<TradeInfo>response) {
                        if (response.isSuccessful()) {
                            TradeInfo data = response.body();
                            assert data != null;
                            Log.e(TAG, "flowtype" + channels.get(channelIndex).getType());
                            data.setFlowPosition(channelIndex);
                            data.setFlowType(channels.get(channelIndex).getType());
                            data.setChannelDto(channels);
                            TradeManager.get(context).notifyEstimateReceived(data);
                            if (channelIndex == 0) {
                                channelIndex++;
                                if (channels.size() > channelIndex) {
                                    getEstimations(info);
                                }
                            }
                        } else {
                            Log.e(TAG, "/pricing response code: " + response.code());
                            TradeManager.get(context).notifyEstimateFailed(null);
                        }
                    }
                    @Override public void onFailure(@NotNull Call<TradeInfo>call, @NotNull Throwable t) {
                        TradeManager.get(context).notifyEstimateFailed(t);
                    }
                });
                info.setDeviceColour(settings.getSelectedDeviceColour());
            }
        }, 2000);

    }

    /**
     * Returns an unexecuted pin lookup Call for the configured provider's first channel; it does
     * not check the default-provider setting, and the caller supplies the tag code.
     */
    public Call<PinDto> getPin(String tag, String pin) {
        String provider = settings.getTradeProviderId();
        List<ChannelDto> channelDto = getChannels(provider);
        return service.getPin2(tag, pin, provider, channelDto.get(0).getName());
    }

    /**
     * Requests the quote for the channel at index, choosing the provider as getEstimations does.
     * With BMP on it posts the channel name to the journey quote endpoint for the journey id held
     * in settings and builds a TradeInfo from the answer. Otherwise it posts questionnaire to the
     * tradein quote endpoint for the current test session. When getChannels finds no provider,
     * nothing is sent and no listener is notified.
     */
    public void getQuotes(CompletedQuestionnaire questionnaire) {
        String provider;
        if (settings.shouldUseDefaultProvider()) {
            provider = DEFAULT_ID;
        } else {
            provider = settings.getTradeProviderId();
        }
        if (settings.isBMPEnabled()) {
            List<ChannelDto> channels = getChannels(provider);
            if (channels != null) {
                ChannelDto channel = channels.get(index);
                QuestionChannel chn= new QuestionChannel();
                chn.setChannel(channel.getName());

                getQuote(settings.getJourneyId(), chn)
                        .enqueue(new Callback<TradeInfoResponse>() {
                            @Override public void onResponse(@NotNull Call<TradeInfoResponse> call,@NotNull Response<TradeInfoResponse> response) {
                                if (response.isSuccessful()) {
                                    TradeInfoResponse data = response.body();
                                    // Only an eligible answer carries price, currency, forward
                                    // URL, trade id and expiry into the quote, and only it can
                                    // advance the flow to the next channel.
                                    if (data != null && data.eligible) {
                                        TradeInfo quoteInfo = new TradeInfo();
                                        quoteInfo.setCurrencyCode(data.getCurrency());
                                        quoteInfo.setValue(data.getPrice() + "");
                                        quoteInfo.setFlowPosition(index);
                                        quoteInfo.setFlowType(channel.getType());
                                        // eligible is kept as a string, so true becomes "true".
                                        quoteInfo.eligible = "" + data.isEligible();
                                        quoteInfo.setForwardUrl(data.getForwardUrl());
                                        quoteInfo.quoteId = data.getTradeId();

                                        String incomingDateString = data.getExpiry();
                                        // 'Z' is quoted, so it is matched as a literal letter and
                                        // the time is read as UTC. If
                                        // parsing fails, the expiry stays unset and the quote is
                                        // still delivered.
                                        DateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        incomingFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date date = null;
                                        try {
                                            date = incomingFormat.parse(incomingDateString);
                                            quoteInfo.setExpiryDate(date);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        TradeManager.get(context).notifyQuoteReceived(quoteInfo);
                                        if (index == 0) {
                                            index++;
                                            if (channels.size() > index) {
                                                getQuotes(questionnaire);
                                            }
                                        }

                                    } else {
                                        // An ineligible answer is still delivered as a quote
                                        // holding only its position, its type and the eligible
                                        // flag, and the flow does not move on to the next channel.
                                        TradeInfo quoteInfo = new TradeInfo();
                                        quoteInfo.setFlowPosition(index);
                                        quoteInfo.setFlowType(channel.getType());
                                        assert data != null;
                                        quoteInfo.eligible = "" + data.isEligible();
                                        TradeManager.get(context).notifyQuoteReceived(quoteInfo);
                                    }
                                } else {
                                    // An error status logs the code and reports a failure with no
                                    // throwable.
                                    Log.e(TAG, "/quote response code: " + response.code());
                                    ResponseBody body = response.errorBody();
                                    assert body != null;
                                    Log.e(TAG, body.toString());

                                    TradeManager.get(context).notifyQuoteFailed(null);
                                }
                            }
                            @Override public void onFailure(@NotNull Call<TradeInfoResponse>call, @NotNull Throwable t) {
                                Log.e(TAG, "/quote failure: "  + t.getMessage());
                                TradeManager.get(context).notifyQuoteFailed(t);
                            }
                        });
            }
        } else {
            // Non-BMP path: the signed service posts the questionnaire, which is null when the
            // flow is started from uploadBMPAnswers.
            List<ChannelDto> channels1 = getChannels(provider);
            if (channels1 != null) {
                ChannelDto channel = channels1.get(index);
                long testSessionId = DiagnosticsSession.get(context).getTestSessionManager().getTestSessionId();
                service.postQuote(tagCode, testSessionId, provider, channel.getName(), questionnaire)
                        .enqueue(new Callback<TradeInfo>() {
                            @Override public void onResponse(@NotNull Call<TradeInfo>call, @NotNull Response<TradeInfo>response) {
                                if (response.isSuccessful()) {
                                    TradeInfo data = response.body();
                                    if (data != null) {
                                        // Flow position here comes from the channel's own position
                                        // field, not from index as in the other branches.
                                        data.setFlowPosition(channel.getPosition());
                                        data.setFlowType(channel.getType());
                                        TradeManager.get(context).notifyQuoteReceived(data);
                                        if (index == 0) {
                                            index++;
                                            // The channel list is read again from settings before
                                            // checking whether a second channel exists.
                                            List<ChannelDto> channels = getChannels(provider);
                                            assert channels != null;
                                            if (channels.size() > index) {
                                                getQuotes(questionnaire);
                                            }
                                        }
                                    }
                                } else {
                                    Log.e(TAG, "/quote response code: " + response.code());
                                    ResponseBody body = response.errorBody();
                                    assert body != null;
                                    Log.e(TAG, body.toString());

                                    TradeManager.get(context).notifyQuoteFailed(null);
                                }
                            }
                            @Override public void onFailure(@NotNull Call<TradeInfo>call, @NotNull Throwable t) {
                                TradeManager.get(context).notifyQuoteFailed(t);
                            }
                        });
            }
        }
    }

    /**
     * Returns the unexecuted config Call for this instance's tag code.
     */
    public Call<TradeInConfigDTO> getTests() {
        return service.getConfig(tagCode);
    }

    /**
     * Returns an unexecuted quote Call for the configured provider and the current test session;
     * the caller chooses tag and channel and must enqueue or execute it.
     */
    @VisibleForTesting
    public Call<TradeInfo> post(String tag, String channel, CompletedQuestionnaire questionnaire) {
        ITestSessionManager testSessionManager = DiagnosticsSession.get(context).getTestSessionManager();
        String provider = settings.getTradeProviderId();
        long testSessionId = testSessionManager.getTestSessionId();
        return service.postQuote(tag, testSessionId, provider, channel, questionnaire);

    }

    /**
     * Returns the unexecuted pricing GET Call for the configured provider, with the caller's tag
     * and channel; nothing is posted.
     */
    public Call<TradeInfo> postEstimations(String tag, String channel) {
        String provider = settings.getTradeProviderId();
        return service.getPricing(tag, provider, channel);
    }


    /**
     * Uploads the stored question answers as a BMP test result, then starts getQuotes(null).
     * Success and error statuses both start quoting after 1000 ms; only a transport failure stops
     * the flow, with a quote failure. With no answered questions nothing is uploaded and quoting
     * starts at once.
     */
    public void uploadBMPAnswers() {
        // This local SettingsAdapter hides the field and supplies only the asset id; the journey
        // id comes from Hub's settings.
        SettingsAdapter settings = new SettingsAdapter(context);
        // Create the results object place holder
        BmpTestResultDto bmpTestResultDto = new BmpTestResultDto();
        bmpTestResultDto.setBlanccoAssetId(settings.getBlanccoAssetId());
        bmpTestResultDto.setJourneyId(Hub.getSettings(context).getJourneyId());
        // The test result list is sent empty; the answers travel only in the report details.
        bmpTestResultDto.setTestResultList(new ArrayList<>());
        ReportDetailsDto reportDetailsDto = new ReportDetailsDto();

        TradeManager tradeManager = TradeManager.get(context);
        List<BmpConditionAssessment> questionAnswerList = getBmpConditionAssessments(tradeManager);

        // If no questionAnswers then exit
        if (questionAnswerList.isEmpty()) {
            getQuotes(null);
            return;
        }

        reportDetailsDto.setQuestions(questionAnswerList);
        bmpTestResultDto.setReportDetailsDto(reportDetailsDto);

        TestResultUploadWS testResultUploadWS = new TestResultUploadWS(context);
        Call<ResponseBody> wsCall = testResultUploadWS.uploadBmpTestResults(true, bmpTestResultDto);
        wsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "doBmpUploadResults() onResponse() success");
                    // The delay uses a Handler on the callback's thread; Retrofit on Android
                    // delivers enqueue callbacks on the main thread, which has a Looper.
                    new Handler().postDelayed(() -> TradeWS.this.getQuotes(null), 1000);
                } else {
                    Log.d(TAG, "doBmpUploadResults() onResponse() failed");
                    new Handler().postDelayed(() -> TradeWS.this.getQuotes(null), 1000);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e(TAG, "doBmpUploadResults() onFailure() message: " + t.getMessage());
                TradeManager.get(context).notifyQuoteFailed(t);
            }
        });
    }


    /**
     * Builds a fresh API-key service on each call and returns the unexecuted journey quote Call;
     * getQuotes enqueues it.
     */
    public Call<TradeInfoResponse> getQuote(String journeyId, QuestionChannel channel) {
        String apiKEY = context.getResources().getString(R.string.api_key);
        TradeService service = ServiceGenerator.createService(context, TradeService.class, apiKEY);
        return service.postJourneyQuote(journeyId, channel);

    }
}
