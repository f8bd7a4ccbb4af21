/*
 * Shows a fixed privacy policy page in a WebView that fills the screen, titles the screen, and
 * sends a "privacy"/"read" tracking event each time the activity is created.
 */
package com.transsion.gamead.policy;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.transsion.gamead.EventTracker;
import com.transsion.gamead.proguard.Logger;

public class PolicyActivity extends Activity {
  private static final String PRIVACY_URL = "https://www.policy-host.example/static/h5sdk_policy/en.html";

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("GAD_Info", "Create Policy Activity.");
    WebView webView = new WebView(this);
    setContentView(webView);
    ActionBar actionBar = getActionBar();
    // getActionBar() returns null when the theme has no action bar, so the up arrow is enabled
    // only when there is one.
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    setTitle("User Privacy Policy");
    webView.loadUrl(PRIVACY_URL);
    EventTracker.track("privacy", "read", "", "");
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    // android.R.id.home is the up arrow, which closes this screen.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
