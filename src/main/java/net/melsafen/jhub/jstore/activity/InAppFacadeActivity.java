/*
 * Runs an in-app purchase flow as a dialog-style screen that another app starts with an item id,
 * type, package name, optional payload and optional phone number. It returns either the purchase
 * data or a cancel code. A single string field, state, decides which sections are visible and what
 * the OK button does. Background ApiTask subclasses move the flow from one state to the next, and
 * only one runs at a time in currentTask, because each new start cancels the previous one. The
 * path goes from loading the item, through either an already verified account or phone entry with
 * an SMS code, to creating a factor and paying it by the "MTN" method, then reloads the item and
 * finishes once it reports as paid.
 */
package net.melsafen.jhub.jstore.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.RequestSigner;
import net.melsafen.jhub.R;
import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.sdk.ApiTask;
import net.melsafen.jhub.sdk.AuthTokens;
import net.melsafen.jhub.sdk.DeviceIds;
import net.melsafen.jhub.sdk.DialogHelper;
import net.melsafen.jhub.sdk.PrefsStore;
import net.melsafen.jhub.sdk.SdkUtils;
import net.melsafen.jhub.webapi.StoreService;

public class InAppFacadeActivity extends Activity implements ActivityRetryListener {

    /**
     * Builds the broadcast action the code receiver listens on, prefixed with this app's package
     * name; AccountTask registers smsReceiver with a filter on exactly this string.
     */
    public static String getVerifyCodeAction() {
        return JHubApplication.getApplication().getPackageName() + ".set_mtn_verify_code";
    }


    /**
     * Section containers that updateStateView shows or hides per state; a state only changes the
     * sections it names, so visibility set by an earlier state can carry over.
     */
    private View contentLayout, tellLayout, userLayout, verifyLayout, buyVerifyLayout;
	private Button okButton;
	private TextView titleText, typeText, producerText, descriptionText, amountText, verifyText, verifyBuyText, userNameText;
	private EditText tellEditText, verifyEditText;
    /**
     * Result of registering the entered number; its user name chooses between the two verify-code
     * states and is sent with the code in SignInTask, so SignInTask relies on AccountTask having
     * succeeded first.
     */
    private SonAccount account;

	private ImageView thirdPartyIcon;
	private String sku;
	private String packageName;
	private String developerPayload;
	private String itemType;
    private String msisdn;

	/**
	 * Current step: STATE_INTRO, STATE_INSERT_TELL, STATE_INSERT_VERIFY, STATE_INSERT_VERIFY_USER
	 * or STATE_VERIFY. It is set in onCreate before onResume calls reload, whose switch would
	 * throw on null.
	 */
	private String state;
	/**
	 * Item loaded by ContentLoadTask or ContentTask. It is set to null when either load starts, so
	 * finishWithResult during a load reports a cancel.
	 */
	private SonContent content;
    /**
     * Holds the status reply only when its error detail is non-empty; that detail is then used as
     * the prefilled number in the phone-entry state.
     */
    private SonSuccess errorSuccess;
    /**
     * Account reply with a verified number; only STATE_VERIFY reads it, for the user code and the
     * number shown in the pay notice.
     */
    private SonSignUp signUp;
    private LifecycleObserver lifecycleObserver;

    /**
     * For the five subscription types, shows the subscription label, the period name, and optional
     * day-pay and renewable suffixes; for any other type, including null, it hides the view. For
     * Subscription_Month_DayPay with renewable true, the text is the label, the month name, then
     * the with-day-pay and with-renewable phrases. Only the leading label passes through
     * toPersianDigits.
     */
    private void showSubscriptionInfo(TextView info) {

        if (content.getType()!= null && (content.getType().equals("Subscription_Day") ||
                content.getType().equals("Subscription_Week") ||
                content.getType().equals("Subscription_Month") ||
                content.getType().equals("Subscription_Year") ||
                content.getType().equals("Subscription_Month_DayPay"))) {
            info.setVisibility(View.VISIBLE);
            info.setText(DeviceIds.toPersianDigits
                    (getString(R.string.CH_SDK_subscription))+ " "+ getSubscriptionName(content.getType())+
                            (content.getType().equals("Subscription_Month_DayPay") ? " "+getString(R.string.CH_SDK_with)+
                                    " "+ getString(R.string.CH_SDK_Subscription_Month_DayPay) : "")+
                            (content.getRenewable() !=null && content.getRenewable() ? " "+getString(R.string.CH_SDK_with)+
                                    " "+getString(R.string.CH_SDK_renewable) : ""));
        } else {
            info.setVisibility(View.GONE);
        }
    }

	/**
	 * The one in-flight request; every starter cancels the previous one before assigning and
	 * executing a new one.
	 */
	protected net.melsafen.jhub.sdk.ApiTask<Void, Void, ? extends SonSuccess> currentTask;

