/*
 * Footer loading indicator that inflates its layout into itself and switches between a progress
 * row and a reload notice. setState(true) shows progress and disables the clickable root;
 * setState(false) shows the reload notice and enables the root. So a listener passed through
 * setOnClickListener fires only in the reload state. The tint methods recolour the notices and the
 * progress spinner.
 */
package ir.bravito.sanseakhar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ir.bravito.sanseakhar.namayesh.R;

public class SimpleLoadingView extends LinearLayout {

    @BindView(R.id.loadingRoot)
    View root;
    @BindView(R.id.footerProgressRoot)
    View progressRoot;
    @BindView(R.id.footerReloadNotice)
    TextView reloadNotice;
    @BindView(R.id.footerLoadingNotice)
    TextView loadingNotice;

    public SimpleLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public SimpleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.footer_loading_simple, this, true);
        ButterKnife.bind(this, this);

        // The root starts disabled, so clicks do nothing until setState(false).
        root.setEnabled(false);
    }

    public void setLoadingNotice(int resId) {
        loadingNotice.setText(resId);
    }

    public void setLoadingNoticeVisibility(boolean visible) {
        loadingNotice.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Turns both notices and the spinner white on every SDK level.
     */
    public void applyLightTint() {
        loadingNotice.setTextColor(Color.WHITE);
        reloadNotice.setTextColor(Color.WHITE);

        ((ProgressBar) progressRoot.findViewById(R.id.footerProgress)).getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    public void applyAccentTint() {
        tintProgress(R.color.accent);
    }

    /**
     * color is a color resource id resolved through ContextCompat, not an ARGB value.
     */
    public void tintProgress(int color) {
        // The spinner is recoloured only below Lollipop; on newer versions this call changes
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((ProgressBar) progressRoot.findViewById(R.id.footerProgress)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setState(boolean loading) {
        if (loading) {
            progressRoot.setVisibility(VISIBLE);
            reloadNotice.setVisibility(GONE);
        } else {
            progressRoot.setVisibility(GONE);
            reloadNotice.setVisibility(VISIBLE);
        }
        root.setEnabled(!loading);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        root.setOnClickListener(l);
    }
}
