/*
 * Runs the dictionary screen: the user types a word and picks a language direction, and the lookup
 * service's HTML result is shown in a WebView. Lookups start from the submit button, from Enter in
 * the text field, or from picking a suggestion. All of them go through performNetworkLookup, which
 * builds the URL with Dictionary and sends it on a Volley queue. While the user types,
 * SuggestionAdapter's filter fetches suggestions through Dictionary.getSuggestions and shows the
 * prefix matches as a dropdown. The direction lives in four string fields that the swap button
 * exchanges and that are saved and restored with the instance state, and a navigation drawer
 * offers help, rating and privacy-policy links.
 */
package com.lannorex.englishspanish;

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

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Created together with the activity, before onCreate runs. Dictionary reads resources only
     * while building a URL, and by then the activity has been set up.
     */
    private Dictionary dictionary = new Dictionary(this);

    static final String WORD = "word";
    static final String SELECT_FROM = "selectFrom";
    static final String SELECT_TO = "selectTo";
    static final String SELECT_FROM_PARAM = "selectFromParam";
    static final String SELECT_TO_PARAM = "selectToParam";

    private boolean isCompleted = false;
    /**
     * Set when a dropdown item is clicked, so the Enter key-up that follows does not start a
     * second lookup for the same word.
     */
    private boolean isSuggestionSelected = false;
    private String result = "";
    RequestQueue queue;
    private ImageButton submitButton;
    private ImageButton changeButton;
    private AutoCompleteTextView txtLang;
    private WebView wvResult;
    private DrawerLayout drawer;

    /**
     * MIME type and charset passed to every WebView load in this class.
     */
    final String mimeType = "text/html";
    final String encoding = "UTF-8";
    /*
     * need better design for this in order to avoid running more queries then
	 * needed
	 */
    private SuggestionAdapter adapterSuggestion;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // One Volley queue per activity, which onDestroy stops.
        queue = Volley.newRequestQueue(this);
        wvResult = (WebView) findViewById(R.id.wvResult);

        // Placeholder text shown until the first lookup replaces it.
        wvResult.loadData(getString(R.string.emptyWord), mimeType, encoding);

        txtLang = (AutoCompleteTextView) findViewById(R.id.txtLang);

        adapterSuggestion = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line);
        txtLang.setAdapter(adapterSuggestion);
        txtLang.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // On key-up, completing an open popup can pick an item and fire onItemClick, which
                // sets isSuggestionSelected and starts its own lookup. In that case only the flag
                // is cleared, so the word is fetched once. Returning false lets the text view
                // handle the key as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (txtLang.isPopupShowing())
                    {
                        txtLang.performCompletion();
                    }

                    if (!isSuggestionSelected)
                    {
                        performNetworkLookup();
                        isCompleted = true;
                        return false;
                    }
                    else
                    {
                        isSuggestionSelected = false;
                    }
                }
                else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Key-down arrives before key-up. It clears any flag left from an earlier
                    // selection and shows the wait message before key-up starts the request.
                    isSuggestionSelected = false;
                    if (txtLang.isPopupShowing())
                    {
                        txtLang.performCompletion();
                    }
                    wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                    setProgressBarIndeterminateVisibility(true);
                }
                isCompleted = false;
                return false;
            }
        });
        txtLang.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id)
            {
                // Marks the selection before looking up, so the Enter key-up handler skips its own
                // lookup.
                isSuggestionSelected = true;
                wvResult.loadDataWithBaseURL(null, getString(R.string.waitMessage), mimeType, encoding, "about:blank");
                setProgressBarIndeterminateVisibility(true);
                performNetworkLookup();
            }
        });
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View v)
            {
                super.onDrawerOpened(v);
                v.requestFocus();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The starting direction comes from resources. The display names feed the title and toast,
        // and the Param values are what the service receives.
        strSelectFrom = getString(R.string.selectFrom);
        strSelectTo = getString(R.string.selectTo);
        strSelectFromParam = getString(R.string.selectFromParam);
        strSelectToParam = getString(R.string.selectToParam);

        submitButton = (ImageButton) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty field only shows a prompt, and equal from and to parameters show a
                // warning. Any other input starts a lookup.
                strWord = txtLang.getText().toString();
                if (strWord.length() < 1)
                {
                    wvResult.loadData(getString(R.string.please_enter_a_word), mimeType, encoding);
                    setProgressBarIndeterminateVisibility(false);
                }
                else if (strSelectFromParam.equals(strSelectToParam))
                {
                    wvResult.loadData(getString(R.string.please_select_different_languages), mimeType, encoding);
                } else
                {
                        performNetworkLookup();
                }
            }
        });
        changeButton = (ImageButton) findViewById(R.id.changeButton);
        changeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Swaps the display names and the request parameters together so they stay in
                // step. A direction shown as A to B and sent as a to b becomes B to A and b to a.
                String tempSelectFrom = strSelectFrom;
                strSelectFrom = strSelectTo;
                strSelectTo = tempSelectFrom;

                String tempSelectFromParam = strSelectFromParam;
                strSelectFromParam = strSelectToParam;
                strSelectToParam = tempSelectFromParam;

                txtLang.requestFocus();

                // The title and toast show the new direction right away; the next lookup or
                // suggestion fetch uses the swapped parameters.
                MainActivity.this.setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));
                Toast.makeText(MainActivity.this, strSelectFrom + "->" + strSelectTo, Toast.LENGTH_SHORT).show();
            }
        });
        // adEnabled is set to true at its declaration, and field initializers run before onCreate,
        // so the banner loads on every start.
        if (adEnabled)
        {
            showAdmob();
        }

    }

    String strWord;
    String strSelectFromParam;
    String strSelectToParam;
    String strSelectFrom;
    String strSelectTo;
    private AdView mAdView;
    private boolean adEnabled = true;

    public void showAdmob()
    {
        // Load an ad into the AdMob banner view.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
            .build();
        // The banner view comes from the layout, so the layout must contain an element with this
        // id.
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open drawer. Only when the drawer is closed does the activity
        // handle back in the usual way.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // No items are handled here, so every click goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_help)
        {
            // Shows the dialog that onCreateDialog builds for DIALOG_HELP.
            showDialog(DIALOG_HELP);
        }
        else if (id == R.id.nav_rate)
        {
            // Tries a store app by package name. If no activity handles the market scheme, the web
            // store page opens instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try
            {
                startActivity(goToMarket);
            }
            catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }

        }
        else if (id == R.id.nav_privacy_policy)
        {
            // The privacy policy address comes from a string resource and opens in whatever app
            // handles ACTION_VIEW for it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
        }

        // The drawer closes and true is returned for every item, including items not matched
        // above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when there is no active network or it is not connected. This is the only check
        // that chooses the offline message.
        return netInfo != null && netInfo.isConnected();
    }

    private void performNetworkLookup()
    {
        // When offline, a message replaces the result, and the text is selected and focused so the
        // user can retry or retype.
        if(isOnline())
        {
            isCompleted = true;
            strWord = txtLang.getText().toString();
            // An empty field clears the view back to the placeholder and stops the progress
            // indicator without sending a request.
            if (strWord.length() < 1){
                wvResult.loadData(getString(R.string.emptyWord), mimeType, encoding);
                setProgressBarIndeterminateVisibility(false);
            }else {
                // Volley calls these listeners on the main thread, so they can update views
                // directly.
                String url = dictionary.getUrl(strWord, strSelectFromParam, strSelectToParam);
                StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String strResponse)
                    {
                        // After the result is shown, the text is selected and focused, so typing
                        // replaces the previous word.
                        wvResult.loadDataWithBaseURL(null, strResponse, mimeType, encoding, "about:blank");
                        isCompleted = false;
                        txtLang.selectAll();
                        if (!txtLang.isFocused())
                        {
                            txtLang.requestFocus();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On failure the message replaces the wait message in the result view;
                        // the user's input text stays for the next query.
                        wvResult.loadDataWithBaseURL(null, "That didn't work!", mimeType, encoding, "about:blank");
                    }
                });
                // Queuing returns at once. The wait message set by the caller stays visible until
                // one of the listeners replaces it.
                queue.add(sr);
            }
        }
        else
        {
            wvResult.loadDataWithBaseURL(null, getString(R.string.no_network), mimeType, encoding, "about:blank");
            txtLang.selectAll();
            if (!txtLang.isFocused())
            {
                txtLang.requestFocus();
            }
        }
    }

    private static final int DIALOG_HELP = 1;
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // Only DIALOG_HELP builds a dialog, and any other id returns null.
            case DIALOG_HELP:
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.help_dialog_title)
                    .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            // AlertDialog dismisses itself when a button is pressed, so the
                            // listener needs no body.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        });
                AlertDialog alertdialog = builder.create();
                alertdialog.setMessage(getString(R.string.help_dialog_text));
                dialog = alertdialog;
                break;
            default:
                break;
        }
        return dialog;
    }



    /**
     * Adapter that fetches and filters suggestions for the typed word.
     *
     */
    private class SuggestionAdapter extends ArrayAdapter<String>
    {

        /**
         * Holds the current suggestions. getCount and getItem read this list instead of
         * ArrayAdapter's own storage, and publishResults replaces it.
         */
        private List<String> list = new ArrayList<String>();
        public SuggestionAdapter(Context context, int resource)
        {
            super(context, resource);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public String getItem(int index)
        {
            return list.get(index);
        }

        /**
         * Performs a blocking HTTP request. It is called from performFiltering, which Filter runs
         * on a worker thread, not the UI thread.
         */
        public List<String> update(String query)
        {
            return dictionary.getSuggestions(query, strSelectFromParam, strSelectToParam);
        }

        @Override
        public Filter getFilter()
        {
            Filter myFilter = new Filter()
            {
                @Override
                public void publishResults(CharSequence charSequence, FilterResults filterResults)
                {
                    // Filter calls publishResults on the UI thread. Non-empty results replace the
                    // list and refresh the dropdown, while null or empty results mark the
                    // adapter's data as invalid.
                    if (filterResults != null && filterResults.count > 0)
                    {
                        list = (List<String>) filterResults.values;
                        for (int i = 0; i < list.size(); i++)
                        {
                            System.out.println("dbg MainActivity strList " + i + ": " + list.get(i));
                        }
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public FilterResults performFiltering(CharSequence charSequence)
                {
                    // A null constraint returns null results, and publishResults treats that as no
                    // suggestions.
                    if (charSequence != null)
                    {
                        FilterResults filterResults = new FilterResults();
                        List<String> iterResults = update(charSequence.toString());

                        List<String> visibleItems = new ArrayList<String>();

                        for (String element : iterResults)
                        {

                            System.out.println("dbg MainActivity element: " + element);
                            // Only non-blank suggestions that start with the typed text are kept,
                            // and the match is case-sensitive. Typing "ca" with suggestions
                            // "casa", "Cama" and "car" keeps "casa" and "car".
                            if (charSequence != null && charSequence.length() > 0)
                            {

                                System.out.println("dbg MainActivity element 1 inside: " + element);
                                if (element.startsWith(charSequence.toString(), 0))
                                {
                                    if(element.trim().length()>0)
                                    {
                                        visibleItems.add(element);
                                    }

                                    System.out.println("dbg MainActivity element 2 inside: " + element);
                                }
                            }
                        }

                        filterResults.values = visibleItems;
                        filterResults.count = visibleItems.size();
                        return filterResults;
                    }
                    return null;
                }
            };
            return myFilter;

        }

        @Override
        public long getItemId(int position)
        {
            // The position serves as the id, since the suggestions are plain strings without ids
            // of their own.
            return position;
        }

        /**
         * Replaces the suggestions without notifying the view, so the dropdown shows them only
         * after a later notifyDataSetChanged.
         */
        public void setList(List<String> list)
        {
            this.list = list;
        }

    }

    @Override
    protected void onDestroy()
    {
        // Stopping the queue before super.onDestroy halts its dispatchers, so no queued lookups
        // are sent for a finished activity.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stores the typed word and the selected language direction.
        savedInstanceState.putString(WORD, txtLang.getText().toString());
        // These keys must match the ones read in onRestoreInstanceState.
        savedInstanceState.putString(SELECT_FROM, strSelectFrom);
        savedInstanceState.putString(SELECT_TO, strSelectTo);
        savedInstanceState.putString(SELECT_FROM_PARAM, strSelectFromParam);
        savedInstanceState.putString(SELECT_TO_PARAM, strSelectToParam);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restores the direction fields and rebuilds the title, then sets the saved word and
        // reruns the lookup so the WebView shows its result again. An empty saved word shows the
        // placeholder instead, and being offline shows the no-network message.
        strSelectFrom = savedInstanceState.getString(SELECT_FROM);
        strSelectTo = savedInstanceState.getString(SELECT_TO);
        strSelectFromParam = savedInstanceState.getString(SELECT_FROM_PARAM);
        strSelectToParam = savedInstanceState.getString(SELECT_TO_PARAM);
        setTitle(strSelectFrom + " " + strSelectTo + " " + getString(R.string.dictionary));
        txtLang.setText(savedInstanceState.getString(WORD));
        performNetworkLookup();
        super.onRestoreInstanceState(savedInstanceState);
    }

}
