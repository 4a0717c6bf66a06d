package ir.bravito.charlo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.bravito.charlo.CharloConfig;
import ir.bravito.charlo.R;
import ir.bravito.charlo.util.CharloCallback;
import ir.bravito.charlo.util.CharloHelper;
import ir.bravito.charlo.util.IabHelper;
import ir.bravito.charlo.util.IabResult;
import ir.bravito.charlo.util.Purchase;
import ir.bravito.charlo.util.SessionStore;
import ir.bravito.charlo.view.IntroPagerView;
import ir.bravito.sanseakhar.util.NetworkUtils;
import ir.bravito.sanseakhar.view.SimpleLoadingView;

/**
 * Base activity for use in login view using charlo flow
 * Handles all states
 */
public abstract class LoginActivity2 extends AppCompatActivity implements View.OnClickListener,
        IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Intro view. Will be shown on top of content.
     */
    protected IntroPagerView introView;
    protected TextView noticeText;
    protected TextView bottomNoticeText;
    protected Button loginButton;
    protected SimpleLoadingView loadingView;
    /**
     * Root view defined in XML. Will contain the intro view.
     */
    protected FrameLayout rootView;
    /**
     * Activity state: 1 lock, 2 activate, 3 sign out, 4 update.
     * Lock state by default.
     */
    protected int state = 1;

    /**
     * Update message. Used only in update state.
     */
    protected String message;
    /**
     * Update url. Used only in update state.
     */
    protected String url;
    /**
     * Logo image
     */
    protected ImageView titleImage;
    /**
     * Gateway for sending basic queries
     */
    CharloCallback authGateway;
    /**
     * In-app billing helper.
     */
    IabHelper billingHelper;
    /**
     * Charlo configuration
     */
    CharloConfig config;
    /**
     * Result of the billing helper setup, {@code null} until
     * the billing helper is initialized
     */
    Boolean billingReady = null;
    /**
     * {@code true} to start purchase as soon as billing helper
     * is initialized
     */
    Boolean purchasePending = false;

    /**
     * Init all views.
     *
     * @param savedInstanceState the saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.charlo_activity_login);

        // Only portrait mode for login activity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The gateway is created and attached before setState, because states 1 to 3 call into it
        // straight away.
        authGateway = createAuthGateway();
        authGateway.onAttach(this);

        // initViews must run before setState, which writes to noticeText, loginButton and
        // loadingView.
        initViews();

        // Read from intent
        state = getIntent().getIntExtra("state", 1);
        // Message and url are read before setState so that state 4 can show them. A missing extra
        // gives null.
        message = getIntent().getStringExtra("message");
        url = getIntent().getStringExtra("url");

        // This runs before billingHelper exists. If state 1 reaches startPurchase now,
        // billingReady is still null, so the purchase is only marked pending and is started by the
        // setup callback below.
        setState(state);

        // config is assigned before billing setup starts, so startPurchase can read
        // config.getSku() once billingReady is non-null.
        config = createConfig();
        config.validate();

        // init iab helper
        billingHelper = new IabHelper(this, config.getRsaKey());
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                billingReady = result.isSuccess();
                // A purchase requested during setup is resumed here. Otherwise the result is only
                // kept for the next startPurchase call.
                if (purchasePending) {
                    if (billingReady) {
                        startPurchase();
                    } else {
                        showCharkhoonehError();
                    }
                }
            }
        });
    }

    /**
     * Find the views and attach the click listeners.
     */
    protected void initViews() {
        noticeText = findViewById(R.id.charlo_notice);
        bottomNoticeText = findViewById(R.id.charlo_bottomNotice);
        loginButton = findViewById(R.id.charlo_btnLogin);
        loadingView = findViewById(R.id.charlo_loading);
        rootView = findViewById(R.id.charlo_rootView);
        titleImage = findViewById(R.id.charlo_titleImage);

        loadingView.setOnClickListener(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUpdateUrl();
            }
        });

        // createConfig is called again because the config field is still null at this point in
        // onCreate. A titleImageRes of 0 keeps the layout's image; any other value is used as a drawable
        // resource id.
        CharloConfig config = createConfig();
        if (config.getTitleImageRes() != 0) {
            titleImage.setImageResource(config.getTitleImageRes());
        }
    }

    /**
     * Create and show intro view.
     */
    private void showIntro() {
        introView = new IntroPagerView(this);
        introView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(introView);
        introView.setup(getSupportFragmentManager(), createConfig().getProductIds());
    }

    protected void showCharkhoonehError() {
        CharloHelper.logDebug("Charkhooneh Error");
        Toast.makeText(this, R.string.charlo_charkhoonehError, Toast.LENGTH_LONG).show();
        // The activity closes right after the error toast.
        finish();
    }

    /**
     * Deliver any pending gateway result.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, including the first one just after onCreate.
        authGateway.onFinish();
    }

    /**
     * Try to open update url using action view.
     * Show error if app has no such package that intent could not be resolved.
     */
    protected void openUpdateUrl() {
        // Only state 4 has an update url. In other states a click on the button does nothing.
        if (state == 4) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Checking resolveActivity first keeps startActivity from throwing
            // ActivityNotFoundException when nothing can open the url.
            if (browserIntent.resolveActivity(getPackageManager()) == null) {
                // No installed browser
                Toast.makeText(this, R.string.charlo_noBrowserInstall, Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(browserIntent);
        }
    }

    /**
     * Display loading
     */
    private void showLoading() {
        loginButton.setVisibility(View.GONE);
        setLoading(true);
        loadingView.setVisibility(View.VISIBLE);

        noticeText.setText(R.string.charlo_pleaseWait);
    }

    /**
     * Update view for specified state.
     *
     * @param state the state
     */
    private void setState(int state) {
        this.state = state;

        // Restore message state
        bottomNoticeText.setVisibility(View.GONE);

        // Values outside 1 to 4 change nothing beyond hiding the bottom notice.
        switch (state) {
            case 1:
                showLoading();
                authenticate();
                break;
            case 2:
                showLoading();
                activate();
                break;
            case 3:
                showLoading();
                signOut();
                break;

            case 4:
                noticeText.setText(message);
                loginButton.setVisibility(View.VISIBLE);

                loginButton.setText(R.string.charlo_update);

                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Authenticate with the stored token, or show intro or start purchase
     * when there is no token.
     */
    private void authenticate() {
        String token = getToken();
        // The intro is shown only when product ids are configured. Its center control later leads
        // to startPurchase through onIntroEvent.
        if (token == null && createConfig().getProductIds() != null) {
            // Show intro for purchases
            CharloHelper.logDebug("Showing intros");
            showIntro();
        } else if (token == null) {
            // No token and no intro
            CharloHelper.logDebug("No purchase token");
            startPurchase();
        } else {
            // Auth with token
            CharloHelper.logDebug("Authenticating...");
            // With a token, the gateway authenticates it. The answer comes back through
            // onAuthenticateResult.
            authGateway.onError(token);
        }
    }

    /**
     * Activation using phone in store.
     */
    private void activate() {
        CharloHelper.logDebug("Activating...");
        // Phone and token are read from SessionStore, where the purchase callback stored them. The
        // answer comes back through onActivateResult.
        authGateway.onLogin(getPhone(), getToken());
    }

    /**
     * Sign out using token in store.
     */
    private void signOut() {
        CharloHelper.logDebug("Signing out...");
        // The answer comes back through onSignoutResult.
        authGateway.onPhoneSubmitted(getToken());
    }

    /**
     * Handle an authentication result
     *
     * @param successful
     */
    public void onAuthenticateResult(boolean successful) {
        // If not authenticated, start purchase
        CharloHelper.logDebug("Authenticate result: " + successful);
        // A failed authentication falls through to purchase, so a rejected stored token leads to
        // buying again.
        if (!successful) {
            startPurchase();
        }
    }

    /**
     * Handle an activation result
     *
     * @param successful
     */
    public void onActivateResult(boolean successful) {
        CharloHelper.logDebug("Activate result: " + successful);
    }

    /**
     * Handle a signout result
     *
     * @param successful
     */
    public void onSignoutResult(boolean successful) {
        // If signed out, forget the token and close
        CharloHelper.logDebug("Signout result: " + successful);
        if (successful) {
            // With the token cleared, the next start in lock state goes to the intro or to
            // purchase instead of authentication.
            SessionStore.getInstance(this).setPurchaseToken(null);
            Toast.makeText(this, R.string.charlo_unsubscribeSuccessful, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Catch network errors.
     *
     * @param throwable
     */
    public void onRequestFailed(Throwable throwable) {
        // This stops the loading state. The notice then shows a general error or a connection
        // error, and tapping the loading view retries through onClick.
        setLoading(false);
    }

    /**
     * Update loading mode and change text according to network state.
     *
     * @param on
     */
    protected void setLoading(boolean on) {
        loadingView.setState(on);

        if (on) {
            loadingView.setVisibility(View.VISIBLE);
            noticeText.setText(R.string.charlo_pleaseWait);
        } else if (NetworkUtils.isNetworkConnected()) {
            noticeText.setText(R.string.charlo_generalError);
        } else {
            noticeText.setText(R.string.charlo_connectionError);
        }
    }

    /**
     * Retry the current state
     *
     * @param view the view
     */
    @Override
    public void onClick(View view) {
        // Only states 1 to 3 retry; state 4 hides the loading view.
        if (state == 1) {
            setState(1);
        } else if (state == 2) {
            setState(2);
        } else if (state == 3) {
            setState(3);
        }
    }

    /**
     * Event from the intro pager.
     * This view is contained in this activity.
     *
     * @param control
     */
    public void onIntroEvent(int control) {
        noticeText = findViewById(R.id.charlo_notice);
        // The center control ends the intro. Nulling introView makes later events no-ops, so
        // startPurchase runs only once per intro.
        if (control == R.id.charlo_centerControl) {
            if (introView != null) {
                introView.clearPages();
                rootView.removeView(introView);
                introView = null;

                CharloHelper.logDebug("Intro finished.");
                startPurchase();
            }
        } else if (introView != null) {
            introView.onControlClicked(control);
        }
    }

    /**
     * @return normal read user phone from session store
     */
    public String getPhone() {
        return SessionStore.getInstance(this).getPhone();
    }

    /**
     * @return normal read purchase token from session store
     */
    public String getToken() {
        return SessionStore.getInstance(this).getPurchaseToken();
    }

    /**
     * Get the charlo gateway that caller would need
     *
     * @return a new CharloCallback instance
     */
    public abstract CharloCallback createAuthGateway();

    // In-app billing

    /**
     * Start the purchase flow, or set to wait to start the flow when iab is not ready.
     */
    void startPurchase() {
        // null means billing setup has not finished. The setup callback in onCreate picks up
        // purchasePending.
        if (billingReady == null) {
            CharloHelper.logDebug("Iab not ready. Will purchase later.");
            purchasePending = true;
            // Wait for billing initialization
        } else if (!billingReady) {
            showCharkhoonehError();
        } else {
            purchasePending = false;
            try {
                CharloHelper.logDebug("Initiating purchase...");
                billingHelper.launchPurchaseFlow(this, config.getSku(), 2018, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the billing helper, which is how the purchase
        // callback below can be reached.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        // The purchase values are stored before setState(2) because activate reads phone and token
        // from SessionStore.
        if (result.isSuccess()) {
            String phone = purchase.getPhone();
            String token = purchase.getToken();
            SessionStore.getInstance(this).setPurchaseToken(token);
            SessionStore.getInstance(this).setPhone(phone);
            CharloHelper.logDebug("Purchase completed.");
            setState(2);
        } else {
            // Any unsuccessful purchase result closes the activity.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // In AuthPresenter this drops the activity reference, so late responses are cached instead
        // of delivered.
        authGateway.onCancel();
        // The null check covers onCreate ending before the helper was created.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
    }

    /**
     * Get the charlo configuration that caller would need.
     *
     * @return a new CharloConfig instance
     */
    public abstract CharloConfig createConfig();
}
