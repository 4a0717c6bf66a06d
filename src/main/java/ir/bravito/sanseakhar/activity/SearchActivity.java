/*
 * Runs a search screen where every text change reschedules a search, and the trimmed term is
 * posted as a String event on the default EventBus after a short debounce on a main-thread
 * Handler. Closing clears a typed term first and exits with a fade only when the field is already
 * empty.
 */
package ir.bravito.sanseakhar.activity;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ir.bravito.sanseakhar.fragment.SearchVideosFragment;
import ir.bravito.sanseakhar.namayesh.R;

public class SearchActivity extends BaseActivity {

  @BindView(R.id.inputTerm) EditText inputTerm;

  /**
   * Read by searchRunnable when it fires, so only the newest term is posted.
   */
  String searchTerm;

  android.os.Handler handler = new android.os.Handler();

  Runnable searchRunnable = new Runnable() {
    @Override public void run() {
      Log.d("TERM", searchTerm);
      EventBus.getDefault().post(searchTerm);
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    setContentView(R.layout.activity_search);
    ButterKnife.bind(this);

    inputTerm.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // ignore
      }

      @Override public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        scheduleSearch(charSequence.toString());
      }

      @Override public void afterTextChanged(Editable editable) {
        // ignore
      }
    });

    // put the search fragment into the container
    if (getSupportFragmentManager().findFragmentByTag("Search") == null) {
      // create new fragment to show videos
      SearchVideosFragment moviesFragment = new SearchVideosFragment();
      // The tag check stops a recreated activity from adding a second fragment beside the one the
      // fragment manager restored.
      getSupportFragmentManager().beginTransaction().add(R.id.container, moviesFragment, "Search").commit();
    }
  }

  @Override public void onBackPressed() {
    exitWithAnimation();
  }

  @OnClick(R.id.btnClose) public void close() {
    String text = inputTerm.getText().toString().trim();
    if (text.length() == 0) {
      exitWithAnimation();
    } else {
      inputTerm.setText("");
    }
  }

  public void exitWithAnimation() {
    finish();
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  public void scheduleSearch(String keyword) {
    searchTerm = keyword.trim();
    handler.removeCallbacks(searchRunnable);
    // Terms under two characters post at once; longer ones wait 700 ms, and each keystroke cancels
    // the pending run, e.g. "abc" typed within 700 ms of "ab" posts only "abc".
    if(searchTerm.length() < 2) {
      handler.post(searchRunnable);
    }else {
      handler.postDelayed(searchRunnable, 700);
    }
  }

  @Override protected void onStop() {
    super.onStop();
    // Drops a pending search so nothing is posted once the screen is stopped.
    handler.removeCallbacks(searchRunnable);
  }
}
