/*
 * Runs a dictionary screen where a typed word is looked up through a Volley GET request and the
 * returned HTML is shown in a WebView. Suggestions for the text field come from
 * SuggestionAdapter's filter, which calls Dictionary.getSuggestions on the filter's worker thread.
 * The language direction is kept as two pairs of strings, display names and request parameters.
 * The change button swaps both pairs together, and they are saved and restored when the activity
 * is recreated. The isSuggestionSelected flag links the Enter-key handler and the dropdown click
 * listener so that one key press does not start two lookups. A navigation drawer offers help,
 * rating and privacy-policy entries, and a banner ad loads when adEnabled is true.
 */
package com.lannorex.englishgerman;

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
     * Checked once at the end of onCreate to decide whether showAdmob runs.
     */
    private boolean adEnabled = true;

    private DrawerLayout drawer;
    private WebView wvResult;
    private AutoCompleteTextView txtLang;
    private ImageButton submitButton, changeButton;

    private boolean isCompleted = false;
    /**
     * Set by a dropdown item click, which already starts a lookup. The Enter key-up handler reads
     * and clears it so it does not send a second request.
     */
    private boolean isSuggestionSelected = false;
    /**
     * Created during field initialisation with this activity. The Dictionary constructor only
     * stores the reference, so resources are first read later, when a URL is built.
     */
    private Dictionary dictionary = new Dictionary(this);
    private SuggestionAdapter adapterSuggestion;

    private String result = "";

    /**
     * This MIME type and the encoding below are passed to every WebView load in this class.
     */
    final String mimeType = "text/html";
    final String encoding = "UTF-8";

    private AdView mAdView;

    /**
     * Created in onCreate before any lookup can be triggered and stopped in onDestroy.
     */
    RequestQueue queue;

    /**
     * Display names used for the title and the swap toast. The two Param fields below are the
     * values sent to the service, and the change button swaps both pairs in step.
     */
    String strSelectFrom;
    String strSelectTo;

    String strSelectFromParam;
    String strSelectToParam;

    String strWord;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_HELP = 1;

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    static final String WORD = "word";
    static final String SELECT_FROM = "selectFrom";
    static final String SELECT_TO = "selectTo";
    static final String SELECT_FROM_PARAM = "selectFromParam";
    static final String SELECT_TO_PARAM = "selectToParam";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        queue = Volley.newRequestQueue(this);

            wvResult = (WebView) findViewById(R.id.wvResult);

            wvResult.loadData((getString(R.string.emptyWord)), mimeType, encoding);

            txtLang = (AutoCompleteTextView) findViewById(R.id.txtLang);

            // The adapter must exist before setAdapter so the field's filter is this adapter's
            // network-backed one.
            adapterSuggestion = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line);
            txtLang.setAdapter(adapterSuggestion);

            txtLang.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-up event on the "enter" button
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_UP)) {

                        // Commits a highlighted suggestion. If an item is picked, the item-click
                        // listener runs, sets isSuggestionSelected and starts the lookup itself.
                        if (txtLang.isPopupShowing()) {
                            txtLang.performCompletion();
                        }

                        // A plain Enter looks up the typed text. If a suggestion was already
                        // handled, the flag is only cleared.
                        if (!isSuggestionSelected) {
                            performNetworkLookup();
                            isCompleted = true;
                            // Returning false lets the text field still apply its own Enter
                            // handling.
                            return false;
                        } else {
                            isSuggestionSelected = false;
                        }
                    } else if ((keyCode == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                        // Clearing the flag on key-down means only a completion made during this
                        // press can suppress the key-up lookup.
                        isSuggestionSelected = false;
                        if (txtLang.isPopupShowing()) {
                            txtLang.performCompletion();
                        }
                        // Shows the wait message at once on key-down, before the key-up handler
                        // sends the request.
                        wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");

                        setProgressBarIndeterminateVisibility(true);
                    }

                    // Reached for all other keys, and for key-up after a suggestion was picked.
                    isCompleted = false;
                    return false;
                }
            });

            txtLang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Marks the pick before the lookup so a following Enter key-up skips its own
                    // lookup.
                    isSuggestionSelected = true;

                    wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");

                    setProgressBarIndeterminateVisibility(true);

                    performNetworkLookup();
                }
            });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){

            // Rebuilds the options menu when the drawer closes. On open, focus moves into the
            // drawer so key input goes there rather than to the text field.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.requestFocus();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Initial direction comes from resources. onRestoreInstanceState may later replace all
        // four values.
        strSelectFrom = getString(R.string.selectFrom);
        strSelectTo = getString(R.string.selectTo);

        strSelectFromParam = getString(R.string.selectFromParam);
        strSelectToParam = getString(R.string.selectToParam);

        submitButton = (ImageButton) findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                strWord = txtLang.getText().toString();

                // An empty field only shows a prompt. Identical request parameters show a message
                // instead of a lookup. Otherwise performNetworkLookup re-reads the field and sends
                // the request.
                if (strWord.length() < 1) {

                    wvResult.loadData((getString(R.string.please_enter_a_word)), mimeType, encoding);

                    setProgressBarIndeterminateVisibility(false);

                } else{

                    if(strSelectFromParam.equals(strSelectToParam)){

                        wvResult.loadData(getString(R.string.please_select_different_languages),mimeType,encoding);

                    }else{
                        performNetworkLookup();
                    }
                }
            }
        });

        changeButton = (ImageButton) findViewById(R.id.changeButton);

        changeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Swaps names and parameters in the same click so the title, toast and request
                // always describe the same direction.
                String temp=strSelectFrom;
                strSelectFrom=strSelectTo;
                strSelectTo=temp;

                temp=strSelectFromParam;
                strSelectFromParam=strSelectToParam;
                strSelectToParam=temp;

                txtLang.requestFocus();

                // The title is rebuilt as from-name, to-name and the dictionary label, each
                // separated by a space.
                setTitle(strSelectFrom + " " + strSelectTo + " "+getString(R.string.dictionary));
                Toast.makeText(MainActivity.this ,strSelectFrom+"->"+strSelectTo, Toast.LENGTH_SHORT).show();
            }
        });

        if(adEnabled){
            showAdmob();
        }
    }

    /**
     * Builds a default ad request and loads it into the banner view from the layout.
     */
    public void showAdmob(){
        mAdView = (AdView) findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is read but not used, so every item falls through to the default handling.
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_help) {
            showDialog(DIALOG_HELP);
        } else if (id == R.id.nav_rate) {
            // Opens the store app's page for this package. If no app handles the market scheme,
            // startActivity throws and the web page is opened instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Launches the store in its own task, and NO_HISTORY keeps it off the back stack once
            // the user leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } else if (id == R.id.nav_privacy_policy) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.privacy_policy_url)));
            startActivity(i);

        }

        // The drawer is closed for every item, and returning true marks the selection as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline
     * here.
     */
    public boolean isOnline() {

        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected())
            return true;

        return false;
    }

    /**
     * Sends the lookup only when online and the field is not empty. Volley runs the request off
     * the main thread and delivers both listeners on the main thread, so they can update the
     * WebView directly.
     */
    private void performNetworkLookup() {

        if (isOnline()) {
            isCompleted = true;

            // Reads the field again here, so callers need not set strWord first.
            strWord = txtLang.getText().toString();

            if (strWord.length() < 1) {

                wvResult.loadData((getString(R.string.emptyWord)), mimeType, encoding);

                setProgressBarIndeterminateVisibility(false);
            } else {

                // Uses the parameter pair, which must be the current swapped direction, not the
                // display names.
                String url = dictionary.getUrl(strWord,strSelectFromParam,strSelectToParam);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The response is passed on unchanged and rendered as HTML with
                                // about:blank as the history URL.
                                wvResult.loadDataWithBaseURL(null, response, mimeType,encoding, "about:blank");

                                isCompleted = false;

                                // Focus is requested as well so the selected word can be typed
                                // over at once.
                                txtLang.selectAll();
                                //highlights the previous word

                                if (!txtLang.isFocused()) {
                                    txtLang.requestFocus();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, such as a timeout or an HTTP error status, shows
                        // this fixed text.
                        wvResult.loadDataWithBaseURL(null, "That didn't work!", mimeType, encoding, "about:blank");
                    }
                });

                // Add the request to the RequestQueue.
                queue.add(stringRequest);


            }

        } else {

            // When offline, no request is queued. The field is selected and focused just as after
            // a successful response.
            wvResult.loadDataWithBaseURL(null, getString(R.string.no_network), mimeType,
                    encoding, "about:blank");

            txtLang.selectAll();
            //highlights the previous word

            if (!txtLang.isFocused()) {
                txtLang.requestFocus();
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_HELP:
                AlertDialog helpDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.help_dialog_title)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create();
                helpDialog.setMessage(getString(R.string.help_dialog_text));
                return helpDialog;
            default:
                break;
        }
        return null;
    }

    /**
     * Keeps its own list and overrides getCount and getItem, so the dropdown shows only that list
     * and never ArrayAdapter's internal storage.
     */
    private class SuggestionAdapter extends ArrayAdapter<String> {

        private List<String> list = new ArrayList<String>();

        // Constructor
        public SuggestionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        /**
         * Blocks on the network, so it is called only from performFiltering, which the Filter runs
         * on its worker thread.
         */
        public List<String> update(String prefix) {
            return dictionary.getSuggestions(prefix,strSelectFromParam,strSelectToParam);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {

            Filter myFilter = new Filter() {

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {

                    if (results != null && results.count > 0) {
                        // Replaces the shown list with the filtered results. results.values is
                        // always the ArrayList built in performFiltering.
                        list = (List<String>) results.values;

                        for (int i = 0; i < list.size(); i++) {
                            System.out.println("devlog MainActivity strList "+i+": "+list.get(i));
                        }

                        notifyDataSetChanged();
                    } else {
                        // No results, or null results, only invalidate the data set. The list
                        // keeps its previous entries.
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint returns null, which publishResults treats the same as no
                    // results.
                    if (constraint != null) {
                        FilterResults filterResults = new FilterResults();

                        List<String> tempList = update(constraint.toString());
                        List <String> strList= new ArrayList<String>();

                        for (String element : tempList) {
                            System.out.println("devlog MainActivity element: "+element);
                            if(constraint != null && constraint.length()>0 ){
                                System.out.println("devlog MainActivity element 1 inside: "+element);
                                // The match is case-sensitive and anchored at the start. Typing
                                // "Hau" against server entries "Haus", "haus" and "Hauptstadt"
                                // keeps "Haus" and "Hauptstadt".
                                if(element.startsWith(constraint.toString(), 0)) {
                                    // Entries that are only whitespace are dropped even when they
                                    // match the prefix.
                                    if (element.trim().length() > 0) {
                                        strList.add(element);
                                    }

                                    System.out.println("devlog MainActivity element 2 inside: "+element);
                                }
                            }
                        }

                        filterResults.values = strList;
                        filterResults.count = strList.size();
                        return filterResults;
                    } else {
                        return null;
                    }
                }
            };
            return myFilter;

        }

        /**
         * Swaps the list without notifying the view, so the dropdown does not refresh until the
         * next filter run.
         */
        public void setList(List<String> list) {
            this.list = list;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads that were created in onCreate.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //txtLang is the name of the AutoCompleteTextView

        outState.putString(WORD, txtLang.getText().toString());
        // Both the display names and the parameters are saved, so a swapped direction survives
        // recreation.
        outState.putString(SELECT_FROM, strSelectFrom);
        outState.putString(SELECT_TO, strSelectTo);
        outState.putString(SELECT_FROM_PARAM, strSelectFromParam);
        outState.putString(SELECT_TO_PARAM, strSelectToParam);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has created the views, so txtLang exists. These values overwrite the
        // defaults set from resources.
        strSelectFrom = savedInstanceState.getString(SELECT_FROM);
        strSelectTo = savedInstanceState.getString(SELECT_TO);
        strSelectFromParam = savedInstanceState.getString(SELECT_FROM_PARAM);
        strSelectToParam = savedInstanceState.getString(SELECT_TO_PARAM);
        setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));
        //txtLang is the name of the AutoCompleteTextView

        txtLang.setText(savedInstanceState.getString(WORD));

        // Repeats the lookup for the restored word. With an empty word, only the emptyWord message
        // is shown.
        performNetworkLookup();

        super.onRestoreInstanceState(savedInstanceState);
    }
}
