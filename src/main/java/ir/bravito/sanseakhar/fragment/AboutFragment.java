/*
 * Shows one text fetched from the server, chosen by the mode argument: modes 1, 2 and 3 request
 * the ABOUT, SUB_MESSAGE and INVITE messages, and only mode 3 shows the action button. The text is
 * fetched when the view is built without one. It arrives through the MessageCallback methods and
 * is kept across recreation in the saved state. Until it arrives, the loading view is shown and
 * tapping it retries. The viewDestroyed flag is cleared in onCreateView and set in onDestroyView
 * and onDestroy, which keeps late callbacks away from unbound views.
 */
package ir.bravito.sanseakhar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.callback.MessageCallback;
import com.zalsavik.vas3gapi.exception.Vas3gException;
import com.zalsavik.vas3gapi.entity.Result;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import ir.bravito.sanseakhar.model.PageEvent;
import ir.bravito.sanseakhar.namayesh.R;
import ir.bravito.sanseakhar.util.AnalyticsTracker;
import ir.bravito.sanseakhar.view.SimpleLoadingView;

public class AboutFragment extends Fragment implements MessageCallback {

    @BindView(R.id.notice)
    TextView notice;

    @BindView(R.id.loading)
    SimpleLoadingView loading;

    @BindView(R.id.btnAction)
    Button btnAction;

    /**
     * Picks the message type in fetchText. It is read from the arguments written by newInstance,
     * so fragments need to be created through newInstance.
     */
    private int mode;
    /**
     * The fetched message. Null means not loaded yet, and that drives both the fetch in
     * onCreateView and the loading view in updateContentView.
     */
    private String text;
    private Unbinder unbinder;

    /**
     * Once set, request callbacks no longer touch the views.
     */
    boolean viewDestroyed;

    public static AboutFragment newInstance(int mode) {

        AboutFragment fragment = new AboutFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mode = args.getInt("mode");

        // The bundle is null on first creation. Afterwards the restored text is null if the
        // earlier fetch had not finished, so the view fetches again.
        if (savedInstanceState != null) {
            text = savedInstanceState.getString("text");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_about, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Reset because an instance whose view is rebuilt still carries the true set in
        // onDestroyView.
        viewDestroyed = false;

        if (mode != 3) {
            btnAction.setVisibility(View.GONE);
        }

        if (text == null) {
            fetchText();
        }
        updateContentView();

        return view;
    }

    private void updateContentView() {

        // Any failure leaves text null, so this branch is also the retry path: each tap on the
        // loading view starts a new request.
        if (text == null) {

            loading.setVisibility(View.VISIBLE);
            loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchText();
                }
            });

            notice.setVisibility(View.GONE);

        }
        else {

            loading.setVisibility(View.GONE);

            notice.setText(text);
            notice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
        viewDestroyed = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTracker.trackEvent("About Screen");
    }

    private void fetchText() {

        String type;
        if (mode == 1) {
            type = "ABOUT";
        }
        else if (mode == 2) {
            type = "SUB_MESSAGE";
        }
        else if (mode == 3) {
            type = "INVITE";
        }
        else {
            // Any other mode sends no request, so the loading view stays shown and tapping it does
            // nothing.
            return;
        }

        try {
            // This fragment is passed as the callback, so results arrive in onResponse and onFailure
            // below.
            Vas3gApiServices.getMessageAsync(getContext(), type, this);
        }
        catch (Vas3gException e) {
            // A failure at this point is logged and shown like a request failure.
            e.printStackTrace();
            loading.setState(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("text", text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        viewDestroyed = true;
    }

    @OnClick(R.id.btnAction)
    public void actionClicked() {

        // The button is only visible in mode 3. Tapping it posts to the default EventBus.
        EventBus.getDefault().post(new PageEvent(PageEvent.INVITE_CLOSE));
    }

    //region WebService callbacks
    @Override
    public void onResponse(Call<Result> call, Response<Result> response) {

        if (!viewDestroyed) {

            Result result = response.body();

            // A null body, as Retrofit gives for an unsuccessful HTTP response, gets the same
            // failure state as onFailure and leaves text null for a retry.
            if (result == null) {

                loading.setState(false);

            } else {

                // Stored first so that onSaveInstanceState saves it and a recreated fragment skips the
                // fetch.
                text = result.getMessage();
                updateContentView();
            }
        }
    }

    @Override
    public void onFailure(Call<Result> call, Throwable t) {

        if (!viewDestroyed) {

            loading.setState(false);
        }
    }
    //endregion
}
