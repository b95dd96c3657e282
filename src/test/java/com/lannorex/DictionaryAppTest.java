/*
 * Drives one app's MainActivity under Robolectric the way a user would, and checks what appears
 * against a new local DictionaryService started for each test. Setup starts the service on a free
 * port and writes its address into the dictionary.url system property. It then checks that the
 * launcher intent names the subclass's activity and starts that activity with window focus;
 * teardown stops the service. Views and strings are found by resource name in the activity's own
 * package, so one class serves every app. Lookup replies arrive later, so tests poll with
 * waitUntil, running the main looper between tries.
 */
package com.lannorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import dictionary.DictionaryService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs each of the five apps offers, run through its MainActivity against the dictionary
 * service stand-in; each app's MainActivityTest runs them on its own code.
 */
public abstract class DictionaryAppTest {

    /**
     * Setup asserts that the launcher intent names this class before it builds the activity.
     */
    private final Class<? extends Activity> mainActivity;
    /**
     * The word each lookup of "tree" must show inside an <li>. After the direction is swapped,
     * looking up this word must list "tree".
     */
    private final String translationOfTree;
    /**
     * Protected so subclasses can stop the server mid-test to make the service unreachable.
     */
    protected DictionaryService service;
    private ActivityController<? extends Activity> controller;
    /**
     * Replaced after each configuration change. Every helper reads this field, so it sees the
     * current activity rather than the destroyed one.
     */
    protected Activity activity;

    protected DictionaryAppTest(Class<? extends Activity> mainActivity, String translationOfTree) {
        this.mainActivity = mainActivity;
        this.translationOfTree = translationOfTree;
    }

