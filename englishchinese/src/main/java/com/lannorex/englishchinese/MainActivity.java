package com.lannorex.englishchinese;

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

/**
 * Single-screen dictionary: typed word plus a from/to language pair is looked up and the returned
 * HTML is shown in the WebView.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /** Dictionary handles the API layer, that is, MainActivity doesn't know about the internal implementation of how
     * the Dictionary service call is made. The only concern here is that Dictionary must have a method for getSuggestions.
     */
    private Dictionary dictionary = new Dictionary(this);

    // MIME type and encoding of the content shown in the WebView
    final String mimeType = "text/html";
    final String encoding = "UTF-8";

    // Volley - queue for asynchronous call
    RequestQueue queue;

    private ImageButton submitButton;
    private ImageButton changeButton;

    /**
     * The Param fields hold the values sent to the service; the plain fields are display names for
     * the title and toast.
     */
    String strWord;
    String strSelectFrom;
    String strSelectTo;
    String strSelectFromParam;
    String strSelectToParam;

    private WebView wvResult;


    private AutoCompleteTextView txtLang;
    private SuggestionAdapter adapterSuggestion;

    private static final int DIALOG_HELP = 1;

    /**
     * isSuggestionSelected stops the Enter key from triggering a second lookup after a dropdown
     * item already did.
     */
    private boolean isCompleted = false;
    private boolean isSuggestionSelected = false;

    private String result = "";
    private DrawerLayout drawer;

    // AdMob Integration
    private AdView mAdView;
    private boolean adEnabled = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Navigation Component
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Volley - Setup queue for asynchronous lookups
        queue = Volley.newRequestQueue(this);

        // Prep-work for displaying words (after lookup)
        wvResult = (WebView) findViewById(R.id.wvResult);
        // Setup wvResult with empty String
        wvResult.loadData(getString(R.string.emptyWord),mimeType,encoding);

        txtLang = (AutoCompleteTextView)findViewById(R.id.txtLang);
        adapterSuggestion = new SuggestionAdapter(this,android.R.layout.simple_dropdown_item_1line);
        txtLang.setAdapter(adapterSuggestion);
        txtLang.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter arrives twice: ACTION_DOWN shows the wait message, ACTION_UP does the
                // lookup.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // Hide auto complete box, if enter is pressed
                    if (txtLang.isPopupShowing()) {
                        txtLang.performCompletion();
                    }
                    // If the completion just fired onItemClick, that handler already looked up the
                    // word, so this key-up only clears the flag.
                    if(!isSuggestionSelected) {
                        performNetworkLookup();
                        isCompleted = true;
                        return false;
                    } else{
                        isSuggestionSelected = false;
                    }
                } else if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    isSuggestionSelected = false;
                    // Hide auto complete box, if enter is pressed
                    if (txtLang.isPopupShowing()) {
                        txtLang.performCompletion();
                    }
                    wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                    setProgressBarIndeterminateVisibility(true);
                }

                isCompleted = false;
                return false;
            }
        });
        txtLang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Set before the lookup so the following Enter ACTION_UP skips its duplicate
                // lookup.
                isSuggestionSelected = true;
                wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                setProgressBarIndeterminateVisibility(true);
                performNetworkLookup();
            }
        });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerView.requestFocus();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // set navigation item listener
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Prep-work for Selecting Languages
        strSelectFrom = getString(R.string.selectFrom);
        strSelectTo = getString(R.string.selectTo);
        strSelectFromParam = getString(R.string.selectFromParam);
        strSelectToParam = getString(R.string.selectToParam);

        //HTTP submit button
        submitButton = (ImageButton) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strWord = txtLang.getText().toString();
                if (strWord.length()<1) {
                    wvResult.loadData(getString(R.string.please_enter_a_word),mimeType,encoding);
                    setProgressBarIndeterminateVisibility(false);

                }
                else if (strSelectFromParam.equals(strSelectToParam)) {
                    wvResult.loadData(getString(R.string.please_select_different_languages),mimeType,encoding);
                }
                else {
                    performNetworkLookup();
                }
            }
        });


        changeButton = (ImageButton) findViewById(R.id.changeButton);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swap strSource with strDest
                String strTemp = strSelectFrom;strSelectFrom = strSelectTo;strSelectTo = strTemp;

                // Swap strParamSource with strParamDest
                strTemp = strSelectFromParam;strSelectFromParam = strSelectToParam;strSelectToParam = strTemp;

                // For the next search activity to begin in the correct EditText
                txtLang.requestFocus();

                // Update the title - Bar
                setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));

                Toast.makeText(MainActivity.this, strSelectFrom + "->" + strSelectTo,Toast.LENGTH_SHORT).show();

            }
        });


        // Banner ad - AdMob
        if(adEnabled) {
           showAdmob();
        }

    }

    public void showAdmob() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_help) {
            showDialog(DIALOG_HELP);
        } else if (id == R.id.nav_rate) {
            // Tries the store app first; the https fallback covers devices with no handler for the
            // market scheme.
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);


            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        } else if (id == R.id.nav_privacy_policy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    //========================================================================================================
    //
    //   Network Lookup
    //
    //========================================================================================================
	/*
	 * Methods for checking network connectivity
	 */
    public boolean isOnline() {
        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Shared by Enter, the submit button, suggestion clicks and state restore; an empty word shows
     * the empty-word page instead of a request.
     */
    private void performNetworkLookup() {
        if (isOnline()) {
            isCompleted = true;
            strWord = txtLang.getText().toString();
            if (strWord.length() < 1) {
                wvResult.loadData(getString(R.string.emptyWord),mimeType,encoding);
                setProgressBarIndeterminateVisibility(false);
            }
            else {
                // Build the lookup URL.
                String url = dictionary.getUrl(strWord, strSelectFromParam, strSelectToParam);

                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Loads the HTML with a null base URL; "about:blank" is the
                                // history URL.
                                wvResult.loadDataWithBaseURL(null, response, mimeType, encoding, "about:blank");
                                isCompleted = false;

                                txtLang.selectAll();
                                if(!txtLang.isFocused()) txtLang.requestFocus();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error text replaces the wait message; the user's word stays.
                        wvResult.loadDataWithBaseURL(null, "That didn't work!", mimeType, encoding, "about:blank");
                    }
                });

                // Add the request to the RequestQueue. Asynch call. Should not hang main thread.
                queue.add(stringRequest);
            }
        }
        else {
            wvResult.loadDataWithBaseURL(null, getString(R.string.no_network), mimeType, encoding, "about:blank");
            txtLang.selectAll();
            if(!txtLang.isFocused()) txtLang.requestFocus();
        }
    }


    //========================================================================================================
    //
    // Help Dialog
    //
    //========================================================================================================
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_HELP:
                AlertDialog helpDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.help_dialog_title)
                        .setPositiveButton(getString(R.string.ok),  new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                            }

                        }).create();

                // The message is set on the created dialog
                helpDialog.setMessage(getString(R.string.help_dialog_text));
                return helpDialog;
        }

        return null;
    }// onCreateDialog

    //==============================================
    // Important for orientation changes. See below
    //==============================================
    static final String WORD = "word";
    static final String SELECT_FROM = "selectFrom";
    static final String SELECT_TO = "selectTo";
    static final String SELECT_FROM_PARAM = "selectFromParam";
    static final String SELECT_TO_PARAM = "selectToParam";

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    // For handing lifecycle - Save UI state changes to the savedInstanceState.
    // This bundle will be passed to onCreate if the process is
    // killed and restarted.
    // Save Activity State.
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the word currently entered and the language direction.
        savedInstanceState.putString(WORD, txtLang.getText().toString());
        savedInstanceState.putString(SELECT_FROM, strSelectFrom);
        savedInstanceState.putString(SELECT_TO, strSelectTo);
        savedInstanceState.putString(SELECT_FROM_PARAM, strSelectFromParam);
        savedInstanceState.putString(SELECT_TO_PARAM, strSelectToParam);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    // For handing lifecycle - Restore UI state from the savedInstanceState.
    // This bundle has also been passed to onCreate.
    // Restore Activity State.
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        strSelectFrom = savedInstanceState.getString(SELECT_FROM);
        strSelectTo = savedInstanceState.getString(SELECT_TO);
        strSelectFromParam = savedInstanceState.getString(SELECT_FROM_PARAM);
        strSelectToParam = savedInstanceState.getString(SELECT_TO_PARAM);
        setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));
        txtLang.setText(savedInstanceState.getString(WORD));

        // Restoring the saved word immediately repeats the lookup, so a rotation issues a new
        // network request.
        performNetworkLookup();

        super.onRestoreInstanceState(savedInstanceState);
    }


    // Adapter
    private class SuggestionAdapter extends ArrayAdapter<String> {
        private List<String> list = new ArrayList<>();

        public SuggestionAdapter(Context context, int textViewResourceId)
        {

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


        public void setList(List<String> list) {
            this.list = list;
        } // setList

        // Fetch suggestions for the word from the dictionary service
        public List<String> update(String strWord) {
            return dictionary.getSuggestions(strWord, strSelectFromParam, strSelectToParam);

        } // update


        // The position serves as the item id
        public long getItemId(int position)
        {
            return position;
        } // getItemId




        // Enable the filtering for each ArrayAdapter. Filtering is modified to allow adding words

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @Override
                public void publishResults(CharSequence constraint,
                                              Filter.FilterResults results) {
                    if (results != null && results.count > 0) {
                        list = (List<String>)results.values;
                        for(int i=0;i<list.size();i++ ) {
                            System.out.println("debug MainActivity strList "+i+": " + list.get(i));
                        }
                        notifyDataSetChanged();
                    } else {
                        // On no results the old list is kept and the dropdown is invalidated.
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public Filter.FilterResults performFiltering(CharSequence constraint) {

                    if (constraint != null) {
                        Filter.FilterResults filterResults = new Filter.FilterResults();
                        List<String> suggestionList = update(constraint.toString());

                        // Use a temp list since we do not want to modify the original
                        List<String> filteredTempList = new ArrayList<>();

                        // check each element in suggestionList if it starts with the constraint string
                        for (String element: suggestionList) {
                            System.out.println("debug MainActivity element: " + element);

                            if (constraint != null && constraint.length() > 0 ) {
                                System.out.println("debug MainActivity element 1 inside: " + element);
                                // Only suggestions starting with the exact typed text,
                                // case-sensitively, are kept; blank entries are dropped.
                                if (element.startsWith(constraint.toString(), 0)) {
                                    if(element.trim().length()>0) {
                                        filteredTempList.add(element);
                                    }
                                    System.out.println("debug MainActivity element 2 inside: " + element);
                                }
                            }
                        }

                        filterResults.values = filteredTempList;
                        filterResults.count = filteredTempList.size();
                        return filterResults;
                    } else {
                        // A null constraint returns null results, which publishResults treats as
                        // no results.
                        return null;
                    }
                } // performFiltering
            };
            return filter;

        } // getFilter
    } // SuggestionAdapter
}