	/**
	 * Starts charging an issued factor; its only caller is FactorTask after it succeeds.
	 */
	private void payFactor(Long factorId) {
		showError(null);
		if (currentTask != null)
			currentTask.cancel(true);

		currentTask = new ContentPurchaseTask(factorId);
		currentTask.execute();
	}

	/**
	 * Pays a factor by the mobile-number method for the content kind. On success, dismissing the
	 * dialog reloads the item, and that reload finishes with RESULT_OK if the item now reports as
	 * paid. On failure, dismissing the error dialog finishes the screen, and it returns a cancel
	 * because content is still unpaid.
	 */
	private class ContentPurchaseTask extends
			ApiTask<Void, Void, SonSuccess> {

		private Long factorId;

		public ContentPurchaseTask(Long factorId) {
			this.factorId = factorId;
		}

		@Override
		protected SonSuccess doInBackground(Void... arg0) {
			return StoreService.getInstance().payFactorByMtn(getSessionToken(), factorId, "CONTENT");
		}

		@Override
		protected void onSuccess(SonSuccess result) {
			if (!isFinishing()) {
				setBusy(false);
                // The server's detail text replaces the default done message when it is non-empty.
                DialogHelper.showMessage(InAppFacadeActivity.this, getString(R.string.CH_SDK_success), result.getErrorDetail()!= null && result.getErrorDetail().length() > 0 ? result.getErrorDetail() : getString(R.string.CH_SDK_buy_done), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        fetchContent();
                    }
                });
			}
		}

		@Override
		protected void onError(SonSuccess result) {
            DialogHelper.showMessage(InAppFacadeActivity.this, getString(R.string.CH_SDK_error), result.getErrorDetail() != null && result.getErrorDetail().length() > 0 ? result.getErrorDetail() : SdkUtils.describeError(InAppFacadeActivity.this, result), new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishWithResult();
                }
            });
		}

		@Override
		protected void onPreExecute() {
			setBusy(true);
		}
	}

	/**
	 * Takes the message text itself, not a resource id. Null hides and clears the error line; any
	 * other value shows it and scrolls the form to the top so the message is in view.
	 */
	private void showError(String msgId) {
		TextView errorText = (TextView) findViewById(R.id.textError);
		errorText.setVisibility(msgId != null ? View.VISIBLE : View.GONE);
		errorText.setText(msgId != null ? msgId : "");
		if (msgId != null) {
			ScrollView scroller = (ScrollView) findViewById(R.id.login_scroller);
			scroller.scrollTo(0, 0);
		}
	}

	/**
	 * Shows only the first message; a null or empty list leaves the error line unchanged.
	 */
	private void showErrors(List<String> msgList) {

		if (msgList != null && msgList.size() > 0) {
			showError(msgList.get(0));
		}
	}

	/**
	 * Each task's onPreExecute turns busy on, which disables the button and both fields and shows
	 * the progress overlay; success and error callbacks turn it off again.
	 */
	private void setBusy(boolean isBusy) {
		okButton.setEnabled(!isBusy);
		tellEditText.setEnabled(!isBusy);
		verifyEditText.setEnabled(!isBusy);
		findViewById(R.id.progressOnscreen).setVisibility(isBusy ? View.VISIBLE : View.GONE);
	}

	/** Start init data. */
	private void fetchStatus() {
		showError(null);
		if (currentTask != null)
			currentTask.cancel(true);

		currentTask = new StatusTask();
		currentTask.execute();
	}

	/**
	 * Queries the device number without a session token. Both success and failure lead to the
	 * phone-entry state; success can only add a detail to prefill as the number.
	 */
	private class StatusTask extends ApiTask<Void, Void, SonSuccess> {

        @Override
		protected SonSuccess doInBackground(Void... arg0) {
			return StoreService.getInstance().queryMsisdn();
		}

        @Override
		protected void onSuccess(SonSuccess result) {
            if (!isFinishing()) {
                if (result != null && result.getErrorDetail() != null && !result.getErrorDetail().isEmpty()) {
                    errorSuccess = result;
                } else {
                    errorSuccess = null;
                }

                setBusy(false);
                state = "STATE_INSERT_TELL";
                updateStateView();
            }
		}
        @Override
		protected void onError(SonSuccess result) {
            if (!isFinishing()) {
                setBusy(false);
                 state = "STATE_INSERT_TELL";
                updateStateView();
            }
		}

		@Override
		protected void onPreExecute() {
			setBusy(true);
		}
	}

	/** Start sign up. */
	private void signUp() {
		showError(null);
		if (currentTask != null)
			currentTask.cancel(true);

		currentTask = new SignUpTask();
		currentTask.execute();
	}

	/**
	 * Looks up the signed-in account. If it has no number, or the number is not verified, the flow
	 * falls back to phone entry through fetchStatus; otherwise it goes straight to STATE_VERIFY
	 * and skips code entry. On failure the state stays as it was and only the error is shown.
	 */
	private class SignUpTask extends ApiTask<Void, Void, SonSignUp> {

		@Override
		protected SonSignUp doInBackground(Void... arg0) {
			return StoreService.getInstance().queryAccount(getSessionToken());
		}

		@Override
		protected void onSuccess(SonSignUp result) {
			if (!isFinishing()) {
				setBusy(false);
				if (result.getMtnNum() == null || !result.getMtnVerify()) {
                    fetchStatus();
                } else {
                    signUp = result;
					state = "STATE_VERIFY";
					updateStateView();
				}
			}
		}

		@Override
		protected void onError(SonSignUp result) {
			if (!isFinishing()) {
				setBusy(false);
				showError(SdkUtils.describeError(InAppFacadeActivity.this, result));
			}
		}

		@Override
		protected void onPreExecute() {
			setBusy(true);
		}
	}

    /**
     * Set by smsReceiver and cleared when a registration starts; the delayed step after
     * registration checks it and skips manual code entry once the code has already arrived.
     */
    private boolean smsReceived = false;

	/** Start enter mobile no. */
    private void submitTell() {
        if (SdkUtils.isRuntimePermissionReady(this)) {
            requestPhoneStatePermission();
        } else {
            submitMobileNo();
        }
    }

    @TargetApi(23)
    private void requestPhoneStatePermission() {
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SdkUtils.hideKeyboard(getWindow().getDecorView());
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 15454);
        } else {
            requestSmsPermission();
        }
    }

    @TargetApi(23)
    private void requestSmsPermission() {
        if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            SdkUtils.hideKeyboard(getWindow().getDecorView());
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 64564);
        } else {
            submitMobileNo();
        }
    }

    /**
     * However the dialog closes, the app's settings page opens with request code 72, and
     * onActivityResult refreshes RequestSigner on return.
     */
    private void showPermissionDialog() {
        DialogHelper.showDialog(
                this, getString(R.string.CH_SDK_permission), getString(R.string.CH_SDK_permission_detail), getString(R.string.CH_SDK_setting), true, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 72);
                    }
                });
    }

	/**
	 * Validates the trimmed number: an empty field gives the mandatory message, and a value
	 * SdkUtils does not accept as a mobile number gives the invalid message; only a passing number
	 * starts AccountTask.
	 */
	private void submitMobileNo() {
		showError(null);
        List<String> messages = new ArrayList<String>();
        if (TextUtils.isEmpty(tellEditText.getText()))
            messages.add(getString(R.string.CH_SDK_mobile_no) +" "+ getString(R.string.CH_SDK_is_mandatory));
        else if (!SdkUtils.isMobileNumber(tellEditText.getText().toString().trim()))
            messages.add(getString(R.string.CH_SDK_invalid_mobile_no));
        if(messages!= null && messages.size() > 0)
            showErrors(messages);
        else {
            SdkUtils.hideKeyboard(getWindow().getDecorView());
            if (currentTask != null)
                currentTask.cancel(true);

            currentTask = new AccountTask(tellEditText.getText().toString().trim());
            currentTask.execute();

        }

	}

    /**
     * Registers the mobile number. Before the call it records the wait start time in prefs, resets
     * smsReceived and registers smsReceiver again; unregistering first avoids a double
     * registration when the user submits more than once.
     */
    private class AccountTask extends ApiTask<Void, Void, SonAccount> {

        private String mobileNo;

        public AccountTask(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        @Override
        protected SonAccount doInBackground(Void... arg0) {
            return StoreService.getInstance().registerMtn(mobileNo);
        }

        @Override
        protected void onSuccess(SonAccount result) {
            if (!isFinishing()) {
                // Kept for the verify states and for SignInTask, which reads its user name.
                account = result;

                // give the verification SMS a chance to arrive before asking for the code
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setBusy(false);
                        // If the broadcast already filled and submitted the code during the 5000
                        // ms wait, the state change is skipped. Otherwise a null user name picks
                        // the plain verify state, and a present one picks the variant that also
                        // shows the name.
                        if (!smsReceived) {
                            if (account.getUserName() == null) {
                                state = "STATE_INSERT_VERIFY";
                            } else {
                                state = "STATE_INSERT_VERIFY_USER";
                            }
                            updateStateView();
                        }
                    }
                }, 5000);
            }
        }

        @Override
        protected void onError(SonAccount result) {
            if (!isFinishing()) {
                // unregisterReceiver throws when the receiver is not registered, so each
                // unregister in this class is wrapped and the error ignored.
                try {
                    unregisterReceiver(smsReceiver);
                } catch (Throwable e) {
                    // do nothing
                }

                setBusy(false);
                showError(SdkUtils.describeError(InAppFacadeActivity.this, result));
            }
        }

        @Override
        protected void onPreExecute() {
            setBusy(true);

            smsReceived = false;
            PrefsStore.writeLong("PREFS_WAITING_FOR_SMS_TIMESTAMP", System.currentTimeMillis());

            try {
                unregisterReceiver(smsReceiver);
            } catch (Throwable e) {
                // do nothing
            }
            IntentFilter verifyCodeFilter = new IntentFilter(getVerifyCodeAction());
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // to it; older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(smsReceiver, verifyCodeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(smsReceiver, verifyCodeFilter);
            }
        }
    }

	/** Start sign in. */
	private void submitVerifyCode() {
        // Unregisters the code receiver first so a later broadcast cannot submit again. It then
        // requires a code of at least four characters, so "123" is rejected with the
        // minimum-length message and "1234" passes. The number sent is the one still in the phone
        // field.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Throwable e) {
            // do nothing
        }
		showError(null);
        List<String> messages = new ArrayList<String>();
        if (TextUtils.isEmpty(verifyEditText.getText()))
            messages.add(getString(R.string.CH_SDK_mtn_verify_code) +" "+ getString(R.string.CH_SDK_is_mandatory));
        else if (verifyEditText.getText().length() < 4)
            messages.add(getString(R.string.CH_SDK_mtn_verify_code)+" "+ getString(R.string.CH_SDK_must_be_4_letters_at_least));

        if(messages!= null && messages.size() > 0)
            showErrors(messages);
        else {
            SdkUtils.hideKeyboard(getWindow().getDecorView());
            if (currentTask != null)
                currentTask.cancel(true);

            currentTask = new SignInTask(tellEditText.getText().toString().trim(), verifyEditText.getText().toString().trim());
            currentTask.execute();
        }
	}

	/**
	 * Verifies the code for the number and account's user name. Success stores the returned ticket
	 * as the auth token, which the later item, factor and payment calls read through
	 * getSessionToken.
	 */
	private class SignInTask extends ApiTask<Void, Void, SonSignIn> {
        private String mobileNo;
        private String verifyCode;

		public SignInTask(String mobileNo, String verifyCode) {
            this.mobileNo = mobileNo;
            this.verifyCode = verifyCode;
		}

		@Override
		protected SonSignIn doInBackground(Void... arg0) {
            return StoreService.getInstance().verifyMtn(mobileNo, account.getUserName(), verifyCode);
        }

		@Override
		protected void onSuccess(SonSignIn result) {
			if (!isFinishing()) {
				AuthTokens.setAuthToken(result.getTicket());
				setBusy(false);
				loadPurchaseContent();
			}
		}

		@Override
		protected void onError(SonSignIn result) {
			if (!isFinishing()) {
				setBusy(false);
				showError(SdkUtils.describeError(InAppFacadeActivity.this, result));
			}
		}

		@Override
		protected void onPreExecute() {
			setBusy(true);
		}
	}

	/**
	 * Applies optional colors from app config keys and the optional host icon. Color.parseColor
	 * throws on a malformed value and the outer catch logs it, so one bad color leaves every step
	 * after it unapplied.
	 */
	private void applyUiColors() {
		try {

            thirdPartyIcon = (ImageView) this.findViewById(R.id.ch_sdk_third_ic);
            if (JHubApplication.icon != null) {
                thirdPartyIcon.setImageResource(JHubApplication.icon);
                thirdPartyIcon.setVisibility(View.VISIBLE);
            } else {
                thirdPartyIcon.setVisibility(View.GONE);
            }

            if(JHubApplication.getConfig("bg.color")!= null)
                 findViewById(R.id.root).setBackgroundColor(Color.parseColor(JHubApplication.getConfig("bg.color")));

            if(JHubApplication.getConfig("title.bg.color")!=null)
                findViewById(R.id.dialogpal_title_section).setBackgroundColor(Color.parseColor(JHubApplication.getConfig("title.bg.color")));

            if(JHubApplication.getConfig("first.color")!=null) {
                int color_1_hex = Color.parseColor(JHubApplication.getConfig("first.color"));
                findViewById(R.id.line).setBackgroundColor(color_1_hex);
                ((TextView) findViewById(R.id.contentTitle)).setTextColor(color_1_hex);
                ((TextView) findViewById(R.id.userNameTextView)).setTextColor(color_1_hex);
                ((TextView) findViewById(R.id.verifyTextView)).setTextColor(color_1_hex);
            }

            if(JHubApplication.getConfig("text.color")!=null){
                int color_2_hex = Color.parseColor(JHubApplication.getConfig("text.color"));
                ((TextView) findViewById(R.id.dialogpal_title)).setTextColor(color_2_hex);
                ((TextView) findViewById(R.id.contentType)).setTextColor(color_2_hex);
                ((TextView) findViewById(R.id.contentAmount)).setTextColor(color_2_hex);

                ((TextView) findViewById(R.id.in_tell)).setTextColor(color_2_hex);
                ((EditText) findViewById(R.id.tellEditText)).setTextColor(color_2_hex);
                ((TextView) findViewById(R.id.in_user)).setTextColor(color_2_hex);
                ((TextView) findViewById(R.id.in_code)).setTextColor(color_2_hex);
                ((TextView) findViewById(R.id.in_enter_code)).setTextColor(color_2_hex);
                ((EditText) findViewById(R.id.verifyEditText)).setTextColor(color_2_hex);
                ((TextView) findViewById(R.id.verifyBuyTextView)).setTextColor(color_2_hex);
            }

            if(JHubApplication.getConfig("gray.text.color")!=null){
                int color_3_hex = Color.parseColor(JHubApplication.getConfig("gray.text.color"));
                ((TextView) findViewById(R.id.contentDesc)).setTextColor(color_3_hex);
                ((TextView) findViewById(R.id.contentProducer)).setTextColor(color_3_hex);

                ((EditText) findViewById(R.id.tellEditText)).setHintTextColor(color_3_hex);
                ((EditText) findViewById(R.id.verifyEditText)).setHintTextColor(color_3_hex);
            }

            if(JHubApplication.getConfig("notice.bg.color")!=null){
                int color_4_hex = Color.parseColor(JHubApplication.getConfig("notice.bg.color"));
                findViewById(R.id.linearUser).setBackgroundColor(color_4_hex);
                findViewById(R.id.notice_2).setBackgroundColor(color_4_hex);
            }
        } catch(Exception e) {
            Log.e(JHubApplication.TAG, "unable to set UI properties", e);
        }
	}

	/**
	 * Tablets get a fixed dimension; other devices get a share of the screen width, 52% in
	 * landscape and 80% in portrait. A 1080-pixel portrait phone gets 864 pixels, and a 1920-pixel
	 * landscape one gets 998 (998.4 truncated). Landscape means the display is wider than it is
	 * tall.
	 */
	private void updateDialogWidth() {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		boolean isLandscape = display.getWidth() > display.getHeight();

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.linearRoot);
		ViewGroup.LayoutParams params = mainLayout.getLayoutParams();

		if (SdkUtils.isTablet(this))
			params.width = (int) getResources().getDimension(R.dimen.CH_SDK_activity_dialog_width);
		else if (isLandscape)
			params.width = (int) (0.52 * getResources().getDisplayMetrics().widthPixels);
		else
			params.width = (int) (0.8 * getResources().getDisplayMetrics().widthPixels);

		mainLayout.setLayoutParams(params);
	}

	/**
	 * Renders the current state. Intro hides the button and content while loading. Phone entry and
	 * STATE_VERIFY both fill in the item details and price, while the verify-code states swap the
	 * phone section for the code section and echo the entered number.
	 */
	private void updateStateView() {
		if ("STATE_INTRO".equals(state)) {
			okButton.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
		} else if ("STATE_INSERT_TELL".equals(state)) {
			okButton.setVisibility(View.VISIBLE);

            titleText.setText(content.getTitle());
            showSubscriptionInfo(typeText);
			producerText.setText(content.getProducerTitle());

			if (content.getDescription() != null && !content.getDescription().isEmpty())
				descriptionText.setText(content.getDescription());
			else
				descriptionText.setVisibility(View.GONE);

			// The cost, formatted by SdkUtils and placed after the separator, goes into the price
			// template, and the result is converted by toPersianDigits. A one-off item gets ": "
			// before the cost; a weekly subscription gets a space, the week label and ": ".
			amountText.setText(DeviceIds.toPersianDigits(String.format(getString(R.string.CH_SDK_price), getPriceSeparator() + SdkUtils.formatPrice(content.getCost()))));

			contentLayout.setVisibility(View.VISIBLE);
			tellLayout.setVisibility(View.VISIBLE);

            // Prefill order: the number passed by the caller, then the detail from the status
            // query, else an empty field that takes focus. The cursor then moves to the end of
            // whatever text is there.
            if(msisdn!= null && !msisdn.isEmpty())
                tellEditText.setText(msisdn);
            else if (errorSuccess != null && errorSuccess.getErrorDetail()!= null && !errorSuccess.getErrorDetail().isEmpty()) {
                tellEditText.setText(errorSuccess.getErrorDetail());
            } else {
                tellEditText.requestFocus();
            }

            tellEditText.setSelection(tellEditText.getText().length());
            // Showing the keyboard is best effort, and any exception is ignored.
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tellEditText, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e){
                // do nothing
            }

        } else if ("STATE_INSERT_VERIFY_USER".equals(state) || "STATE_INSERT_VERIFY".equals(state)) {
            // the user-name variant also shows the verify-code section
            if ("STATE_INSERT_VERIFY_USER".equals(state)) {
                userNameText.setText(account.getUserName());
                userLayout.setVisibility(View.VISIBLE);
            }

			tellLayout.setVisibility(View.GONE);
            verifyText.setText(DeviceIds.toPersianDigits(tellEditText.getText().toString()));
			verifyLayout.setVisibility(View.VISIBLE);

            verifyEditText.requestFocus();

            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(verifyEditText, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e){
                // do nothing
            }


        } else if ("STATE_VERIFY".equals(state)) {
			tellLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
			verifyLayout.setVisibility(View.GONE);

            okButton.setVisibility(View.VISIBLE);

            titleText.setText(content.getTitle());
            showSubscriptionInfo(typeText);
            producerText.setText(content.getProducerTitle());

            if (content.getDescription() != null && !content.getDescription().isEmpty())
                descriptionText.setText(content.getDescription());
            else
                descriptionText.setVisibility(View.GONE);

            amountText.setText(DeviceIds.toPersianDigits(String.format(getString(R.string.CH_SDK_price), getPriceSeparator() + SdkUtils.formatPrice(content.getCost()))));

            contentLayout.setVisibility(View.VISIBLE);

			// Relies on signUp from SignUpTask, the only place that sets this state.
			userNameText.setText(signUp.getUserCode());
			userLayout.setVisibility(View.VISIBLE);
			verifyBuyText.setText(String.format(getString(R.string.CH_SDK_will_be_pay_by_mtn), DeviceIds.toPersianDigits(signUp.getMtnNum())));
			buyVerifyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns a space, the period and ": " for the five subscription types, and ": " for anything
	 * else, including a null type.
	 */
	private String getPriceSeparator() {
		return (content.getType() != null && (content.getType().equals("Subscription_Day") || content.getType().equals("Subscription_Week") || content.getType().equals("Subscription_Month") || content.getType().equals("Subscription_Year") || content.getType().equals("Subscription_Month_DayPay"))) ? " " + getSubscriptionPeriod(content.getType()) + ": " : ": ";
	}

	/**
	 * Maps a subscription type to its period name. Subscription_Month_DayPay shares the month
	 * name, and an unknown type gives an empty string. A switch on a null String throws, so
	 * callers check the type first.
	 */
	private String getSubscriptionName(String subscriptionName) {
		String result = "";
		switch (subscriptionName) {
		case "Subscription_Day":
            result = getString(R.string.CH_SDK_Subscription_Day);
			break;
		case "Subscription_Week":
            result = getString(R.string.CH_SDK_Subscription_Week);
			break;
		case "Subscription_Month":
		case "Subscription_Month_DayPay":
            result =getString(R.string.CH_SDK_Subscription_Month);
			break;
		case "Subscription_Year":
            result =getString(R.string.CH_SDK_Subscription_Year);
			break;
		}

		return result;
	}

	/**
	 * Unlike getSubscriptionName, this maps Subscription_Month_DayPay to the day label, so its
	 * price reads as per day while its name reads as monthly.
	 */
	private String getSubscriptionPeriod(String subscriptionName) {
		String result = "";
		switch (subscriptionName) {
		case "Subscription_Day":
		case "Subscription_Month_DayPay":
            result =getString(R.string.CH_SDK_Subscription_Day);
                break;
		case "Subscription_Week":
            result =getString(R.string.CH_SDK_Subscription_Week);
                break;
		case "Subscription_Month":
            result =getString(R.string.CH_SDK_Subscription_Month);
                break;
		case "Subscription_Year":
            result =getString(R.string.CH_SDK_Subscription_Year);
			break;
		}

		return result;
	}

	/**
	 * Only the intro state reloads, by fetching the item; in any later state the form is kept, so
	 * resuming or retrying does not restart the flow.
	 */
	private void reload() {
		showError(null);
		switch (state) {
		case "STATE_INTRO":
			fetchContent();
			break;
        case "STATE_INSERT_TELL":
        case "STATE_INSERT_VERIFY_USER":
        case "STATE_INSERT_VERIFY":
        case "STATE_VERIFY":
			break;
		}
	}
	
	/** Start init data. */
	private void fetchContent() {
		// Starts the initial item load; content is cleared first, so anything that reads it before
		// the reply sees null.
		showError(null);
		if (currentTask != null)
			currentTask.cancel(true);

		content = null;

		currentTask = new ContentLoadTask();
		currentTask.execute();
	}

	/**
	 * Initial item query using whatever session token exists. A paid item finishes at once with
	 * the purchase data. An unpaid one goes to phone entry when there is no token, or to the
	 * account lookup when there is one.
	 */
	private class ContentLoadTask extends
			ApiTask<Void, Void, SonContent> {

		@Override
		protected SonContent doInBackground(Void... arg0) {
	 		return StoreService.getInstance().queryInApp(getSessionToken(), sku,
					itemType, packageName);
		}

		@Override
		protected void onSuccess(SonContent result) {
			if (!isFinishing()) {
				setBusy(false);

				content = result;
				if(content.getPaid()) {
					finishWithResult();
				} else {
					if(getSessionToken()== null)
						fetchStatus();
					else
						signUp();
				}
			}
		}

		@Override
		protected void onError(SonContent result) {
			if (!isFinishing()) {
				// Example of the mapping: code 254 shows the invalid-purchase-id message, 255 the
				// developer-error message, 253 the billing-unavailable message, and any other code
				// the generic description.
				setBusy(false);
                // error codes are offset by 250
                if (result.getErrorCode()-250 == 4) {
					showError(getString(R.string.CH_SDK_invalid_buy_id));
                } else if (result.getErrorCode()-250 == 5) {
					showError(getString(R.string.CH_SDK_developer_error));
                } else if (result.getErrorCode()-250 == 3) {
					showError(getString(R.string.CH_SDK_billing_unavailable));
				} else {
					showError(SdkUtils.describeError(InAppFacadeActivity.this, result));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			setBusy(true);
		}
	}

	/**
	 * Reads AuthTokens on every call, so a token stored by SignInTask is used by every later
	 * request.
	 */
	private String getSessionToken() {
		return AuthTokens.getAuthToken();
	}

	/** Start purchase information(loading). */
	private void loadPurchaseContent() {
		// Reloads the item after sign-in; a paid item finishes, otherwise a factor is requested.
		showError(null);
		if (currentTask != null)
			currentTask.cancel(true);

		content = null;

		currentTask = new ContentTask();
		currentTask.execute();
	}

	/**
	 * Same query as ContentLoadTask, but used after sign-in, so an unpaid result goes straight to
	 * factor creation instead of phone entry.
	 */
	private class ContentTask extends ApiTask<Void, Void, SonContent> {

		@Override
		protected SonContent doInBackground(Void... arg0) {
			return StoreService.getInstance().queryInApp(getSessionToken(), sku,
					itemType, packageName);
		}

		@Override
		protected void onSuccess(SonContent result) {
			if (!isFinishing()) {
				setBusy(false);

				content = result;
				if(content.getPaid()) {
					finishWithResult();
				} else {
					requestFactor();
				}
			}
		}

		@Override
		protected void onError(SonContent result) {
			if (!isFinishing()) {
				setBusy(false);

				showError(SdkUtils.describeError(InAppFacadeActivity.this, result));
			}
		}

		@Override
		protected void onPreExecute() {
			setBusy(true);
		}
	}

	/** Start factor request. */
	private void requestFactor() {
		// Also reached directly from the OK button in STATE_VERIFY.
		showError(null);
		if (currentTask != null)
			currentTask.cancel(true);

		currentTask = new FactorTask();
		currentTask.execute();
	}

	/**
	 * Creates a factor for the loaded item's article id with the content kind, the "MTN" method
	 * and the caller's payload, so content must be loaded before this runs. Success passes the
	 * factor id to payFactor.
	 */
	private class FactorTask extends ApiTask<Void, Void, SonFactor> {
		
		@Override
		protected SonFactor doInBackground(Void... arg0) {
			return StoreService.getInstance().makeFactor(getSessionToken(),
					content.getArticleId(), "CONTENT", "MTN",
					developerPayload);
		}

		@Override
		protected void onSuccess(SonFactor result) {
			if (!isFinishing()) {
				setBusy(false);
				payFactor(result.getFactorId());
			}
		}

		@Override
		protected void onError(SonFactor result) {
			if (!isFinishing()) {
				setBusy(false);
				showError(SdkUtils.describeError(InAppFacadeActivity.this, result));
			}
		}

		@Override
		protected void onPreExecute() {
			setBusy(true);
		}
	}

	/** Send result back to client. */
	private void finishWithResult() {

		Intent intent = new Intent();
		// A paid item gives RESPONSE_CODE 0, with the item's short description as purchase data
		// and its author field as signature, under RESULT_OK. Anything else, including no loaded
		// item, gives RESPONSE_CODE 1 under RESULT_CANCELED.
		if (content != null && content.getPaid() != null && content.getPaid()) {

			intent.putExtra("RESPONSE_CODE", 0);
			intent.putExtra("INAPP_PURCHASE_DATA", content.getShortDesc());
			intent.putExtra("INAPP_DATA_SIGNATURE", content.getAuthor());
			setResult(Activity.RESULT_OK, intent);
		} else {
			intent.putExtra("RESPONSE_CODE", 1);
			setResult(Activity.RESULT_CANCELED, intent);
		}
		finish();
	}

	// Activity lifecycle.

	@Override
	public void retry() {
		// Called through ActivityRetryListener; it delegates to reload, so it only has an effect
		// in the intro state.
		reload();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 72 is the request code used when the permission dialog opens the app settings page.
        if (requestCode == 72) {
            RequestSigner.refresh();
        }
    }

	@Override
	public void onBackPressed() {
		// Back cancels the running request and drops the code receiver before finishing, so it
		// returns the paid result only if the item was already loaded as paid.
		if (currentTask != null)
			currentTask.cancel(true);

        try {
            unregisterReceiver(smsReceiver);
        } catch (Throwable e) {
            // do nothing
        }

		finishWithResult();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the width because the orientation may have flipped between portrait and
		// landscape.
		updateDialogWidth();
	}

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the intro state the button is invisible, and the switch has no case for it.
            switch (state) {
                case "STATE_INSERT_TELL":
                    submitTell();
                    break;
                case "STATE_INSERT_VERIFY":
                case "STATE_INSERT_VERIFY_USER":
                    submitVerifyCode();
                    break;
                case "STATE_VERIFY":
                    requestFactor();
                    break;
            }
        }
    };

    /**
     * Any broadcast with extras marks the code as received, fills the field from the verifyCode
     * extra and submits it as if OK were pressed; a broadcast without extras is ignored.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                smsReceived = true;
                verifyEditText.setText(bundle.getString("verifyCode"));
                submitVerifyCode();
            }
        }
    };



	@Override
	public void onCreate(Bundle savedInstanceState) {
           // The observer is created before super.onCreate; it is registered in onResume and
           // unregistered in onPause.
           lifecycleObserver = new LifecycleObserver(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ch_sdk_inapp_activity);
		updateDialogWidth();

		// Each extra is optional; a missing one leaves its field null.
		if (getIntent().hasExtra("sku"))
			sku = getIntent().getExtras().getString("sku");

		if (getIntent().hasExtra("developerPayload"))
			developerPayload = getIntent().getExtras().getString("developerPayload");

		if (getIntent().hasExtra("type"))
			itemType = getIntent().getExtras().getString("type");

		if (getIntent().hasExtra("packageName"))
			packageName = getIntent().getExtras().getString("packageName");

        if (getIntent().hasExtra("msisdn"))
            msisdn = getIntent().getExtras().getString("msisdn");

		okButton = (Button) findViewById(R.id.buttonOk);
		okButton.setOnClickListener(okClickListener);

		contentLayout = findViewById(R.id.linearContent);
		tellLayout = findViewById(R.id.linearTell);

        userLayout = findViewById(R.id.linearUser);
		verifyLayout = findViewById(R.id.linearVerify);
		buyVerifyLayout = findViewById(R.id.linearBuyVerify);

		titleText = (TextView) findViewById(R.id.contentTitle);
		typeText = (TextView) findViewById(R.id.contentType);
		producerText = (TextView) findViewById(R.id.contentProducer);
		descriptionText = (TextView) findViewById(R.id.contentDesc);

		amountText = (TextView) findViewById(R.id.contentAmount);
		verifyText = (TextView) findViewById(R.id.verifyTextView);
		verifyBuyText = (TextView) findViewById(R.id.verifyBuyTextView);
		userNameText = (TextView) findViewById(R.id.userNameTextView);

		tellEditText = (EditText) findViewById(R.id.tellEditText);
		verifyEditText = (EditText) findViewById(R.id.verifyEditText);

		findViewById(R.id.dialogpal_title_section).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				try {
					// Opens a web page in a browser; failures such as having no app to handle it
					// are ignored.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.store.example/")));
				} catch (Exception e) {
					// do nothing
				}
                }});

		applyUiColors();

		// Loading starts from onResume through reload, not here; this only sets up the intro view.
		state = "STATE_INTRO";
		updateStateView();
	}


    @Override
    protected void onPause() {
        super.onPause();
        lifecycleObserver.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The code receiver goes with the activity, however it was closed.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Throwable e) {
            // do nothing
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 15454: {
                // A grant refreshes RequestSigner before asking for the SMS permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    RequestSigner.refresh();
                    requestSmsPermission();
                } else if (grantResults.length > 0) {
                    // A denial with no rationale means the system will not prompt again, so the
                    // user is sent to settings. Otherwise the request is repeated. No results
                    // means the request was cancelled, and nothing follows.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        showPermissionDialog();
                    } else {
                        requestPhoneStatePermission();
                    }
                }
                return;
            }
            case 64564: {
                // Granting SMS submits the number. A denial that can still be asked again restarts
                // the chain from the phone-state check, which, with that permission held, asks for
                // SMS again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                 submitMobileNo();
                } else if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED && !shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                        showPermissionDialog();
                    } else {
                        requestPhoneStatePermission();
                    }
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleObserver.register(this);
        // On the first resume the state is intro, so this starts the item load; later resumes keep
        // the current step.
        reload();
   }
}
