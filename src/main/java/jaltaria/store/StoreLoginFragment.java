/*
 * Collects a store PIN and checks it against the trade web service. setupPinFields, run from
 * onCreateView, disables the login button until the field changes and builds the invalid-PIN
 * dialog once. On each click it sends the adapter's tag code and the typed PIN through TradeWS.
 * The call is enqueued, and PinCallback takes the reply: it either starts the trade-in play or
 * shows that same dialog. The two static accessors give the callback the fragment's context.
 */
package jaltaria.store;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.PinDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import retrofit2.Call;

public class StoreLoginFragment extends PlayerBaseFragment
{
    public static final String TAG = "StoreLoginFragment";

    public View rootView;

    /**
     * Assigned in setupPinFields, so it is null until onCreateView has run; selected() reads it.
     */
    public EditText pinField;

    // Exposes the fragment's context to PinCallback
    public static Context getRunContext(StoreLoginFragment fragment)
    {
        return fragment.context;
    }

    // Exposes the fragment's context to PinCallback
    public static Context getPlayContext(StoreLoginFragment fragment)
    {
        return fragment.context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.store_login_fragment, container, false);

        setupPinFields();

        return rootView;
    }

    @Override
    public void selected()
    {
        super.selected();

        // Focusability is changed only when the field already has focus.
        if (pinField.hasFocus())
        {
            pinField.setFocusable(true);
        }
    }

    public final void setupPinFields()
    {
        AppCompatButton loginButton = rootView.findViewById(R.id.loginButton);

        // The button starts disabled, so nothing can be submitted before the text watcher runs.
        loginButton.setEnabled(false);

        pinField = rootView.findViewById(R.id.pin);

        pinField.setInputType(InputType.TYPE_CLASS_TEXT);

        pinField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Once the button is enabled here, nothing in this watcher disables it again, even
                // if the field is later cleared.
                if (!s.equals("Enter PIN"))
                {
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // The dialog is built once per view setup and passed to every PinCallback, so repeated
        // rejected PINs show the same dialog. Its OK button only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), com.fenvilix.R.style.AppCompatAlertDialogStyle).create();
        alertDialog.setTitle(context.getString(R.string.health_checker__invalid_pin_title));
        alertDialog.setMessage(context.getResources().getString(R.string.health_checker__invalid_pin_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common__ok_upper), (dialog, which) -> dialog.dismiss());

        loginButton.setOnClickListener(view -> {
            if (pinField.getText() != null)
            {
                // The PIN is sent exactly as typed; the input type set above is plain text.
                String pin = pinField.getText().toString();

                // A new adapter and web service client are created on each click. The adapter
                // supplies the tag code sent with the PIN and later stores the PIN if it is
                // accepted.
                DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
                TradeWS tws = new TradeWS(context);

                Call<PinDto> call = tws.getPin(adapter.getTagCode(), pin);
                // enqueue returns at once and the reply arrives in PinCallback. Each tap sends its
                // own request with its own callback instance.
                call.enqueue(new PinCallback(StoreLoginFragment.this, adapter, pin, alertDialog));
            }
        });
    }
}
