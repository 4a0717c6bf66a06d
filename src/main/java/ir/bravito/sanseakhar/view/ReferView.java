/*
 * Referral-code panel that inflates its layout into itself, binds its views and turns button
 * clicks into AuthEvent posts on the default EventBus. Verify sends the input text as the payload,
 * and cancel sends no payload. setState swaps the button row for the progress row while a request
 * runs.
 */
package ir.bravito.sanseakhar.view;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ir.bravito.sanseakhar.model.AuthEvent;
import ir.bravito.sanseakhar.namayesh.R;

public class ReferView extends FrameLayout {

    @BindView(R.id.charlo_buttonsRoot)
    View buttonsRoot;
    @BindView(R.id.charlo_progressRoot)
    View progressRoot;
    @BindView(R.id.charlo_input_code)
    EditText input;
    @BindView(R.id.charlo_refer_notice)
    TextView notice;

    public ReferView(Context context) {
        super(context);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_refer, this, true);
        // The fields stay null until this bind, and the notice line below depends on it.
        ButterKnife.bind(this, this);

        // The bold look is faked through the paint rather than set by a bold typeface.
        notice.getPaint().setFakeBoldText(true);
    }

    @OnClick({R.id.charlo_btnVerify, R.id.charlo_btnCancel})
    public void handleClick(Button button) {
        // Any other id posts nothing.
        switch (button.getId()) {
            case R.id.charlo_btnVerify:
                // The text is sent as typed, without trimming, and may be empty.
                String code = input.getText().toString();
                EventBus.getDefault().post(new AuthEvent(AuthEvent.VERIFY_CLICK, code));
                break;
            case R.id.charlo_btnCancel:
                EventBus.getDefault().post(new AuthEvent(AuthEvent.CANCEL_CLICK));
                break;
        }
    }

    /**
     * true shows progress and hides the buttons, so no second click can post while loading.
     */
    public void setState(boolean loading) {
        if (loading) {
            progressRoot.setVisibility(VISIBLE);
            buttonsRoot.setVisibility(GONE);
        } else {
            progressRoot.setVisibility(GONE);
            buttonsRoot.setVisibility(VISIBLE);
        }
    }
}
