/*
 * Signs the user into the lease flow with an employee ID. onCreateView inflates the layout and
 * then calls setUpViews, which needs rootView already set. A text watcher checks every edit
 * against the alphanumeric rule and turns the sign-in button on or off to match. On click, a
 * setting chooses one of two asynchronous services. An accepted ID is stored in LeasePrefs under
 * "employeeID" together with the "isEmployeeIDVErified" flag, and the current play is replaced by
 * the NextSteps checkpoint. A rejected ID or a network failure shows an error alert and leaves the
 * screen where it is.
 */
package jaltaria.lease;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.lease.LeaseFlowParent;
import com.fenvilix.healthchecker.lease.LeaseUpdatedFlow;
import com.fenvilix.healthchecker.lease.webservices.EmployeeIdRegistrationBMPWS;
import com.fenvilix.healthchecker.lease.webservices.dto.EmployeeidDTO;

import java.util.Objects;

import jaltaria.evaluation.DialogHelper;
import jaltaria.evaluation.LeasePrefs;
import jaltaria.leaseapi.AgentClient;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that handles the employee id sign in screen
 *
 */

public class EmployeeIdSignInFragment extends PlayerBaseFragment implements IPlayFragment {
    /**
     * Fixed at 1 and never read by the methods of this class.
     */
    public final int step = 1;
    public TextInputEditText employeeIdField;
    public Button signInButton;
    public View rootView;

    /**
     * Matches one or more ASCII letters or digits and nothing else, so "AB12" passes while "", "AB
     * 12" and "AB-12" fail.
     */
    public static final String ALPHANUMERIC_PATTERN = "^[A-Za-z0-9]+$";


    public EmployeeIdSignInFragment() {
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the parent; the player attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_lease_employee_sign_in, viewGroup, false);
        setUpViews();
        return rootView;
    }

    /**
     * setup this view components
     */
    public final void setUpViews() {
      TextInputLayout textInputLayout =   rootView.findViewById(R.id.employee_id_text_input_layout);
        textInputLayout.setHint(getResources().getString(R.string.lease__employee_name_placeholder));
        employeeIdField = rootView.findViewById(R.id.employee_id_field);
        TextView alternateSignInText = rootView.findViewById(R.id.alternate_sign_in_text);
        alternateSignInText.setText(R.string.lease__employee_has_email_android);
        TextView clickHereText = rootView.findViewById(R.id.click_here_text);
        // ORs the underline flag into the existing paint flags so the other text styling on the
        // link stays.
        clickHereText.setPaintFlags(clickHereText.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
        clickHereText.setOnClickListener((View view) -> {
            // Sends the user to the player part named "EMPLOYEE_ID" instead of submitting anything
            // here.
            getPlayer().nav().goPart("EMPLOYEE_ID");
        });
        employeeIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on the full untrimmed text after each edit, so any space or symbol shows
                // the error and disables the button.
                if (!isValidEmployeeId(s.toString())) {
                    textInputLayout.setError(context.getString(R.string.lease__employee_id_incorrect));
                    signInButton.setEnabled(false);
                } else {
                    textInputLayout.setError(null);
                    signInButton.setEnabled(true);
                }
                FirebaseColor.detectButton(signInButton);
            }
        });
        // The watcher above refers to this field; it only fires on later edits, by which time the
        // button is assigned.
        signInButton = rootView.findViewById(R.id.employee_sign_in);
        signInButton.setOnClickListener((View view) -> {
            // The setting is read on each click, so a change to it applies without rebuilding the
            // view.
            boolean isBmpEnabled = new SettingsAdapter(context).isBMPEnabled();
            if(isBmpEnabled) {
                // The entered text is trimmed before it is sent.
                submitEmployeeIdBmp(Objects.requireNonNull(employeeIdField.getText()).toString().trim());
            }else{
                submitEmployeeIdWebService(Objects.requireNonNull(employeeIdField.getText()).toString().trim());
            }
        });


    }



    /**
     * Service call to submit the employee id to BMP
     */
    public final void submitEmployeeIdBmp(String employeeId) {
        ProgressBar.add(requireActivity());
        EmployeeIdRegistrationBMPWS employeeIdRegistrationBMPWS = new EmployeeIdRegistrationBMPWS(context);
        // Builds the request only; enqueue sends it asynchronously and reports back through one of
        // the two callbacks.
        Call<EmployeeidDTO> registerEmployee = employeeIdRegistrationBMPWS.registerEmployee2(employeeId);
        registerEmployee.enqueue(new Callback<EmployeeidDTO>() {
            @Override
            public void onResponse(@NotNull Call<EmployeeidDTO> call, @NotNull Response<EmployeeidDTO> response) {
                ProgressBar.remove();
                if (response.isSuccessful() || response.code() == 200 ) {
                    // Request succeeded; the body tells whether the employee ID is valid
                    EmployeeidDTO employeeidDTO = response.body();
                    assert employeeidDTO != null;
                    // Stored before the branch, so a valid=false answer overwrites any earlier
                    // true value.
                    LeasePrefs.setBoolean(context, "isEmployeeIDVErified", employeeidDTO.isValid());
                    if(employeeidDTO.isValid())
                    {
                        LeasePrefs.setString(context, "employeeID", employeeId);
                        // Replaces the current play rather than pushing onto it, which ends the
                        // sign-in screen.
                        getPlayer().nav().replace(LeaseUpdatedFlow.create(context).getPlayForCheckPoint(LeaseFlowParent.CheckPoint.NextSteps));
                    }else{
                        // A successful request can still reject the ID; the same message is used
                        // as for an HTTP error.
                        DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_incorrect));
                    }

                } else {
                    // Invalid employee ID
                    DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_incorrect));

                }
            }

            @Override
            public void onFailure(@NotNull Call<EmployeeidDTO> call, @NotNull Throwable t) {
                // Network or other error
                ProgressBar.remove();
                // Failures are shown with the upload-error text, which keeps them apart from
                // rejected IDs.
                DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_upload_error));
            }
        });

    }

    /**
     * Service call to validate the employee id
     */

    public final void submitEmployeeIdWebService(String employeeId) {
        ProgressBar.add(requireActivity());
        // The tag code from hub settings is sent with the employee ID, so the agent is assigned
        // under this device's tag.
        final String tag = Hub.getSettings(context).getTagCode();
        // Create an instance of the AgentClient
        AgentClient mAgentClient = new AgentClient(context);


        // The response has no body, so only the HTTP status decides the outcome.
        Call<Void> assignAgent = mAgentClient.assignAgent(tag, employeeId);
        assignAgent.enqueue(new Callback<Void>() {

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                // Handle network or conversion error here
                ProgressBar.remove();
                DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_upload_error));

            }

            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {

                ProgressBar.remove();
                if (response.isSuccessful() || response.code() == 200) {
                    // Successfully assigned agent, proceed here

                    LeasePrefs.setString(context, "employeeID", employeeId);
                    // The ID is marked verified from the status alone, while the other path checks
                    // the body's isValid.
                    LeasePrefs.setBoolean(context, "isEmployeeIDVErified", true);
                    getPlayer().nav().replace(LeaseUpdatedFlow.create(context).getPlayForCheckPoint(LeaseFlowParent.CheckPoint.NextSteps));


                } else {

                    DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_incorrect));

                }
            }
        });
    }

    /**
     * Validate the employee id
     */
    public final boolean isValidEmployeeId(String employeeId) {
        // A null value counts as invalid rather than throwing from matches.
        if (employeeId == null) {
            return false;
        }

        return employeeId.matches(ALPHANUMERIC_PATTERN);
    }
}
