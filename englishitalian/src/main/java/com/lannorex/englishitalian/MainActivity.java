/*
 * Runs the dictionary screen: a text field with server-backed autocomplete, a submit button, a
 * button that swaps the translation direction, and a WebView showing the HTML page returned for a
 * word. Lookups go through performNetworkLookup, which asks Dictionary for the URL and sends it
 * through a Volley queue that is created in onCreate and stopped in onDestroy. The direction is
 * held as display names plus request parameters, which are swapped together and saved and restored
 * across recreation. Enter, suggestion clicks and the submit button all start lookups, coordinated
 * through isSuggestionSelected.
 */
package com.lannorex.englishitalian;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    private WebView wvResult;
    private AutoCompleteTextView txtLang;
    /**
     * Supplies the dropdown, and its filter fetches matches from the server as the user types.
     */
    private SuggestionAdapter adapterSuggestion;
    /**
     * strSelectFrom and strSelectTo are display names used in the title and toast, while the Param
     * pair goes into request URLs; swapping and restoring keep both pairs in step.
     */
    String strWord, strSelectFrom, strSelectTo, strSelectFromParam, strSelectToParam;
    /**
     * Created while the activity is constructed; it reads string resources only when a URL is
     * built, which happens after onCreate.
     */
    private Dictionary dictionary = new Dictionary(this);
    private static final int DIALOG_HELP = 1;
    static final String WORD = "word";
    static final String SELECT_FROM = "selectFrom";
    static final String SELECT_TO = "selectTo";
    static final String SELECT_FROM_PARAM = "selectFromParam";
    static final String SELECT_TO_PARAM = "selectToParam";
    private DrawerLayout drawer;
    private ImageButton submitButton, changeButton;
    private boolean isCompleted = false;

    private boolean isSuggestionSelected = false; // to avoid normal search when a suggestion is selected

    RequestQueue queue;

    /**
     * Every WebView load in this class passes this type and encoding.
     */
    final String mimeType = "text/html";
    final String encoding = "UTF-8";
    /**
     * When true, onCreate requests a banner ad.
     */
    private boolean adEnabled = true;
    private AdView mAdView;
    private String result = "";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        queue = Volley.newRequestQueue(this);
        wvResult = (WebView) findViewById(R.id.wvResult);

        // Shows the empty-word text until the first lookup replaces it.
        wvResult.loadData(getString(R.string.emptyWord), mimeType, encoding);

        txtLang = (AutoCompleteTextView) findViewById(R.id.txtLang);
        adapterSuggestion = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line);
        txtLang.setAdapter(adapterSuggestion);
        // Enter is handled in two phases: on key down the wait message is shown and the suggestion
        // flag is cleared, and on key up the lookup runs. Every path returns false, so the field
        // still gets its default key handling.
        txtLang.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Completing an open dropdown can fire the item-click handler, which sets
                    // isSuggestionSelected and starts its own lookup.
                    if (txtLang.isPopupShowing()) {
                        txtLang.performCompletion();
                    }
                    // Skips the lookup when a suggestion click already started one, and clears the
                    // flag so the next Enter searches normally.
                    if (!isSuggestionSelected) {
                        performNetworkLookup();
                        isCompleted = true;
                        return false;
                    } else {
                        isSuggestionSelected = false;
                    }
                } else if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Cleared before completion so the flag reflects only a click made during this
                    // key press.
                    isSuggestionSelected = false;
                    if (txtLang.isPopupShowing()) {
                        txtLang.performCompletion();
                    }

                    // The wait text shows at once, and the request's response or error text
                    // replaces it.
                    wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                    setProgressBarIndeterminateVisibility(true);
                }
                isCompleted = false;
                return false;
            }
        });

        // Picking a suggestion looks it up at once; the flag stops the following Enter key-up from
        // sending a second request.
        txtLang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                           @Override
                                           public void onItemClick(AdapterView parent, View view, int position, long id) {
                                               isSuggestionSelected = true;
                                               wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                                               setProgressBarIndeterminateVisibility(true);
                                               performNetworkLookup();
                                           }
                                       }
        );

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                MainActivity.this.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                view.requestFocus();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The starting direction comes from string resources, and onRestoreInstanceState may
        // replace it.
        strSelectFrom = getString(R.string.selectFrom);
        strSelectTo = getString(R.string.selectTo);
        strSelectFromParam = getString(R.string.selectFromParam);
        strSelectToParam = getString(R.string.selectToParam);

        submitButton = (ImageButton) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                // Perform action on click
                                                strWord = txtLang.getText().toString();
                                                // An empty field gets a prompt instead of a request.
                                                if (strWord.length() < 1) {
                                                    wvResult.loadData(getString(R.string.please_enter_a_word), mimeType, encoding);
                                                    setProgressBarIndeterminateVisibility(false);
                                                } else {
                                                    // Compares the request parameters, not the display
                                                    // names; equal values mean both sides name the same
                                                    // language.
                                                    if (strSelectFromParam.equals(strSelectToParam)) {
                                                        wvResult.loadData(getString(R.string.please_select_different_languages), mimeType, encoding);
                                                    } else {
                                                        performNetworkLookup();
                                                    }
                                                }
                                            }
                                        }
        );

        changeButton = (ImageButton) findViewById(R.id.changeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                // Perform action on click
                                                String tempLanguage = strSelectFrom;
                                                // Names and parameters are swapped as pairs so the
                                                // title, toast and next request agree; a second tap
                                                // restores the first direction.
                                                strSelectFrom = strSelectTo;
                                                strSelectTo = tempLanguage;

                                                String tempLanguageParam = strSelectFromParam;
                                                strSelectFromParam = strSelectToParam;
                                                strSelectToParam = tempLanguageParam;

                                                txtLang.requestFocus();
                                                setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));

                                                Toast.makeText(MainActivity.this, (strSelectFrom + "->" + strSelectTo), Toast.LENGTH_SHORT).show();
                                            }
                                        }
        );

        if (adEnabled) {
            showAdmob();
        }
    }

    public void showAdmob() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the activity only when the drawer is shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get the menu inflater
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_help) {
            showDialog(DIALOG_HELP);
        } else if (id == R.id.nav_rate) {
            // Tries the store app first and falls back to the store's web page when no app handles
            // market URIs. NO_HISTORY keeps the store out of the back stack, and the document
            // flags open it as a separate task.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_privacy_policy) {
                Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(privacyPolicyIntent);
        }

        // Each item, matched or not, closes the drawer and is reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * True only when an active network exists and is connected; no active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Offline, shows the no-network text and sends nothing. Online, reads the word from the field
     * again, so callers need not set strWord first, and an empty word resets the view. Volley
     * delivers both callbacks on the main thread, so they can update the views directly.
     */
    private void performNetworkLookup() {
        if (isOnline()) {
            isCompleted = true;
            strWord = txtLang.getText().toString();
            if (strWord.length() < 1) {
                wvResult.loadData(getString(R.string.emptyWord), mimeType, encoding);
                setProgressBarIndeterminateVisibility(false);
            } else {

                String url = dictionary.getUrl(strWord, strSelectFromParam, strSelectToParam);
// Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                wvResult.loadDataWithBaseURL(null, response, mimeType, encoding, "about:blank");
                                isCompleted = false;
                                // Selecting the word lets the next typing replace it.
                                txtLang.selectAll();
                                if (!txtLang.isFocused()) {
                                    txtLang.requestFocus();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the message goes into the result view and replaces the wait
                        // message; the user's word stays.
                        wvResult.loadDataWithBaseURL(null, "That didn't work!", mimeType, encoding, "about:blank");
                    }
                });
// Add the request to the RequestQueue.
                queue.add(stringRequest);
            }
        } else {
            // As after a response, the word is selected and the field focused so the user can
            // retry.
            wvResult.loadDataWithBaseURL(null, getString(R.string.no_network), mimeType, encoding, "about:blank");
            txtLang.selectAll();
            if (!txtLang.isFocused()) {
                txtLang.requestFocus();
            }
        }

    }

    /**
     * Keeps its own list instead of the ArrayAdapter storage, so count and items come from that
     * list, which the filter replaces as a whole.
     */
    private class SuggestionAdapter extends ArrayAdapter<String> {

        private List<String> list = new ArrayList<String>();

        public SuggestionAdapter(Context context, int viewId) {
            super(context, viewId);
        }

        public int getCount() {
            return list.size();
        }

        public String getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Runs a blocking server fetch using the current direction parameters.
         */
        public List<String> update(String strPartial) {

            return dictionary.getSuggestions(strPartial, strSelectFromParam, strSelectToParam);
        }

        public Filter getFilter() {
            Filter filter = new Filter() {

                // Runs on the main thread after filtering. A null or empty result keeps the
                // previous list and only reports the data as invalid.
                public void publishResults(CharSequence constraint, FilterResults results) {

                    if (results != null && results.count > 0) {
                        list = (List<String>) results.values;
                        for (int i = 0; i < list.size(); i++) {
                            System.out.println("tracelog MainActivity strList " + i + ": " + list.get(i));
                        }
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                // Runs on the filter's worker thread, where the blocking fetch is allowed. Keeps
                // only non-blank entries that start with the typed text, case-sensitively: typing
                // "ap" with a reply of apple, Apricot and ape keeps apple and ape. A null
                // constraint returns null, which publishResults treats as no results.
                public FilterResults performFiltering(CharSequence constraint) {

                    if (constraint != null) {
                        FilterResults filterResults = new FilterResults();
                        List<String> retList = update(constraint.toString());
                        List<String> strNewList = new ArrayList<String>();
                        for (String strElement : retList) {
                            System.out.println("tracelog MainActivity element: " + strElement);
                            if (constraint != null && constraint.length() > 0) {
                                System.out.println("tracelog MainActivity element 1 inside: " + strElement);
                                if (strElement.startsWith(constraint.toString(), 0)) {
                                    if (strElement.trim().length() > 0) {
                                        strNewList.add(strElement);
                                    }
                                    System.out.println("tracelog MainActivity element 2 inside: " + strElement);
                                }
                            }
                        }
                        filterResults.values = strNewList;
                        filterResults.count = strNewList.size();

                        return filterResults;
                    } else {
                        return null;
                    }
                }
            };
            return filter;
        }

        /**
         * Replaces the backing list without notifying the view.
         */
        public void setList(List<String> list) {
            this.list = list;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than DIALOG_HELP return null.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_HELP:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.help_dialog_title)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // An empty handler is enough, because the positive button dismisses
                            // the dialog.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.setMessage(getString(R.string.help_dialog_text));
                dialog = alertDialog;
            // DIALOG_HELP falls through to the empty default, so the built dialog is still
            // returned.
            default:
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads when the activity is destroyed.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Saves the typed word under WORD and the language direction so they can be put back
        // after recreation.
        savedState.putString(WORD, txtLang.getText().toString());
        savedState.putString(SELECT_FROM, strSelectFrom);
        savedState.putString(SELECT_TO, strSelectTo);
        savedState.putString(SELECT_FROM_PARAM, strSelectFromParam);
        savedState.putString(SELECT_TO_PARAM, strSelectToParam);
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        // Restores the direction saved by onSaveInstanceState, then reruns the lookup for the
        // saved word so the result view is filled again; an empty word only shows the empty-word
        // text.
        strSelectFrom = savedState.getString(SELECT_FROM);
        strSelectTo = savedState.getString(SELECT_TO);
        strSelectFromParam = savedState.getString(SELECT_FROM_PARAM);
        strSelectToParam = savedState.getString(SELECT_TO_PARAM);
        setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));
        txtLang.setText(savedState.getString(WORD));
        performNetworkLookup();
        super.onRestoreInstanceState(savedState);
    }
}
