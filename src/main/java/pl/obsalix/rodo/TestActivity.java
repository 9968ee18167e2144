/*
 * Demo host for the consent screens. It registers itself as ConsentManager's listener and logs
 * every traffic event. Its buttons open the regulations link, open settings, wipe stored consent
 * data and switch between two consent types. The chosen type is kept in its own preferences file
 * and restored on start, before showIfRequired is called.
 */
package pl.obsalix.rodo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity implements RodoCallback {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pl_obsalix_rodosdk_test);

    // This is registered first, so events raised by any screen that showIfRequired opens at the
    // end of onCreate already reach onTrafficAction.
    ConsentManager.getInstance(this).listener = this;

    // Sets should_adjust_lang through the context that ConsentManager holds rather than this
    // activity, before any consent screen can open.
    RodoPreferences.getInstance(
      ConsentManager.getInstance(this).context
    ).prefs.edit().putBoolean("should_adjust_lang", true).apply();

    // Holds only the demo's chosen state, 1 or 2; a missing value is read as 1 below.
    final SharedPreferences testPrefs = getSharedPreferences("pl_obsalix_rodosdk_testprefs", MODE_PRIVATE);

    Button openRodoRegulations = findViewById(R.id.pl_obsalix_rodosdk_buttonRodoRegulations);
    openRodoRegulations.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        Toast.makeText(TestActivity.this, "Rodo regulations Clicked", Toast.LENGTH_SHORT).show();
        Log.d("TestActivity", "onClick: " + ConsentManager.getInstance(TestActivity.this).getRegulationUrl());
        // The regulations link opens in an outside app chosen through ACTION_VIEW; the URL is
        // fetched twice, once for the log.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ConsentManager.getInstance(TestActivity.this).getRegulationUrl()));
        startActivity(i);
      }
    });

    Button openRodoSettings = findViewById(R.id.pl_obsalix_rodosdk_buttonRodoSettings);
    openRodoSettings.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        Toast.makeText(TestActivity.this, "Rodo settings Clicked", Toast.LENGTH_SHORT).show();
        ConsentManager.openSettings(TestActivity.this, R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor);
      }
    });

    Button clearData = findViewById(R.id.pl_obsalix_rodosdk_buttonClearData);
    clearData.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        Toast.makeText(TestActivity.this, "Clear Data clicked", Toast.LENGTH_SHORT).show();
        // Removes every key from RodoPreferences' SharedPreferences, not only the consent flags.
        RodoPreferences.getInstance(TestActivity.this).prefs.edit().clear().apply();
      }
    });

    Button changeState1 = findViewById(R.id.pl_obsalix_rodosdk_state_1);
    changeState1.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        Toast.makeText(TestActivity.this, "state1 clicked", Toast.LENGTH_SHORT).show();
        testPrefs.edit().putInt("state", 1).apply();
        showState(1);
        // Switching state saves the choice and changes the consent type at once; RodoView reads
        // the type when it is built, so only screens opened afterwards use the new type.
        ConsentManager.getInstance(TestActivity.this).consentType =
          ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS;
      }
    });

    Button changeState2 = findViewById(R.id.pl_obsalix_rodosdk_state2);
    changeState2.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        Toast.makeText(TestActivity.this, "state2 clicked", Toast.LENGTH_SHORT).show();
        testPrefs.edit().putInt("state", 2).apply();
        showState(2);
        ConsentManager.getInstance(TestActivity.this).consentType =
          ConsentManager.ConsentType.ANALYTICS;
      }
    });

    // A state other than 1, including any unexpected stored value, selects ANALYTICS.
    if (testPrefs.getInt("state", 1) == 1) {
      showState(1);
      ConsentManager.getInstance(TestActivity.this).consentType =
        ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS;
    } else {
      showState(2);
      ConsentManager.getInstance(TestActivity.this).consentType = ConsentManager.ConsentType.ANALYTICS;
    }

    ConsentManager.showIfRequired(this, R.color.pl_obsalix_rodosdk_rodo_acceptButtonDefaultColor);
  }

  private void showState(int state) {
    TextView stateInfoTv = findViewById(R.id.pl_obsalix_rodosdk_stateInfoTextView);
    stateInfoTv.setText("state = " + state);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results with any other request code are ignored.
    if (requestCode == 9999) {
      if (resultCode == RESULT_OK) {
        Toast.makeText(this, "Result Ok", Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(this, "Result NOT Ok", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  public final void onAccepted() {
  }

  @Override
  public final void onDismissed() {
  }

  @Override
  public final void onTrafficAction(String ec1, String ec2, String ec3) {
    Log.d("RODO", "onTrafficAction: ec1 = " + ec1 + " ec2 = " + ec2 + " ec3 = " + ec3);
  }

  @Override
  public final void onViewShown(int hashcode) {
    //do nothing
  }

  @Override
  public final void onViewClosed(int hashcode) {
    //do nothing
  }
}
