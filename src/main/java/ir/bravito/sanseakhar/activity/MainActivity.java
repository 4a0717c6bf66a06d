/*
 * With no signed-in user, it starts the login and closes itself. Otherwise it wires the three tabs
 * and the search button, shows page 0 on a first launch and restores the selected tab after
 * recreation. page is the one record of the current tab and is saved across recreation. EventBus
 * registration follows onStart and onStop, so page events reach only a started activity.
 */
package ir.bravito.sanseakhar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import de.greenrobot.event.EventBus;

import ir.bravito.sanseakhar.MyApplication;
import ir.bravito.sanseakhar.api.UserSession;
import ir.bravito.sanseakhar.fragment.AboutFragment;
import ir.bravito.sanseakhar.fragment.MyVideosFragment;
import ir.bravito.sanseakhar.fragment.VideoGridFragment;
import ir.bravito.sanseakhar.model.PageEvent;
import ir.bravito.sanseakhar.namayesh.R;

/**
 * The launcher. Shows one page at a time, chosen by its tab or by a PageEvent: 0 the genre grid,
 * 1 my videos, 2 the about text. INVITE lays the invite text over the page; INVITE_CLOSE takes it
 * away.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab view ids in page order; a tab's index in this array is its page number.
     */
    static final int[] TABS = {R.id.tabVideos, R.id.tabMyVideos, R.id.tabAbout};

    /**
     * -1 means nothing is shown yet, so the first showPage(0) is not skipped as a repeat.
     */
    int page = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While nobody is signed in, the login comes first.
        if (UserSession.getUser() == null) {
            // The early return after finish avoids inflating a layout the user would never see.
            MyApplication.getCharloClient().start();
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        findViewById(R.id.btnSearch).setOnClickListener(this);

        // After recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            showPage(0);
        } else {
            // Only the highlight and page are restored; calling showPage here would replace the
            // restored fragment with a new one.
            selectTab(savedInstanceState.getInt("page"));
        }
    }

    @Override
    public void onClick(View v) {
        // There is no early return, because the search id is not in TABS and the loop below finds
        // no match for it.
        if (v.getId() == R.id.btnSearch) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i] == v.getId()) {
                showPage(i);
            }
        }
    }

    /**
     * Replaces the page, so only the shown one is started and hears the EventBus.
     */
    public void showPage(int index) {
        // Ignores the page already shown and any index outside 0 to TABS.length - 1, so a stray
        // PageEvent number is dropped instead of picking a fragment.
        if (index == page || index < 0 || index >= TABS.length) {
            return;
        }
        // Index 2 is the only case left here; it gets AboutFragment with argument 1, while the
        // invite overlay uses the same fragment with 3.
        Fragment fragment = index == 0 ? new VideoGridFragment()
                : index == 1 ? new MyVideosFragment() : AboutFragment.newInstance(1);
        // commit is scheduled, so the fragment appears after this method returns, while selectTab
        // updates the highlight at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        selectTab(index);
    }

    void selectTab(int index) {
        page = index;
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == index);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events posted while the activity is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back into selectTab after recreation.
        outState.putInt("page", page);
    }

    public void onEvent(PageEvent event) {
        if (event.page == PageEvent.INVITE) {
            // The tag lookup keeps a second invite overlay from stacking up when INVITE arrives
            // twice.
            if (getSupportFragmentManager().findFragmentByTag("Invite") == null) {
                // On the back stack, so the back key closes it as INVITE_CLOSE does.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.inviteContainer, AboutFragment.newInstance(3), "Invite")
                        .addToBackStack("Invite").commit();
            }
        } else if (event.page == PageEvent.INVITE_CLOSE) {
            // Pops the top back-stack entry, and the invite overlay is the only entry this class
            // pushes.
            getSupportFragmentManager().popBackStack();
        } else {
            showPage(event.page);
        }
    }
}
