/*
 * Runs the status screen of a Bluetooth test. On creation it reads a DataProvider from the
 * arguments and fills in the title, instruction text and optional Lottie animation. It then calls
 * the listener's StatusShowResult, and a Result that arrives through showResult is drawn on the UI
 * thread as a pass or fail icon with status text. Tapping Next runs performBluetoothCheck, which
 * reads saved setting-change flags and may ask the user to turn Bluetooth and then location off in
 * system settings. onResume repeats the check after such a trip, and once neither flag leads to a
 * dialog, the stored Result goes to the listener through StatusDone.
 */
package com.pelritix.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.StatusInfoProvider;
import com.pelritix.util.AppUtils;

public class FragmentBluetoothStatusScreen extends ParentFragment implements View.OnClickListener 
{
	public LottieAnimationView animationView;
	public TextView textView_sdk_test_title,textView_sdk_test_instruction,textView_sdk_test_result;
	public ImageView imageView_sdk_test_result;
	public Button button_sdk_next;
	public Context mContext;
	public static final String TAG = "FragmentWifiStatus";
	public int mTestId;
	/**
	 * Set in onPause so onResume can tell a real return to the screen apart from the first resume
	 * after creation.
	 */
	public boolean isPause;
	public final int BLUETOOTH_REQUEST_CODE = 1001;
	/**
	 * Set just before a settings screen is launched from a dialog and cleared on Skip, so onResume
	 * re-runs performBluetoothCheck only after a trip to settings.
	 */
	public boolean isUserNavigateToSetting=false;
	public int GPS_REQUEST_CODE=101;
	/**
	 * Stays null until showResult's runnable runs, so a Next tap before then passes null to
	 * StatusDone.
	 */
	public Result result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,Bundle savedInstanceState)
	{ 
		View mView  = inflator.inflate(R.layout.sdk__status_fragment_set_one, container,false);
		
		try
		{
			Bundle extras = getArguments();
			if(extras!= null)
			{
				// mDataProvider is only assigned here; without the "extra_input_action" parcel,
				// setupUI's calls on it throw and the screen stays unfilled.
				mDataProvider = (DataProvider) extras.getParcelable("extra_input_action");
			}
			
			this.animationView = (LottieAnimationView) mView.findViewById(R.id.animationView);
			this.imageView_sdk_test_result = (ImageView)mView.findViewById(R.id.imageView_sdk_test_result);
			this.textView_sdk_test_title = (TextView)mView.findViewById(R.id.textView_sdk_test_title);
			this.textView_sdk_test_instruction = (TextView)mView.findViewById(R.id.textView_sdk_test_instruction);
			this.textView_sdk_test_result = (TextView)mView.findViewById(R.id.textView_sdk_test_result);
			this.button_sdk_next = (Button)mView.findViewById(R.id.button_sdk_next);
			this.mContext = getActivity();

			this.button_sdk_next.setOnClickListener(this);
			
		}
		catch(Exception exception)
		{
			// Any failure while inflating or binding views goes to the listener, but the inflated
			// view is still returned.
			if(mListener != null)
			{
				mListener.fragmentError(exception);
			}
		}
				
		return mView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try
		{
			setupUI();
			// Called only after setupUI, so the layout holds the provider's text before any result
			// is requested.
			if(mListener != null)
			{
				mListener.StatusShowResult();
			}
		}
		catch(Exception exception)
		{
			if(mListener != null)
			{
				mListener.fragmentError(exception);
			}
		}
	}
	
	private void setupUI()
	{
		try
		{
			JsonUtil jsonUtil = new JsonUtil();
			this.mTestId = mDataProvider.getTestID(); 
			
			if(mDataProvider.isLottieImage())
			{
				animationView.setAnimation(mDataProvider.getDrawableID());
				// Loops the animation for as long as the screen is shown.
				animationView.setRepeatCount(LottieDrawable.INFINITE);
			}
			else
			{
				animationView.setVisibility(View.GONE);
			}
	
			textView_sdk_test_title.setText(mDataProvider.getTitle());
			this.button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_selected);
			this.button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_generic_white));
			jsonUtil.setButtonShape(getContext(),this.button_sdk_next);
			// Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
			{
				textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(),Html.FROM_HTML_MODE_LEGACY));
			} 
			else 
			{
				textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
			}
	
			this.textView_sdk_test_title.setTag("titletext");	
			updateColorConfig();
		}
		catch(Exception exception)
		{
			Log.e("ERROR", "INCATCH");
			
		}
		
	}
	
	@Override
	public void showResult(final Result object) 
	{
		try
		{
			if (getActivity() != null) 
			{
				// The result may be delivered from a background thread, so storing and drawing it
				// is posted to the UI thread; if the fragment is detached, the result is dropped.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						result = object;
						loadStatusScreen(result);
					}
				});
			}
		}
		catch(final Exception exception)
		{
			if(mListener != null)
			{
				mListener.fragmentError(exception);
			}
		}
		
	}
	
	private void clickNext()
	{		
		if(mListener != null)
		{
			mListener.StatusDone(result);
		}		
	}
	
	private void loadStatusScreen(Result object) 
	{
		// A test result of 1 shows the pass icon and 0 shows the fail icon; any other value leaves
		// both result views as the layout set them.
		switch (object.getTestResult()) 
		{
			case 1:
			{
				imageView_sdk_test_result.setVisibility(View.VISIBLE);
				textView_sdk_test_result.setVisibility(View.VISIBLE);
	
				imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_pass_icon);
				textView_sdk_test_result.setText(R.string.sdk__generic_looks_good);
				break;
			}
	
			case 0:
			{
				imageView_sdk_test_result.setVisibility(View.VISIBLE);
				textView_sdk_test_result.setVisibility(View.VISIBLE);
	
				imageView_sdk_test_result.setImageResource(R.drawable.sdk_test_fail_icon);
				textView_sdk_test_result.setText(R.string.sdk__generic_fail);
				break;
	
			}
		}
		
		try
		{
			StatusInfoProvider provider = new StatusInfoProvider(mContext);
			// An empty primary status text keeps the instruction set by setupUI; otherwise it
			// replaces it, using the same HTML parsing split by API level.
			if(!provider.getStatusPrimaryInfo(object).equals(""))
			{
				textView_sdk_test_instruction.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
				{
					textView_sdk_test_instruction.setText(Html.fromHtml(provider.getStatusPrimaryInfo(object),Html.FROM_HTML_MODE_LEGACY));
				} 
				else 
				{
					textView_sdk_test_instruction.setText(Html.fromHtml(provider.getStatusPrimaryInfo(object)));
				}
			}
		}
		catch(Exception effect)
		{
			effect.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPause) 
		{
			isPause = false;
			// Example: tapping Settings in a dialog sets the flag, the settings activity covers
			// this one (onPause sets isPause), and on return the check runs again with the user's
			// new setting.
			if(isUserNavigateToSetting)
			{
				isUserNavigateToSetting = false;
				performBluetoothCheck();
			}
		}
	}
    
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
    public void onDestroy() 
	{
        super.onDestroy();
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.button_sdk_next) 
		{
			performBluetoothCheck();
		}
		
	}
	
	
	// Asks the user to turn off Bluetooth, then location, if those settings were changed; otherwise finishes.
	public final void performBluetoothCheck()
	{
		// The Bluetooth flag is checked first; the location flag is only looked at when the
		// Bluetooth one is not set, and with neither set the result is handed on.
		boolean hasMentionText = didUserChangedTheSetting("BLUETOOTH_SETTING");
		if(hasMentionText)
		{
			processWifiCheck();	
		}
		else
		{
			hasMentionText = didUserChangedTheSetting("LOCATION_SETTING");
			if(hasMentionText)
			{
				processLocationCheck();
			}
			else
			{
				clickNext();	
			}
		}
	}
	
	public final void processWifiCheck()
	{
		BluetoothAdapter bluetoothAdapter = null;
		// The Bluetooth flag is saved as false before the adapter is read, so it is already marked
		// handled when performBluetoothCheck is called again.
		saveSettingChangeAction("BLUETOOTH_SETTING", false);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // If Bluetooth is already off, there is nothing to ask and the chain moves straight on.
        if (bluetoothAdapter.isEnabled()) 
        {
        	showBluetoothTurnOffDialog();
        } else {
        	performBluetoothCheck();
        }
	}
	
	private void processLocationCheck()
	{
		// The location flag is cleared first, as in processWifiCheck, before the location service
		// state is checked.
		saveSettingChangeAction("LOCATION_SETTING", false);
		
		LocationManager mLocationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        AppUtils app = new AppUtils(getActivity());
        boolean isGpsProviderEnabled = app.isLocationServiceEnabled(mLocationManager);
        
        if (isGpsProviderEnabled) 
        {
        	showLocationTurnOFFDialog();
        } 
        else 
        {
        	performBluetoothCheck();
        }
	}
	
	public final void showBluetoothTurnOffDialog()
	{
		if (getActivity() != null) 
		{
			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

	        // The dialog can't be dismissed by Back or an outside tap, so it only closes through
	        // Settings or, when shown, Skip.
	        builder.setCancelable(false);
	        builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_bluetooth));
	        builder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_off_bluetooth));
	        builder.setPositiveButton(getString(R.string.sdk__generic_setting),new DialogInterface.OnClickListener() 
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
	                // The flag is set before the settings activity starts, because returning from
	                // it triggers onResume, which reads the flag.
	                isUserNavigateToSetting = true;
	                startActivityForResult(i,BLUETOOTH_REQUEST_CODE);
	            }
	        });

			JsonUtil jsonUtil = new JsonUtil();
			// Without a Skip button, the only way to leave this dialog is through system settings.
			if(jsonUtil.isSkipVisible(getContext()))
			{
		        builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener()  
		        {
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {
		                // Skip continues the chain without visiting settings; since the Bluetooth
		                // flag was already cleared, the next check goes to location or finishes.
		                isUserNavigateToSetting = false;
		                performBluetoothCheck();
		            }
		        });
	        }
	        
	        final AlertDialog alert1 = builder.create();
	        alert1.show();
	        // Button colors are applied after show(), because an AlertDialog creates its buttons
	        // when it is shown.
	        SDKColorConfig clrConfig = new SDKColorConfig(getActivity());
	        clrConfig.applyColorToAlertButtons(alert1);
	        
		}
	}

	private void showLocationTurnOFFDialog()
	{
		AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);

        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_alert_title_turn_off_location));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_turn_off_location));
        builder.setPositiveButton(getString(R.string.sdk__generic_setting),(dialog, which) -> {
            Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PackageManager manager = getActivity().getApplication().getPackageManager();
            isUserNavigateToSetting = true;
            // Falls back to the general settings screen when no activity handles the
            // location-source settings intent. Both are started from the host activity, so any
            // activity result goes there and not to this fragment.
            if (callGPSSettingIntent.resolveActivity(manager) != null)
                getActivity().startActivityForResult(callGPSSettingIntent, GPS_REQUEST_CODE);
            else {
                Intent callSettingIntent = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivityForResult(callSettingIntent, GPS_REQUEST_CODE);
            }
        });

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isSkipVisible(getContext())) {
            // Skip clears the navigation flag and continues the chain; the location flag was
            // already cleared in processLocationCheck.
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                isUserNavigateToSetting = false;
                performBluetoothCheck();
            });
        }

        final AlertDialog alert1 = builder.create();
        if (!alert1.isShowing()) {
            alert1.show();
            SDKColorConfig clrConfig = new SDKColorConfig(getActivity());
            clrConfig.applyColorToAlertButtons(alert1);
        }
	}
	
	@Override
	public void finishFragment()
	{
		try
		{
			dismissTextToSpeech();
			// With the listener cleared, later calls such as clickNext or error reports do
			// nothing.
			mListener = null;
		}
		catch(Exception exection)
		{
			exection.printStackTrace();
		}
	}
}