    @Before
    public void startAsTheLauncherDoes() throws Exception {
        // Port 0 lets the system choose a free port, and getPort then reports the one actually
        // bound. Each test gets a new port, so the property is rewritten every time.
        service = new DictionaryService(0);
        System.setProperty("dictionary.url", "http://127.0.0.1:" + service.getPort() + "/");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails early if the manifest's launcher entry points at some other activity.
        assertEquals(mainActivity.getName(), launch.getComponent().getClassName());
        // Gives the window focus as a phone does after launch; the search test later asserts that
        // the field is focused.
        controller = Robolectric.buildActivity(mainActivity, launch).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void startShowsTitleEmptyWordPageAndClosedDrawer() {
        assertEquals(string("app_name"), ((Toolbar) view("toolbar")).getTitle().toString());
        // The start page is read through getLastLoadData, not page(). page() only sees
        // loadDataWithBaseURL calls, which stay null here.
        assertEquals(string("emptyWord"), web().getLastLoadData().data);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void searchButtonShowsThePageAndSelectsTheWord() throws Exception {
        search("tree");
        // page() is null until the first loadDataWithBaseURL, so this waits for the first reply
        // page.
        waitUntil(() -> page() != null);
        assertTrue(page(), page().contains("<li>" + translationOfTree + "</li>"));
        // Selection 0 to 4 spans all four letters of "tree".
        assertEquals(0, field().getSelectionStart());
        assertEquals(4, field().getSelectionEnd());
        assertTrue(field().isFocused());
    }

    @Test
    public void searchButtonAsksForAWordWhenTheFieldIsEmpty() {
        search("");
        assertEquals(string("please_enter_a_word"), web().getLastLoadData().data);
    }

    @Test
    public void enterShowsTheWaitPageOnKeyDownAndLooksUpOnKeyUp() throws Exception {
        field().setText("tree");
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The wait page is already there on key down, with no polling, so it is shown
        // synchronously.
        assertEquals(string("waitMessage"), page());
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The lookup starts only on key up, so the translation has to be polled for.
        waitUntil(() -> page().contains(translationOfTree));
        assertTrue(page(), page().contains("<li>" + translationOfTree + "</li>"));
    }

    @Test
    public void typingListsTheServiceWordsAndPickingOneLooksItUp() throws Exception {
        field().setText("ho");
        // The adapter stays empty until the suggestion reply is filled in.
        waitUntil(() -> field().getAdapter().getCount() > 0);
        List<Object> suggestions = new ArrayList<>();
        for (int i = 0; i < field().getAdapter().getCount(); i++) {
            suggestions.add(field().getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("horse", "hot", "hotel", "house"), suggestions);
        field().showDropDown(); // a phone shows it on its own; Robolectric's window counts as hidden
        ListPopupWindow dropdown = ReflectionHelpers.getField(field(), "mPopup");
        // Position 3 is the fourth entry of horse, hot, hotel, house, so this picks "house".
        dropdown.getListView().performItemClick(null, 3, 3);
        assertEquals("house", field().getText().toString());
        waitUntil(() -> page().contains("house"));
        // The service puts the looked-up word in an <h2>, which shows the tapped word was looked
        // up.
        assertTrue(page(), page().contains("<h2>house</h2>"));

        field().setText("tree"); // a tapped suggestion leaves no Enter to swallow
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> page().contains(translationOfTree));
        assertTrue(page(), page().contains("<li>" + translationOfTree + "</li>"));
    }

    @Test
    public void lookupWithoutNetworkShowsNoNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app shows the no_network page at once, so the test asserts it
        // without polling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search("tree");
        assertEquals(string("no_network"), page());
    }

    @Test
    public void lookupWithTheServiceUnreachableSaysSoAndKeepsTheWord() throws Exception {
        service.stop();
        field().setText("tree");
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Waits until the wait page is replaced, then expects a fixed error text while the typed
        // word stays in the field.
        waitUntil(() -> !page().equals(string("waitMessage")));
        assertEquals("That didn't work!", page());
        assertEquals("tree", field().getText().toString());
    }

    @Test
    public void swapTurnsTitleToastAndLookupsAround() throws Exception {
        view("changeButton").performClick();
        String from = string("selectFrom");
        String to = string("selectTo");
        // If selectFrom is A and selectTo is B, the title becomes "B A " plus the dictionary
        // string, and the toast reads "B->A".
        assertEquals(to + " " + from + " " + string("dictionary"), ((Toolbar) view("toolbar")).getTitle().toString());
        assertEquals(to + "->" + from, ShadowToast.getTextOfLatestToast());
        // Searching the translation after the swap must list "tree", which shows lookups now run
        // in the reverse direction.
        search(translationOfTree);
        waitUntil(() -> page() != null);
        assertTrue(page(), page().contains("<li>tree</li>"));
    }

    @Test
    public void helpOpensTheHelpDialogAndClosesTheDrawer() {
        pickFromDrawer("nav_help");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string("help_dialog_title"), shadowOf(dialog).getTitle().toString());
        assertEquals(string("help_dialog_text"), shadowOf(dialog).getMessage().toString());
        assertEquals(string("ok"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() {
        pickFromDrawer("nav_rate");
        String app = activity.getPackageName();
        assertEquals("market://details?id=" + app, shadowOf(activity).getNextStartedActivity().getDataString());

        // With checking on, an intent that no activity can handle fails to start. A browser that
        // accepts http and https is registered so that the app's web-page fallback resolves and is
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        IntentFilter webPages = new IntentFilter(Intent.ACTION_VIEW);
        webPages.addCategory(Intent.CATEGORY_DEFAULT);
        webPages.addDataScheme("http");
        webPages.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, webPages);
        pickFromDrawer("nav_rate");
        String webPage = shadowOf(activity).getNextStartedActivity().getDataString();
        // endsWith accepts either the http or the https scheme.
        assertTrue(webPage, webPage.endsWith("://play.google.com/store/apps/details?id=" + app));
    }

    @Test
    public void privacyPolicyOpensItsPage() {
        pickFromDrawer("nav_privacy_policy");
        assertEquals(string("privacy_policy_url"), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        drawer().openDrawer(GravityCompat.START);
        settleDrawer();
        // The first back press must only close the open drawer.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationKeepsTheWordAndLooksItUpAgain() throws Exception {
        field().setText("tree");
        // Adding landscape and calling configurationChange may recreate the activity, so the field
        // is fetched from the controller again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        activity = controller.get();
        // The new activity has not loaded a reply yet, so this waits until it repeats the lookup.
        waitUntil(() -> page() != null);
        assertEquals("tree", field().getText().toString());
        assertTrue(page(), page().contains("<li>" + translationOfTree + "</li>"));

        field().setText(translationOfTree); // the swapped direction survives a rotation too
        view("changeButton").performClick();
        String swappedTitle = ((Toolbar) view("toolbar")).getTitle().toString();
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        activity = controller.get();
        waitUntil(() -> page() != null);
        assertEquals(swappedTitle, ((Toolbar) view("toolbar")).getTitle().toString());
        assertTrue(page(), page().contains("<li>tree</li>"));
    }

    private void search(String word) {
        field().setText(word);
        view("submitButton").performClick();
    }

    private void pickFromDrawer(String item) {
        drawer().openDrawer(GravityCompat.START);
        settleDrawer();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        NavigationView navigation = view("nav_view");
        navigation.getMenu().performIdentifierAction(id(item, "id"), 0);
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    private int id(String name, String type) {
        // getIdentifier gives 0 for a name that this package lacks. Resolving names in the
        // activity's package lets the same names work in each app.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private String string(String name) {
        return activity.getString(id(name, "string"));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        // The cast is unchecked, so a wrong T fails only where the caller uses the view.
        return (T) activity.findViewById(id(name, "id"));
    }

    private AutoCompleteTextView field() {
        return view("txtLang");
    }

    private DrawerLayout drawer() {
        return view("drawer_layout");
    }

    private ShadowWebView web() {
        return shadowOf((WebView) view("wvResult"));
    }

    private String page() {
        // Only loadDataWithBaseURL pages count here; it gives null before the first one.
        ShadowWebView.LoadDataWithBaseURL last = web().getLastLoadDataWithBaseURL();
        return last == null ? null : last.data;
    }

    /** Runs the drawer's animation frames, which a phone runs while drawing. */
    private void settleDrawer() {
        // Fifty frames of 20 ms give the open or close animation one second of simulated time.
        for (int frame = 0; frame < 50; frame++) {
            drawer().computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 100 times with 50 ms sleeps, about five seconds, and returns silently on
        // timeout, so the caller's next assertion reports the failure. The sleep lets a reply
        // arrive, and idle runs whatever it posted to the main looper.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
