/*
 * Shows a screen where the user types a customer email address and sends it to a web service, then
 * reuses the same views as a result screen. onCreateView inflates the layout into rootView and
 * then calls initViews, which needs that view to find its children. A text watcher keeps the send
 * button enabled only while the field holds at least minEmailLength characters. The one button has
 * two roles: while the input layout is visible it submits, and once a successful response hides
 * that layout and relabels the button, it navigates back.
 */
package jaltaria.tradein2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.KeyboardUtils;
import com.fenvilix.healthchecker.webservices.VerifyCustomerWS;
import jaltaria.evaluation.DialogHelper;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment used to provide the user with an entry field for a customer
 * email address.
 */
@SuppressLint("LogNotTimber")
public class EmailRecommendationsFragment extends PlayerBaseFragment implements IPlayFragment
{
	/**
	 * Holds the inflated layout; every findViewById in initViews reads from it, so it is null
	 * until onCreateView runs.
	 */
	public View rootView;

	public TextView titleTextView;
	public TextView descriptionTextView;
	public EditText emailEditText;
	public TextInputLayout emailInputLayout;
	public Button sendEmailButton;

	public final String screenTag = "emailFragment";
	public final int minEmailLength = 8;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_device_recommendations_send_email, container, false);
		initViews();

		return rootView;
	}

	@Override
	public void selected() {
		super.selected();
	}

	@SuppressLint("ClickableViewAccessibility")
	public final void initViews()
	{
		titleTextView = rootView.findViewById(R.id.textView2);
		emailInputLayout = rootView.findViewById(R.id.emailTextInputLayout);
		titleTextView.setText(getResources().getString(R.string.trade_in__enter_entel_email));
		descriptionTextView = rootView.findViewById(R.id.emailRecommendationsDescTextView);
		descriptionTextView.setText(getResources().getString(R.string.common__welcome));
		emailEditText = rootView.findViewById(R.id.emailEditText);
		sendEmailButton = rootView.findViewById(R.id.recommendation_send_email_button);
		// Starts disabled because the field is empty at first; afterTextChanged turns it on once
		// enough characters are typed.
		sendEmailButton.setEnabled(false);
		FirebaseColor.detectButton(sendEmailButton);

		// Tapping anywhere on the root layout hides the soft keyboard, and returning true consumes
		// the touch.
		rootView.findViewById(R.id.root_layout).setOnTouchListener((v, m) ->
		{
			KeyboardUtils.hideKeyboard(rootView, context);
			return true;
		});

		emailEditText.addTextChangedListener(new TextWatcher()
        {
            // Unused required method
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}
			// Unused required method
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}
			/**
			 * dynamic value changing for Send button depending on Email field value
			 */
			@Override
			public void afterTextChanged(Editable editable)
			{
				// Checked on every edit, so deleting characters below the minimum disables the
				// button again.
				if (editable.toString().length() >= minEmailLength) {
					sendEmailButton.setEnabled(true);
				}
				else {
					sendEmailButton.setEnabled(false);
				}
				// Rerun after each enabled change, as after the initial setEnabled(false), so the
				// button's styling follows its current state.
				FirebaseColor.detectButton(sendEmailButton);
			}
		});

		sendEmailButton.setOnClickListener(view ->
		{
			// If the Send Email button was clicked
			if (emailInputLayout.getVisibility() == View.VISIBLE) {
				submitEmail();
			}
			// If the "Back" button was clicked
			else if (sendEmailButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.common__back)))
			{
				// Reached only once a successful send has hidden the input layout and set this
				// label on the button.
				getPlayer().nav().backStack(false).goBack();
			}
		});
	}

	/**
	 * Sends Email address for user
	 */
	public final void submitEmail()
	{
		// The indicator shown here is removed first thing in both onResponse and onFailure, so
		// either outcome of the call clears it.
		ProgressBar.add(requireActivity());

		VerifyCustomerWS verifyCustomerWS = new VerifyCustomerWS(context);

		retrofit2.Call<Void> call = verifyCustomerWS.sendEmailAddress(emailEditText.getText().toString().trim());

		Callback<Void> callback = new Callback<Void>()
		{
			@Override
			public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response)
			{
				// Removed before the isAdded check, so the indicator goes away even when the
				// screen is no longer attached.
				ProgressBar.remove();
				// A screen gone while the request ran (the phone turned, say) has nothing to update.
				if (!isAdded()) return;

				// On success the screen becomes a result message: the title and description
				// change, the input is hidden, and the button becomes Back, which moves the click
				// listener to its navigation branch.
				if (response.isSuccessful())
				{
					descriptionTextView.setText(getResources().getString(R.string.common__we_are_sorry));
					titleTextView.setText(R.string.trade_in__non_entel_subtitle);
					emailInputLayout.setVisibility(View.GONE);
					sendEmailButton.setText(getResources().getString(R.string.common__back));
				}
				else
				{
					DialogHelper.showAlert(getActivity(),
							EmailRecommendationsFragment.this.context.getString(R.string.common__error),
							ErrorUtils.getFailureMessage(context, response));
				}
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t)
			{
				ProgressBar.remove();

				// onFailure covers requests that got no HTTP response, such as a network error, so
				// the message is built from the throwable.
				DialogHelper.showAlert(getActivity(), context.getString(R.string.common__error),
						ErrorUtils.getErrorMessage(context, t));
			}
		};

		// Retrofit runs the request asynchronously and on Android delivers the callback on the
		// main thread, so the views can be changed there directly.
		call.enqueue(callback);
	}
}
