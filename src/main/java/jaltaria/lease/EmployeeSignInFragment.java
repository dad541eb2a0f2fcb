/*
 * A player fragment where an employee ID in email form is entered and registered during the lease
 * flow. A text watcher checks each edit against an email pattern and enables the sign-in button
 * only on a match. On click, a settings flag picks one of two web calls. Each call shows a
 * progress overlay and removes it on any reply or failure. On success it stores the ID and its
 * verified flag in LeasePrefs, then replaces the player screen with the NextSteps checkpoint.
 * Errors are shown through DialogHelper.
 */
package jaltaria.lease;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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

public class EmployeeSignInFragment extends PlayerBaseFragment implements IPlayFragment {
    public Button signInButton;
    public TextInputEditText employeeIdField;
    /**
     * Holds the inflated layout, kept so bindViews can look up child views after onCreateView
     * assigns it.
     */
    public View rootView;

    public final int mode = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_lease_employee_sign_in, container, false);
        // bindViews reads rootView, so it must run after the inflate above.
        bindViews();
        return rootView;
    }

    public static final String EMAIL_PATTERN = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$";

    public final boolean matchesEmailPattern(String string) {
        // Null counts as not matching instead of throwing.
        if (string == null)
            return false;
        // String.matches needs the whole input to fit the pattern, so leading or trailing spaces
        // make it fail even though the click handler trims them.
        return string.matches(EMAIL_PATTERN);
    }

    public final void bindViews() {
        TextInputLayout til = rootView.findViewById(R.id.employee_id_text_input_layout);
        til.setHint(getResources().getString(R.string.lease__employee_id_placeholder));
        TextView signInTV = rootView.findViewById(R.id.click_here_text);
        signInTV.setPaintFlags(signInTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInTV.setOnClickListener((da) -> {
            getPlayer().nav().goPart("EMPLOYEE_NAME");
        });
        TextView employeeAltSignIn = rootView.findViewById(R.id.alternate_sign_in_text);
        employeeAltSignIn.setText(R.string.lease__employee_no_email_android);
        employeeIdField = rootView.findViewById(R.id.employee_id_field);
        employeeIdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        employeeIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs on every edit, so the button's enabled state follows the current text.
                boolean isEmailValid = matchesEmailPattern(editable.toString());
                if (!isEmailValid) {
                    // Email is invalid
                    til.setError(context.getString(R.string.lease__employee_id_blank));
                    // signInButton is read here at edit time but assigned further down in
                    // bindViews, so this relies on no text change happening before that
                    // assignment.
                    signInButton.setEnabled(false);
                } else {
                    til.setError(null);
                    signInButton.setEnabled(true);
                }

                FirebaseColor.detectButton(signInButton);
            }
        });
        signInButton = rootView.findViewById(R.id.employee_sign_in);
        signInButton.setOnClickListener((da) -> {
            // The flag is read on each click, so a settings change takes effect without rebinding.
            // True uses the registration service; false assigns by tag code.
            boolean isBMPEnabled = new SettingsAdapter(context).isBMPEnabled();
            // requireNonNull throws if the field has no text object, and the text is trimmed
            // before either call.
            if (isBMPEnabled)
                registerEmployeeId(Objects.requireNonNull(employeeIdField.getText()).toString().trim());
            else
                registerEmployeeIdByTag(Objects.requireNonNull(employeeIdField.getText()).toString().trim());
        });
    }

    public final void registerEmployeeIdByTag(String employeeIdStr) {
        // The overlay added here is removed first thing in both callbacks, so every outcome of the
        // call clears it.
        ProgressBar.add(requireActivity());
        AgentClient client = new AgentClient(context);
        // Sends the settings tag code together with the ID. Retrofit's enqueue runs the request in
        // the background and delivers the callbacks on the main thread.
        client.assignAgent(Hub.getSettings(context).getTagCode(), employeeIdStr).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                ProgressBar.remove();
                // Any 2xx status counts as success; the empty body is not read.
                if (response.isSuccessful() || response.code() == 200) {
                    //Success
                    LeasePrefs.setString(context, LeasePrefs.employeeIdKey, employeeIdStr);
                    LeasePrefs.setBoolean(context, LeasePrefs.employeeIdVerifiedKey, true);
                    // Both prefs are committed synchronously before the player moves on to the
                    // NextSteps checkpoint.
                    getPlayer().nav().replace(LeaseUpdatedFlow.create(context).getPlayForCheckPoint(LeaseFlowParent.CheckPoint.NextSteps));
                } else {
                    DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_blank));
                }
            }

            @Override
            public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                ProgressBar.remove();
                // A failed call uses the lease__employee_id_upload_error text, while a non-2xx
                // reply uses lease__employee_id_blank.
                DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_upload_error));
            }
        });
    }

    public final void registerEmployeeId(final String employeeId) {
        ProgressBar.add(requireActivity());
        EmployeeIdRegistrationBMPWS employeeBmpws = new EmployeeIdRegistrationBMPWS(context);
        Call<EmployeeidDTO> call = employeeBmpws.registerEmployee2(employeeId);
        call.enqueue(new Callback<EmployeeidDTO>() {
            @Override
            public void onResponse(@NotNull Call<EmployeeidDTO> call, @NotNull Response<EmployeeidDTO> response) {
                ProgressBar.remove();
                if (response.isSuccessful() || response.code() == 200) {
                    EmployeeidDTO dto = response.body();
                    // The verified flag is written before the branch, so a reply with isValid
                    // false stores false and overwrites an earlier true.
                    LeasePrefs.setBoolean(context, LeasePrefs.employeeIdVerifiedKey, dto.isValid);
                    if (dto.isValid) {
                        // The ID itself is stored only when the service reports it valid.
                        LeasePrefs.setString(context, LeasePrefs.employeeIdKey, employeeId);
                        getPlayer().nav().replace(LeaseUpdatedFlow.create(context).getPlayForCheckPoint(LeaseFlowParent.CheckPoint.NextSteps));
                    } else {
                        DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_blank));
                    }
                } else {
                    // A non-2xx reply shows the same message as an invalid ID.
                    DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_blank));
                }
            }

            @Override
            public void onFailure(@NotNull Call<EmployeeidDTO> call, @NotNull Throwable t) {
                ProgressBar.remove();
                DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error), context.getString(R.string.lease__employee_id_upload_error));
            }
        });
    }
}
