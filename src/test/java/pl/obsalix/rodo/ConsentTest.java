/*
 * Robolectric tests of the consent flow. ConsentManager decides whether RodoActivity must be
 * started for result. RodoActivity loads a consent page into a WebView, and the page URL carries
 * the three consent flags, the colour, and sometimes the type and language. RodoView holds the
 * accept button and also serves as the page's JavaScript bridge. Choices land in RodoPreferences
 * and are reported to the manager's listener, which a Recorder replaces before each test. Both
 * singletons carry state between activities within a test, so each test sets the consent type and
 * flags before it builds an activity and reads the URL.
 */
package pl.obsalix.rodo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.obsalix.parasol.AppTest;
import pl.obsalix.parasol.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConsentTest extends AppTest {

    /** Records what the consent module reports to its listeners. */
    static final class Recorder implements RodoCallback, RodoListener {
        final List<String> calls = new ArrayList<>();

        @Override public void onTrafficAction(String category, String action, String label) {
            // Traffic actions are kept as category/action/label, so tests match entries such as
            // rodo/klik/zaakceptuj; the other callbacks store one fixed word and drop any id.
            calls.add(category + "/" + action + "/" + label);
        }
        @Override public void onAccepted() { calls.add("accepted"); }
        @Override public void onDismissed() { calls.add("dismissed"); }
        @Override public void onViewShown(int id) { calls.add("shown"); }
        @Override public void onViewClosed(int id) { calls.add("closed"); }
        @Override public void onLoadFailed() { calls.add("failed"); }
    }

    private Recorder recorder;
    private RodoPreferences prefs;

    /**
     * Runs before every test, so the recorder sees only that test's reports, and a test that
     * clears the manager's listener leaves later tests unaffected.
     */
    @Before
    public void listen() {
        recorder = new Recorder();
        ConsentManager.getInstance(context()).listener = recorder;
        prefs = RodoPreferences.getInstance(context());
    }

    /**
     * Sets the manager's consent type first, then creates and resumes RodoActivity through setup.
     * With settings null no extras are put, so the activity picks its mode from stored preferences
     * alone. True opens settings mode and false the for-result screen, and is_started_for_result
     * is always the opposite of settings.
     */
    private static RodoActivity start(ConsentManager.ConsentType type, Boolean settings) {
        ConsentManager.getInstance(context()).consentType = type;
        Intent intent = new Intent(context(), RodoActivity.class);
        if (settings != null) {
            intent.putExtra("show_settings_key", settings);
            // This is a colour resource id, not a colour value;
            // badColourIdIsLoggedAndTheDefaultColourUsed shows what a raw colour does instead.
            intent.putExtra("view_color_key", pl.obsalix.parasol.R.color.regulationsTextColor);
            intent.putExtra("is_started_for_result", !settings);
        }
        return Robolectric.buildActivity(RodoActivity.class, intent).setup().get();
    }

    private static RodoView view(Activity activity) {
        return activity.findViewById(R.id.pl_obsalix_rodosdk_rodoContentView);
    }

    private static ShadowWebView web(Activity activity) {
        // The shadow records loaded URLs, back navigation and the registered JavaScript
        // interfaces.
        return shadowOf((WebView) activity.findViewById(R.id.contentWebView));
    }

    @Test
    public void showIfRequiredFollowsTypeAndFlags() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        clearInstance(ConsentManager.class);
        ConsentManager manager = ConsentManager.getInstance(host);
        // A manager got from an activity keeps that activity's application, not the activity
        // itself, as its context.
        assertSame(host.getApplication(), manager.context);
        manager.consentType = null;
        // With no consent type the screen is required here; the 7 passed in reaches the intent
        // unchanged as view_color_key, and the request code is 9999.
        assertTrue(ConsentManager.showIfRequired(host, 7));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9999, started.requestCode);
        assertEquals(RodoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("is_started_for_result", false));
        assertEquals(7, started.intent.getIntExtra("view_color_key", 0));

        // Trace with no type: turning the second flag on makes the screen not required, and
        // turning the first off makes it required again, so both the first and second flags count.
        prefs.setSecondChecked(true);
        assertFalse(ConsentManager.showIfRequired(host, 7));
        prefs.setFirstChecked(false);
        assertTrue(ConsentManager.showIfRequired(host, 7));

        // ANALYTICS ignores the first flag, which is still off, and returns false until the third
        // is turned off; POCZTA_INT with the third off is required as well.
        manager.consentType = ConsentManager.ConsentType.ANALYTICS;
        assertFalse(ConsentManager.showIfRequired(host, 7));
        prefs.setThirdChecked(false);
        assertTrue(ConsentManager.showIfRequired(host, 7));
        manager.consentType = ConsentManager.ConsentType.POCZTA_INT;
        assertTrue(ConsentManager.showIfRequired(host, 7));
    }

    @Test
    public void mainActivityRevealsContentOnConsentResult() {
        // With the third flag off the screen is required, so MainActivity keeps its content hidden
        // and starts RodoActivity for result.
        prefs.setThirdChecked(false);
        MainActivity activity = launchMain();
        assertEquals(View.GONE, activity.findViewById(pl.obsalix.parasol.R.id.content).getVisibility());
        Intent consent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(9999, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // Feeding RESULT_OK back for that same intent is what reveals the content.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(pl.obsalix.parasol.R.id.content).getVisibility());
    }

    @Test
    public void settingsModeLoadsFlagsColourAndType() {
        prefs.setSecondChecked(false);
        // Only the second flag is off, so the checked part reads 101 (first, second, third);
        // settings mode also appends the type and hides the accept button.
        RodoActivity activity = start(ConsentManager.ConsentType.ANALYTICS, true);
        assertEquals("https://privacy.example/app/cookies/privacy-policy,checked,101,app,android,color,2599b9,type,2",
                web(activity).getLastLoadedUrl());
        assertEquals(View.GONE, view(activity).acceptButton.getVisibility());
        // The button background and the URL's six-digit colour agree.
        assertEquals(0xFF2599B9, ((ColorDrawable) view(activity).acceptButton.getBackground()).getColor());
        assertTrue(recorder.calls.contains("rodo/wyswietlenie/ustawienia_prywatnosci"));
        assertTrue(recorder.calls.contains("shown"));
    }

    @Test
    public void splashModeAcceptStoresFlagsAndCloses() {
        // With the third flag off and settings false the splash page loads, and its URL has no
        // checked or type parts.
        prefs.setThirdChecked(false);
        RodoActivity activity = start(ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS, false);
        assertEquals("https://privacy.example/app/cookies/splash2,app,android,color,2599b9", web(activity).getLastLoadedUrl());
        assertEquals("Akceptuję", view(activity).acceptButton.getText().toString());
        assertTrue(recorder.calls.contains("rodo/wyswietlenie/plansza_po_splashu"));
        // RESULT_OK is already set before any button is pressed.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Accepting turns all three flags on, records accept_clicked, reports dismissed last and
        // finishes the activity.
        view(activity).acceptButton.performClick();
        assertTrue(prefs.isFirstChecked() && prefs.isSecondChecked() && prefs.isThirdChecked());
        assertTrue(prefs.prefs.getBoolean("accept_clicked", false));
        assertTrue(recorder.calls.contains("rodo/klik/zaakceptuj"));
        assertEquals("dismissed", recorder.calls.get(recorder.calls.size() - 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkboxChangedModeAcceptTurnsOnOnlyTheThirdForAnalytics() {
        // With is_checkbox_changed written straight into the raw preferences and no extras on the
        // intent, the action page loads; the first and third flags off give checked 010.
        prefs.prefs.edit().putBoolean("is_checkbox_changed", true).apply();
        prefs.setThirdChecked(false);
        prefs.setFirstChecked(false);
        RodoActivity activity = start(ConsentManager.ConsentType.ANALYTICS, null);
        assertEquals("https://privacy.example/app/cookies/privacy-policy-action,checked,110,app,android,color,2599b9",
                web(activity).getLastLoadedUrl());
        assertEquals("Włącz", view(activity).acceptButton.getText().toString());
        assertTrue(recorder.calls.contains("rodo/wyswietlenie/plansza-brak-dane"));

        // For ANALYTICS the button, labelled Włącz here, turns on only the third flag and leaves
        // the first off; it records remind_later_clicked rather than accept_clicked.
        view(activity).acceptButton.performClick();
        assertTrue(prefs.isThirdChecked());
        assertFalse(prefs.isFirstChecked());
        assertTrue(prefs.prefs.getBoolean("remind_later_clicked", false));
        assertTrue(recorder.calls.contains("rodo/klik/wlacz-brak-dane"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkboxChangedModeAddsTheLanguageOnce() {
        // Robolectric's default locale is en-US, so the language part is added.
        prefs.prefs.edit().putBoolean("is_checkbox_changed", true).putBoolean("should_adjust_lang", true).apply();
        // All flags on give 111, and lang,en is added once, after the colour.
        RodoActivity activity = start(ConsentManager.ConsentType.ANALYTICS, null);
        assertEquals("https://privacy.example/app/cookies/privacy-policy-action,checked,111,app,android,color,2599b9,lang,en",
                web(activity).getLastLoadedUrl());
    }

    @Test
    public void badColourIdIsLoggedAndTheDefaultColourUsed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // 0xFFFF8800 is a colour, not a resource id, so exactly one RODO_SDK_ERROR line is logged
        // and the colour falls back to 2599b9.
        ConsentManager.openSettings(host, 0xFFFF8800);
        // openSettings only starts the activity, so the started intent is replayed into a real
        // RodoActivity here.
        RodoActivity activity = Robolectric.buildActivity(RodoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(1, ShadowLog.getLogsForTag("RODO_SDK_ERROR").size());
        assertEquals(0xFF2599B9, ((ColorDrawable) view(activity).acceptButton.getBackground()).getColor());
        // The trailing comma shows that more parts still follow the colour in settings mode.
        assertTrue(web(activity).getLastLoadedUrl().contains(",color,2599b9,"));
    }

    @Test
    public void bridgeCallsFromThePage() {
        RodoActivity settings = start(ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS, true);
        // The page's MobileAppConnector object is the RodoView itself, so these calls stand in for
        // what the page would call.
        RodoView bridge = (RodoView) web(settings).getJavascriptInterface("MobileAppConnector");
        // Indexes 0 to 2 map to the first, second and third flags, reported as obsalix, partner
        // and dane_analityczne.
        bridge.changeCheckbox(0, false);
        bridge.changeCheckbox(1, true);
        bridge.changeCheckbox(2, false);
        assertFalse(prefs.isFirstChecked());
        assertTrue(prefs.isSecondChecked());
        assertFalse(prefs.isThirdChecked());
        assertTrue(recorder.calls.containsAll(List.of("rodo/klik/obsalix", "rodo/klik/partner", "rodo/klik/dane_analityczne")));
        // Closing in settings mode reports x-polityka_prywatnosci and finishes the activity.
        bridge.close();
        assertTrue(recorder.calls.contains("rodo/klik/x-polityka_prywatnosci"));
        assertTrue(settings.isFinishing());

        // After those changes, a start with settings false loads the action page with flags 010
        // instead of the splash page.
        RodoActivity changed = start(ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS, false);
        assertTrue(web(changed).getLastLoadedUrl().startsWith("https://privacy.example/app/cookies/privacy-policy-action,checked,010"));
        ((RodoView) web(changed).getJavascriptInterface("MobileAppConnector")).remindMeLater();
        assertTrue(recorder.calls.contains("rodo/klik/na_pozniej"));
        assertTrue(changed.isFinishing());

        // Clearing the raw preferences and turning the third flag off brings the splash page back.
        // Closing there counts as acceptance: it is reported as x_akceptacja rather than
        // zaakceptuj and turns the third flag on.
        prefs.prefs.edit().clear().apply();
        prefs.setThirdChecked(false);
        RodoActivity splash = start(ConsentManager.ConsentType.ANALYTICS, false);
        ((RodoView) web(splash).getJavascriptInterface("MobileAppConnector")).close();
        assertTrue(recorder.calls.contains("rodo/klik/x_akceptacja"));
        assertFalse(recorder.calls.contains("rodo/klik/zaakceptuj"));
        assertTrue(prefs.isThirdChecked());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashCloseRecordsAcceptanceWithoutATrafficListener() {
        // With no manager listener no traffic actions reach the recorder, so the view's own
        // listener sees only accepted, while the flags and accept_clicked are still stored.
        ConsentManager.getInstance(context()).listener = null;
        prefs.setThirdChecked(false);
        // Built directly, with no activity, and its mode set by hand.
        RodoView splash = new RodoView(context());
        splash.listener = recorder;
        splash.setMode(RodoActivity.Mode.SPLASH);
        splash.close();
        assertTrue(prefs.isThirdChecked());
        assertTrue(prefs.prefs.getBoolean("accept_clicked", false));
        assertEquals(List.of("accepted"), recorder.calls);
    }

    @Test
    public void backWalksHistoryOnlyInSettings() {
        RodoActivity settings = start(ConsentManager.ConsentType.ANALYTICS, true);
        // In settings mode, back first walks WebView history and finishes only when none is left;
        // the splash page ignores back.
        web(settings).setCanGoBack(true);
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
        assertEquals(1, web(settings).getGoBackInvocations());
        web(settings).setCanGoBack(false);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        RodoActivity splash = start(ConsentManager.ConsentType.ANALYTICS, false);
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
    }

    @Test
    public void loadErrorShowsOneDialogThatRetriesOrCloses() {
        RodoActivity activity = start(ConsentManager.ConsentType.ANALYTICS, true);
        WebView webView = activity.findViewById(R.id.contentWebView);
        String url = web(activity).getLastLoadedUrl();
        // Every proxied method returns whether its own name is isForMainFrame, so the error looks
        // like one for the main page; only calls that expect a boolean can be answered.
        WebResourceRequest page = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame"));
        webView.getWebViewClient().onReceivedHttpError(webView, page, null);
        // A second error while the dialog is up adds no second dialog.
        webView.getWebViewClient().onReceivedHttpError(webView, page, null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ups!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Loading another page first proves that the positive button really reloads the original
        // URL.
        webView.loadUrl("about:blank");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(url, web(activity).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // The negative button is clicked on the same dialog object, so a later error shows that
        // dialog again; cancelling finishes the activity.
        webView.getWebViewClient().onReceivedHttpError(webView, page, null);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void regulationUrlAddsEnglishWhenAdjustingLanguage() {
        // The default locale is JVM-wide, so it is restored in finally to keep other tests on
        // their own locale.
        Locale original = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            // Without should_adjust_lang no language part is added, even for English.
            assertEquals("https://terms.example/regulamin-aplikacje", ConsentManager.getInstance(context()).getRegulationUrl());
            prefs.prefs.edit().putBoolean("should_adjust_lang", true).apply();
            assertEquals("https://terms.example/regulamin-aplikacje,lang,en", ConsentManager.getInstance(context()).getRegulationUrl());
            // A Polish default locale adds nothing, even when adjusting.
            Locale.setDefault(new Locale("pl"));
            assertEquals("https://terms.example/regulamin-aplikacje", ConsentManager.getInstance(context()).getRegulationUrl());
        } finally {
            Locale.setDefault(original);
        }
    }

    @Test
    public void testHostSwitchesStateOpensSettingsAndClearsData() {
        // TestActivity starts in state 1 and at once starts RodoActivity for result; RESULT_OK
        // makes it show the toast Result Ok.
        TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView state = host.findViewById(R.id.pl_obsalix_rodosdk_stateInfoTextView);
        assertEquals("state = 1", state.getText().toString());
        Intent consent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(RodoActivity.class.getName(), consent.getComponent().getClassName());
        shadowOf(host).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals("Result Ok", ShadowToast.getTextOfLatestToast());

        // The state 2 button sets the manager's type to ANALYTICS.
        host.findViewById(R.id.pl_obsalix_rodosdk_state2).performClick();
        assertEquals("state = 2", state.getText().toString());
        assertEquals(ConsentManager.ConsentType.ANALYTICS, ConsentManager.getInstance(host).consentType);

        host.findViewById(R.id.pl_obsalix_rodosdk_buttonRodoSettings).performClick();
        assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra("show_settings_key", false));
        // The regulations button starts an activity whose data is the regulation URL.
        host.findViewById(R.id.pl_obsalix_rodosdk_buttonRodoRegulations).performClick();
        assertTrue(shadowOf(host).getNextStartedActivity().getDataString().startsWith("https://terms.example/regulamin-aplikacje"));

        prefs.setThirdChecked(false);
        // Clearing data empties every stored preference, yet a new TestActivity still shows state
        // 2, so the state is not kept in those preferences.
        host.findViewById(R.id.pl_obsalix_rodosdk_buttonClearData).performClick();
        assertTrue(prefs.prefs.getAll().isEmpty());


        TestActivity again = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals("state = 2", ((TextView) again.findViewById(R.id.pl_obsalix_rodosdk_stateInfoTextView)).getText().toString());
    }

    @Test
    public void boardAndEnableKeysNameTheUncheckedFlags() {
        ConsentManager.ConsentType partners = ConsentManager.ConsentType.INT_PARTNERS_ANALYTICS;
        prefs.setFirstChecked(false);
        prefs.setSecondChecked(false);
        prefs.setThirdChecked(false);
        // Board keys name each unchecked flag after plansza-brak-: first int, second part, third
        // dane, joined by underscores. With all flags on the key is empty.
        assertEquals("plansza-brak-int_part_dane", prefs.getBoardKey(partners));
        assertEquals("wlacz-brak-int_part_dane", prefs.getEnableKey(partners));
        prefs.setThirdChecked(true);
        assertEquals("plansza-brak-int_part", prefs.getBoardKey(partners));
        prefs.setSecondChecked(true);
        // Enable keys use the same names: with only the first flag off it is wlacz-brak-int, and
        // POCZTA_INT with all flags on gives wlacz-brak-dane.
        assertEquals("wlacz-brak-int", prefs.getEnableKey(partners));
        prefs.setFirstChecked(true);
        assertEquals("", prefs.getBoardKey(partners));
        assertEquals("wlacz-brak-dane", prefs.getEnableKey(ConsentManager.ConsentType.POCZTA_INT));
        // The checked part writes the three flags in order, each as 1 or 0.
        assertEquals(",checked,101", RodoLinkBuilder.buildCheckedParam(true, false, true));
    }
}
