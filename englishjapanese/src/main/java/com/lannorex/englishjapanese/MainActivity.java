/*
 * A single-screen dictionary: the user types a word in an autocomplete box, and the HTML result
 * from the remote service is shown in a web view. Lookups are started by the submit button, the
 * Enter key, a chosen suggestion or a state restore. Each one sends a Volley GET to the address
 * built by Dictionary.getUrl. Suggestions are fetched by the adapter's filter through
 * Dictionary.getSuggestions while the user types. The language direction lives in four string
 * fields, display names and request codes, which the change button swaps in pairs and which are
 * saved and restored when the activity is recreated. A navigation drawer opens a help dialog, a
 * store rating page or the privacy policy, and a banner ad is loaded at creation.
 */
package com.lannorex.englishjapanese;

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

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in onCreate before any lookup can run and stopped in onDestroy; every lookup request
     * is added here.
     */
    RequestQueue queue;
    private AutoCompleteTextView txtLang;
    private ImageButton submitButton;
    private ImageButton changeButton;

    private WebView wvResult;
    private AdView mAdView;

    /**
     * The text of the word box, read again at the start of each lookup.
     */
    String strWord;
    /**
     * Display names of the two languages, used only in the title and the swap toast.
     */
    String strSelectFrom;
    String strSelectTo;
    /**
     * Language codes sent to the service; equal codes make the submit button refuse the lookup.
     */
    String strSelectFromParam;
    String strSelectToParam;

    /**
     * Built with this before onCreate; Dictionary only stores the reference at that point and
     * reads resources later, when addresses are built.
     */
    private Dictionary dictionary = new Dictionary(this);

    private SuggestionAdapter adapterSuggestion;

    /**
     * Set true when a lookup starts and cleared when a response arrives or on other key events.
     */
    private boolean isCompleted = false;
    /**
     * Set by a suggestion click so that the following Enter key-up does not start a second lookup
     * for the same word.
     */
    private boolean isSuggestionSelected = false;

    private String result = "";

    /**
     * The MIME type and charset used for every web view load.
     */
    final String mimeType = "text/html";
    final String encoding = "UTF-8";

    /**
     * Bundle keys for the word and the four direction fields saved across recreation.
     */
    static final String WORD = "word";
    static final String SELECT_FROM = "selectFrom";
    static final String SELECT_TO = "selectTo";
    static final String SELECT_FROM_PARAM = "selectFromParam";
    static final String SELECT_TO_PARAM = "selectToParam";

    /**
     * Gates the banner ad load at the end of onCreate.
     */
    private boolean adEnabled = true;

    /**
     * Passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_HELP = 1;

    private DrawerLayout drawer;


    /**
     * Activity creates
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        queue = Volley.newRequestQueue(this);

        wvResult = (WebView) findViewById(R.id.wvResult);
        // Placeholder text until the first lookup.
        wvResult.loadData(getString(R.string.emptyWord), mimeType, encoding);

        txtLang = (AutoCompleteTextView) findViewById(R.id.txtLang);

        // The adapter's filter fetches suggestions for whatever is typed into txtLang.
        adapterSuggestion = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line);
        txtLang.setAdapter(adapterSuggestion);

        txtLang.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On Enter key-up, complete from the popup if it is showing, then look up, unless
                // a suggestion click already started one; in that case only clear the flag.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Complete text
                    if (txtLang.isPopupShowing()) {
                        txtLang.performCompletion();
                    }

                    if (!isSuggestionSelected) {
                        performNetworkLookup();
                        isCompleted = true;
                        // Returning false lets the text view also handle the key.
                        return false;
                    } else {
                        isSuggestionSelected = false;
                    }
                } else if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Key-down clears any stale click flag so that this press's key-up still
                    // performs the lookup when no suggestion is chosen.
                    isSuggestionSelected = false;
                    if (txtLang.isPopupShowing()) {
                        txtLang.performCompletion();
                    }

                    // Display waiting message
                    wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                    setProgressBarIndeterminateVisibility(true);
                }
                isCompleted = false;
                return false;
            }
        });

        // Choosing a suggestion fills the box and looks the word up at once, marking the choice so
        // Enter does not repeat the lookup.
        txtLang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                isSuggestionSelected = true;
                wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                setProgressBarIndeterminateVisibility(true);
                performNetworkLookup();
            }
        });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's home button; syncState makes the indicator match the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Rebuilds the options menu once the drawer closes.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Moves focus into the opened drawer.
                drawerView.requestFocus();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Default direction from resources; onRestoreInstanceState overwrites these after a
        // recreation.
        strSelectFrom = getString(R.string.selectFrom);
        strSelectTo = getString(R.string.selectTo);

        strSelectFromParam = getString(R.string.selectFromParam);
        strSelectToParam = getString(R.string.selectToParam);


        submitButton = (ImageButton) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                strWord = txtLang.getText().toString();
                // An empty box shows a prompt, and equal language codes show a warning; neither
                // case sends a request.
                if (strWord.length() < 1) {
                    wvResult.loadData(getString(R.string.please_enter_a_word), mimeType, encoding);
                    setProgressBarIndeterminateVisibility(false);
                } else if (strSelectFromParam.equals(strSelectToParam)) {
                    wvResult.loadData(getString(R.string.please_select_different_languages), mimeType, encoding);
                } else {
                    performNetworkLookup();
                }
            }
        });

        changeButton = (ImageButton) findViewById(R.id.changeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both pairs are swapped together so that names and codes stay in step; from A to
                // B becomes from B to A, and the title is rebuilt to match.
                String strTemp = strSelectFrom;
                strSelectFrom = strSelectTo;
                strSelectTo = strTemp;

                strTemp = strSelectFromParam;
                strSelectFromParam = strSelectToParam;
                strSelectToParam = strTemp;

                // Returns focus to the box so the user can type in the new direction.
                txtLang.requestFocus();

                setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));

                // Show new languages in a toast
                Toast.makeText(MainActivity.this, (strSelectFrom + "->" + strSelectTo), Toast.LENGTH_SHORT).show();
            }
        });

        if (adEnabled) {
            showAdmob();
        }

    }


    /**
     * Loads a default ad request into the banner view from the layout.
     */
    public void showAdmob() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Override onBackPressed
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Create options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Options menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is not used; every item goes to the default handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Open selected navigation item
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The help dialog is a managed dialog created in onCreateDialog.
        if (id == R.id.nav_help) {
            showDialog(DIALOG_HELP);
        } else if (id == R.id.nav_rate) {
            // Tries the store app through the market scheme first; if no activity handles it, the
            // web store page is opened instead. The flags keep the store screen off this task's
            // back stack and open it as a separate document.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_privacy_policy) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.privacy_policy_url))));
        }

        // The drawer closes after any item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Check if device is online
     */
    public boolean isOnline() {
        // Online only if an active network exists and is connected; no active network gives null
        // and counts as offline.
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Perform a network look up
     */
    private void performNetworkLookup() {
        // First check if device is online
        if (this.isOnline()) {
            // Marks a lookup as in progress until a response arrives.
            isCompleted = true;

            // Reads the box again, so submit, Enter, a suggestion click and a restore all use the
            // text currently shown.
            strWord = txtLang.getText().toString();

            if (strWord.length() < 1) {
                wvResult.loadData(getString(R.string.emptyWord), mimeType, encoding);
                setProgressBarIndeterminateVisibility(false);
            } else {
                // The request runs asynchronously on the Volley queue, so the UI thread is not
                // blocked.
                String url = dictionary.getUrl(strWord, strSelectFromParam, strSelectToParam);
                StringRequest srResultRequest = new StringRequest(
                        Request.Method.GET,
                        url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Volley delivers responses on the main thread, so the web view is
                                // updated directly.
                                wvResult.loadDataWithBaseURL(null, response, mimeType, encoding, "about:blank");
                                isCompleted = false;

                                // Selecting the word and focusing the box lets the next typing
                                // replace it.
                                txtLang.selectAll();
                                if (!txtLang.isFocused()) {
                                    txtLang.requestFocus();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the message replaces the wait message in the result
                                // view; the user's typed word stays in the text box.
                                wvResult.loadDataWithBaseURL(null, "That didn't work!", mimeType, encoding, "about:blank");
                            }
                        });

                // Queued requests are not cancelled here, so several quick lookups can each load
                // their response.
                queue.add(srResultRequest);
            }


        } else { // Device is offline, notify the user
            // No request is made when offline; the word is selected so the user can retry or edit
            // it.
            wvResult.loadDataWithBaseURL(null, getString(R.string.no_network), mimeType, encoding, "about:blank");
            txtLang.selectAll();
            if (!txtLang.isFocused()) {
                txtLang.requestFocus();
            }
        }

    }


    /**
     * Create Dialogs
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_HELP builds a dialog; any other id returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_HELP:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.help_dialog_title)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    // The empty handler still lets the positive button close the
                                    // dialog.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                dialog = builder.create();
                ((AlertDialog) dialog).setMessage(getString(R.string.help_dialog_text));
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // Stops request dispatch before the activity is torn down.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The typed word and the language direction are saved; the result is fetched again when
        // the state is restored.
        outState.putString(WORD, txtLang.getText().toString());
        // The display names are saved with the codes so that the title can be rebuilt on restore.
        outState.putString(SELECT_FROM, strSelectFrom);
        outState.putString(SELECT_TO, strSelectTo);
        outState.putString(SELECT_FROM_PARAM, strSelectFromParam);
        outState.putString(SELECT_TO_PARAM, strSelectToParam);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore Instance state
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so these values replace the resource defaults; a missing key gives
        // null.
        strSelectFrom = savedInstanceState.getString(SELECT_FROM);
        strSelectTo = savedInstanceState.getString(SELECT_TO);
        strSelectFromParam = savedInstanceState.getString(SELECT_FROM_PARAM);
        strSelectToParam = savedInstanceState.getString(SELECT_TO_PARAM);
        setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));
        // The saved word is put back, and the lookup that follows fetches its result again.
        txtLang.setText(savedInstanceState.getString(WORD));

        // Perform lookup
        performNetworkLookup();

        // Called after the lookup; the activity's own state restore runs last.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Suggestion adapter to be used in Auto complete text view
     */
    private class SuggestionAdapter extends ArrayAdapter<String> {

        /**
         * Replaced wholesale by publishResults; getCount and getItem read this list, not the
         * ArrayAdapter's own storage.
         */
        private List<String> list = new ArrayList<>();

        public SuggestionAdapter(Context context, int viewResourceId) {
            super(context, viewResourceId);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int index) {
            return list.get(index);
        }

        /**
         * Blocking network fetch, called from performFiltering on the filter's worker thread.
         */
        public List<String> update(String text) {
            return dictionary.getSuggestions(text, strSelectFromParam, strSelectToParam);
        }

        @Override
        public Filter getFilter() {
            Filter myFilter = new Filter() {

                /**
                 * After getting filter results set them to adapter
                 */
                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. A non-empty result replaces the list and refreshes
                    // the dropdown; an empty or null result keeps the old list and invalidates the
                    // data set.
                    if (results != null && results.count > 0) {
                        list = (List<String>) results.values;
                        for (int i = 0; i < list.size(); i++)
                            System.out.println("devlog MainActivity strList " + i + ": " + list.get(i));
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }

                }

                /**
                 * Read word "constraint" from input and return results
                 */
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint returns null, which publishResults treats as no results.
                    if (constraint != null) {
                        FilterResults filterResults = new FilterResults();
                        List<String> strList = update(constraint.toString());
                        List<String> filteredStrList = new ArrayList<String>();
                        // Keeps only entries that start with the typed text (case-sensitive) and
                        // are not blank; "ca" over cat, Cab, car keeps cat and car.
                        for (String element : strList) {
                            System.out.println("devlog MainActivity element: " + element);
                            if (constraint != null && constraint.length() > 0) {
                                System.out.println("devlog MainActivity element 1 inside: " + element);
                                if (element.startsWith(constraint.toString(), 0)) {
                                    if (element.trim().length() > 0) {
                                        filteredStrList.add(element);
                                    }

                                    System.out.println("devlog MainActivity element 2 inside: " + element);
                                }
                            }
                        }
                        filterResults.values = filteredStrList;
                        filterResults.count = filteredStrList.size();
                        return filterResults;

                    } else {
                        return null;
                    }

                }
            };

            return myFilter;
        }

        /**
         * Replaces the backing list without notifying observers.
         */
        public void setList(List<String> strList) {
            list = strList;
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids.
            return position;
        }
    }


}
