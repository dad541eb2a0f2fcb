/*
 * Shows the pre-sales start screen, with the device's marketing name and an initial insurance
 * price, and loads the insurance setup when selected() finds it is needed. In BMP mode it consumes
 * a feature license, which returns the questions, tests and journey id, and then fetches the BMP
 * price after a short delay. Otherwise it fetches the price by tag code and then the device tests.
 * Both paths compare the server's journey id with the stored one. On a mismatch they set the
 * journey-id-expired setting and send the user to the ineligible scene. Tests and questions are
 * stored only when none are stored yet, and setUI persists the formatted price and its expiry.
 */
package com.fenvilix.insurance.presales.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.insurance.InsuranceFlow;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.presales.webservices.ConsumeFeatureLicenseWS;
import com.fenvilix.insurance.presales.webservices.PreSalesInsurancePriceWebCall;
import com.fenvilix.insurance.presales.webservices.dto.ConsumeFeatureLicenseDTO;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityBmpDTO;
import com.fenvilix.insurance.presales.webservices.dto.InsuranceConfigurationDTO;
import com.fenvilix.insurance.presales.webservices.dto.InsurancePriceDTO;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.webservices.InsuranceTestsWebCall;

import java.io.File;
import java.util.Currency;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class PreSalesStartFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * Inflated in onCreateView before wireView runs, because wireView looks up every child through
     * it.
     */
    public View view;
    public static final String TAG = "PreSalesStartFragment";

    /**
     * Filled by setUI, which runs from the price callbacks after the view exists.
     */
    public TextView initialValue;
    /**
     * Name of the preferences file that HelperClass uses for stored tests and for the stored BMP
     * validity status.
     */
    public static final String SHAREDPREF_DEVICETESTS = "InsurancePrefsFile";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, @Nullable Bundle bundle) {
        view = inflater.inflate(R.layout.fragment_pre_sales_start, group, false);
        wireView();
        return view;
    }

    private void wireView() {
        TextView titleTxt = view.findViewById( R.id.screenTitleText);
        Button submitButton = view.findViewById(R.id.submitButton);
        initialValue = view.findViewById(R.id.initialValue);
        // The submit button always replaces the scene with NextSteps, whether or not the price has
        // loaded.
        submitButton.setOnClickListener(v -> getPlayer().nav().replace(InsuranceFlow.get(context).getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.NextSteps)));

        String marketingName = Hub.getSettings(context).getMarketingName();
        // The resource string is used as a format pattern, with the marketing name as its only
        // argument.
        titleTxt.setText( String.format(context.getString(R.string.insurance__preview_device_title_description), marketingName));
    }

    /**
     * Waits 500 ms on the main looper before requesting the price, and adds no progress bar of its
     * own. On success it removes the bar that callGetDeviceTestsBmp left showing on its
     * non-expired path, after setUI has filled the price.
     */
    public final void fetchInitialPriceBMP() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            PreSalesInsurancePriceWebCall preSalesInsurancePriceWebCall = new PreSalesInsurancePriceWebCall(context);
            Call<InsurancePriceDTO> priceDTOCall = preSalesInsurancePriceWebCall.getInitialPriceBMP();
            priceDTOCall.enqueue(new Callback<InsurancePriceDTO>() {
                @Override
                public void onResponse(@NonNull Call<InsurancePriceDTO> call, @NonNull Response<InsurancePriceDTO> response) {
                    if (!response.isSuccessful()) {
                        String errorMessage = ErrorUtils.getFailureMessage(context, response);
                        AlertUtils.failureAlertDialog(getActivity(),context.getString(R.string.common__error), errorMessage);
                        return;
                    }
                    InsurancePriceDTO insurancePriceDTO = response.body();
                    PreSalesStartFragment.this.setUI(insurancePriceDTO);
                    ProgressBar.remove();
                }
                @Override
                public void onFailure(@NonNull Call<InsurancePriceDTO> call, @NonNull Throwable t) {
                    ProgressBar.remove();
                    Log.e("insurance", "requestDeviceTests" + "  ERROR " + t.getMessage());
                    String errorMessage = ErrorUtils.getErrorMessage(context, t);
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errorMessage);
                }
            });
        },500);
    }


    /**
     * Runs the non-BMP chain in a fixed order: the price is fetched first, and only after setUI
     * succeeds does callGetDeviceTests start, with its own progress bar.
     */
    public final void fetchInitialPrice(){
        ProgressBar.add(getActivity());
        PreSalesInsurancePriceWebCall preSalesInsurancePriceWebCall = new PreSalesInsurancePriceWebCall(context);
        Call<InsurancePriceDTO> priceDTOCall = preSalesInsurancePriceWebCall.getInsurancePrice(Hub.getSettings(context).getTagCode());
        priceDTOCall.enqueue(new Callback<InsurancePriceDTO>() {
            @Override
            public void onResponse(@NotNull Call<InsurancePriceDTO> call, @NotNull Response<InsurancePriceDTO> response) {
                ProgressBar.remove();
                if (!response.isSuccessful()) {
                    String errorMessage = ErrorUtils.getFailureMessage(context, response);
                    AlertUtils.failureAlertDialog(getActivity(),context.getString(R.string.common__error), errorMessage);
                    return;
                }
                InsurancePriceDTO insurancePriceDTO = response.body();
                PreSalesStartFragment.this.setUI(insurancePriceDTO);
                callGetDeviceTests();
            }
            @Override
            public void onFailure(@NotNull Call<InsurancePriceDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                Log.e("insurance", "requestDeviceTests" + "  ERROR " + t.getMessage());
                String errorMessage = ErrorUtils.getErrorMessage(context, t);
                AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errorMessage);
            }
        });
    }

    /**
     * BMP entry point. One license response supplies the questions, the test configuration and the
     * journey id, and then the flow continues with fetchInitialPriceBMP.
     */
    public final void callGetDeviceTestsBmp() {
        ProgressBar.add(getActivity());
        ConsumeFeatureLicenseWS consumeFeatureLicenseWS = new ConsumeFeatureLicenseWS(context);
        Call<ConsumeFeatureLicenseDTO> consumeFeatureLicense = consumeFeatureLicenseWS.getConsumeFeatureLicense();
        consumeFeatureLicense.enqueue(new Callback<ConsumeFeatureLicenseDTO>(){
            @Override
            public void onResponse(@NonNull Call<ConsumeFeatureLicenseDTO> call, @NonNull Response<ConsumeFeatureLicenseDTO> response) {
                Log.d(TAG, "onResponse(): "+ response);
                if (!response.isSuccessful()) {
                    ProgressBar.remove();
                    Log.e("insurance", "requestDeviceTests" + "  ERROR " + ErrorUtils.parseError(response).toString());
                    String errorMessage = ErrorUtils.getFailureMessage(context, response);
                    AlertUtils.failureAlertDialog(getActivity(),context.getString(R.string.common__error), errorMessage);
                    return;
                }
                ConsumeFeatureLicenseDTO consumeFeatureLicense = response.body();
                // Each link in the chain is checked for null before the questions are read. They
                // are stored only when the stored list exists and is empty, so an existing set is
                // never overwritten.
                if ( (consumeFeatureLicense.getInsuranceConfiguration()!=null) && (consumeFeatureLicense.getInsuranceConfiguration().getProvider() != null)  && (consumeFeatureLicense.getInsuranceConfiguration().getProvider().getQuestions()!= null)) {
                    List<Question> questions = consumeFeatureLicense.getInsuranceConfiguration().getProvider().getQuestions();
                    InsuranceTestManager testManager  = new InsuranceTestManager(context);
                    if( (  testManager.getStoredQuestions() !=null )  && testManager.getStoredQuestions().isEmpty() ){
                        testManager.storeQuestions( questions );
                    }
                }
                // The journey counts as expired only when the stored id is non-empty and differs,
                // ignoring case, from the returned one. For example, stored "A" and returned "b"
                // takes this branch, while an empty stored id always goes to the else branch. In
                // this branch the new id is still saved, and the expired setting makes the
                // ineligible scene show its repeat button.
                if((!Hub.getSettings(context).getJourneyId().isEmpty()) && (!Hub.getSettings(context).getJourneyId().equalsIgnoreCase(consumeFeatureLicense.getJourneyId()))) {
                    ProgressBar.remove();
                    ClientSettings.setInsuranceJourneyId(context,consumeFeatureLicense.getJourneyId());
                    Hub.getSettings(context).setJourneyId(consumeFeatureLicense.getJourneyId());
                    ClientSettings.setKeyValue(context, "insurance_journey_id_expired", true );
                    getPlayer().nav().cancel();
                    new PreSalesInsuranceFlow(context).run(InsuranceFlowParent.CheckPoint.PreSalesIneligibleScene);
                }
                else{
                    // The id is saved to both ClientSettings and the hub settings, which keeps the
                    // two copies the same.
                    ClientSettings.setInsuranceJourneyId(context,consumeFeatureLicense.getJourneyId());
                    Hub.getSettings(context).setJourneyId(consumeFeatureLicense.getJourneyId());
                    HelperClass helperClass = new HelperClass();
                    // The test configuration is written only once. A later license response with
                    // different tests leaves the stored set in place.
                    if(!helperClass.hasTests(context, SHAREDPREF_DEVICETESTS)){
                        InsuranceConfigurationDTO insuranceConfigurationDTO =  consumeFeatureLicense.getInsuranceConfiguration();
                        List<TestConfigDTOBase> testList = insuranceConfigurationDTO.getTests();
                        helperClass.storeInsuranceTestsConfig(context, testList, SHAREDPREF_DEVICETESTS);
                        // Reads the flag from the first test, when the configuration has one.
                        if (!testList.isEmpty()) {
                            ClientSettings.setKeyValue(context, "is_usdk_enabled", insuranceConfigurationDTO.getTests().get(0).isUsdk());
                        }
                    }
                    // The progress bar added at the start of this method is still showing at this
                    // point, and the price request removes it.
                    fetchInitialPriceBMP();
                }

            }


            @Override
            public void onFailure(@NonNull Call<ConsumeFeatureLicenseDTO> call, @NonNull Throwable t) {
                ProgressBar.remove();
                Log.e("insurance", "requestDeviceTests" + "  ERROR " + t.getMessage());
                String errorMessage = ErrorUtils.getErrorMessage(context, t);
                AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errorMessage);
            }
        });
    }

    /**
     * Builds the displayed price and saves it. The price is turned into a string, and trailing
     * zeros are stripped only when it contains a dot, so "100" keeps its zeros. For example,
     * "12.50" becomes "12.5", and "15.0" becomes "15." and then "15".
     */
    public final void setUI(InsurancePriceDTO insurancePriceDTO) {
        String price = insurancePriceDTO.getPrice()+"";
        if(price.contains(".")) {
            // strip trailing zeros and a dangling decimal point
            price = price.replaceAll("0*$","");
            price = price.replaceAll("\\.$","");
        }
        String finalValue ;
        // "$" is used when the currency code is empty. Otherwise getSymbol() returns the symbol
        // for the code in the default locale.
        String displayCurrency = "$";
        if(!TextUtils.isEmpty(insurancePriceDTO.getCurrencyCode())){
            Currency currency = Currency.getInstance(insurancePriceDTO.getCurrencyCode());
            if(currency!=null){
                displayCurrency = currency.getSymbol();
            }
        }
        // The price type is compared ignoring case. Null or any value other than "monthly" is
        // treated as yearly. File.separator joins the parts, so a monthly price of 12.5 in USD
        // gives "$12.5/" followed by the monthly label, with the symbol depending on locale.
        if((insurancePriceDTO.getPriceType()!=null) && insurancePriceDTO.getPriceType().equalsIgnoreCase("monthly") ){
            finalValue = ( displayCurrency + price + File.separator + context.getString( R.string.insurance__price_type_monthly ) );
        }
        else{
            finalValue = ( displayCurrency + price + File.separator + context.getString( R.string.insurance__price_type_yearly ) );
        }
        // The expiry is stored as its toString() form. The display value is saved under
        // insurance_initial_value, the same text shown in initialValue.
        ClientSettings.setKeyValue(context, "insurance_expiry_date",insurancePriceDTO.getExpiry().toString());
        ClientSettings.setKeyValue(context, "insurance_initial_value", finalValue);
        initialValue.setText(finalValue);
    }

    /**
     * Non-BMP test fetch, called only after a successful price response. It saves the journey id,
     * questions and tests, and checks the journey id against the stored one in the same way as the
     * BMP path.
     */
    public final void callGetDeviceTests() {
        ProgressBar.add( getActivity() );
        InsuranceTestsWebCall testCall = new InsuranceTestsWebCall( context );
        Call<TestConfigDTO> testConfigDTOCall = testCall.requestDeviceTests( Hub.getSettings( context ).getTagCode( ) );
        testConfigDTOCall.enqueue( new Callback<TestConfigDTO>( ) {
            @Override
            public void onResponse(@NotNull Call<TestConfigDTO> call, @NotNull Response<TestConfigDTO> response) {
                ProgressBar.remove( );
                if( !response.isSuccessful()){
                    Log.e( "insurance", "requestDeviceTests" + "  ERROR " + ErrorUtils.parseError( response).toString() );
                    String errorMessage = ErrorUtils.getFailureMessage( context, response );
                    AlertUtils.failureAlertDialog( getActivity( ),context.getString(R.string.common__error), errorMessage );
                    return;
                }
                TestConfigDTO testConfigDTO = response.body();
                List<TestConfigDTOBase> testList = testConfigDTO.getTests();

                // On a mismatch the scene is replaced with the ineligible scene. No return
                // follows, so execution carries on below: the id is saved again, and tests are
                // stored if none exist.
                if((!Hub.getSettings(context).getJourneyId().isEmpty()) && (!Hub.getSettings(context).getJourneyId().equalsIgnoreCase(testConfigDTO.getJourneyId()))){
                    ClientSettings.setInsuranceJourneyId(context,testConfigDTO.getJourneyId());
                    Hub.getSettings(context).setJourneyId(testConfigDTO.getJourneyId());
                    ProgressBar.remove();
                    ClientSettings.setKeyValue(context, "insurance_journey_id_expired", true );
                    getPlayer().nav()
                            .replace(InsuranceFlow.get(context)
                                    .getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.PreSalesIneligibleScene));
                }
                ClientSettings.setInsuranceJourneyId(context,testConfigDTO.getJourneyId());
                Hub.getSettings(context).setJourneyId(testConfigDTO.getJourneyId());
                HelperClass helperClass = new HelperClass();
                // Questions and tests are stored only when no tests are stored yet. Inside that
                // branch, the questions are written only into an existing, empty stored list.
                if(!helperClass.hasTests(context, SHAREDPREF_DEVICETESTS)){
                    List<Question> questions = testConfigDTO.getQuestions();
                    InsuranceTestManager testManager  = new InsuranceTestManager(context);
                    if( (  testManager.getStoredQuestions() !=null )  && testManager.getStoredQuestions().isEmpty() ){
                        testManager.storeQuestions( questions );
                    }
                    helperClass.saveTests(context, testList, SHAREDPREF_DEVICETESTS);
                    // Read only from a non-empty test list, as on the BMP path.
                    if (!testList.isEmpty()) {
                        // is_usdk_enabled takes the value of the first test in the list.
                        ClientSettings.setKeyValue(context, "is_usdk_enabled", testList.get(0).isUsdk());
                    }
                }
            }
            @Override
            public void onFailure(@NotNull Call<TestConfigDTO> call, @NotNull Throwable t) {
                ProgressBar.remove( );
                Log.e( "insurance", "requestDeviceTests" + "  ERROR " + t.getMessage() );
                String errorMessage = ErrorUtils.getErrorMessage( context, t );
                AlertUtils.failureAlertDialog( getActivity( ),context.getString(R.string.common__error), errorMessage );
            }
        });
    }

    /**
     * Decides on each selection whether to load data or skip to the final scene. In BMP mode, data
     * is loaded only when the value has not expired and no BMP validity status is stored.
     * Otherwise, data is loaded when the value has not expired and either no test session id is
     * stored (-1) or insurance_final_value is empty. In every other case the flow state is set to
     * the final scene, navigation is cancelled and the flow is run again.
     */
    @Override
    public void selected()
    {
        super.selected( );

        // This local variable hides the initialValue field. It reads insurance_final_value, which
        // is a different key from the insurance_initial_value that setUI writes.
        String initialValue = ClientSettings.getKeyValue(context, "insurance_final_value", "");
        boolean isExpired = ClientSettings.getKeyValue(context, "insurance_value_expired", false);
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        if( settingsAdapter.isBMPEnabled() ) {
            HelperClass helperClass = new HelperClass();
            EligibilityBmpDTO insuranceStatusDto = helperClass.getStoredBmpInsuranceValidityStatus(context, SHAREDPREF_DEVICETESTS);
            if (!isExpired && insuranceStatusDto == null ) {
                if (settingsAdapter.isBMPEnabled() ) {
                    callGetDeviceTestsBmp();
                } else {
                    fetchInitialPrice();
                }
            } else {
                PreSalesInsuranceFlow.get(context).setState(InsuranceFlowParent.CheckPoint.PreSalesFinalScene);
                getPlayer().nav().cancel();
                PreSalesInsuranceFlow.get(context).run();
            }
        }else {
            if (!isExpired && (ClientSettings.getInsuranceTestSessionId(context) == -1 || initialValue.isEmpty())) {
                if (settingsAdapter.isBMPEnabled() ) {
                    callGetDeviceTestsBmp();
                } else {
                    fetchInitialPrice();
                }
            } else {
                PreSalesInsuranceFlow.get(context).setState(InsuranceFlowParent.CheckPoint.PreSalesFinalScene);
                getPlayer().nav().cancel();
                PreSalesInsuranceFlow.get(context).run();
            }
        }
    }

}
