/*
 * Builds request addresses for a remote dictionary service from a word and a pair of language
 * codes, and fetches replies as text. The base address comes from the system property
 * "dictionary.url", with a built-in default. getUrl only builds the lookup address so the caller
 * can fetch it itself. getResult builds the same address and fetches it through getUrlContent, and
 * getSuggestions fetches a separate endpoint and splits its tab-separated reply into a list. The
 * activity is kept only to read the two short-code string resources appended to lookup addresses.
 */
package com.lannorex.englishjapanese;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Dictionary {
    /**
     * Used only for getString when a lookup address is built, so it is not touched during
     * construction.
     */
    private final MainActivity activity;
    /**
     * Returned by getResult in place of page content when the fetch throws IOException.
     */
    private static final String ERROR_MSG_NETWORK = "Network Error. Check your connection.";

    public Dictionary(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Get url contents
     */
    public String getUrlContent(String urlString) throws IOException {

        String strReadLine = "";
        // Every line read gets "\n" appended, so a non-empty result always ends with a newline;
        // lines "a" and "b" give "a\nb\n".
        StringBuffer strResult = new StringBuffer();

        URL url;
        try {
            url = new URL(urlString);
            URLConnection urlConn = url.openConnection();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConn.getInputStream(), "UTF-8"));

            try {
                while ((strReadLine = in.readLine()) != null) {
                    strResult.append(strReadLine + "\n");
                }
            } finally {
                // Closing in finally releases the stream even when readLine throws; that
                // IOException still reaches the caller.
                in.close();
            }
        } catch (MalformedURLException e) {
            // A malformed address is only printed, so the method returns an empty string instead
            // of throwing; connection and read failures are thrown as IOException.
            e.printStackTrace();
        }

        return strResult.toString();
    }

    /**
     * Prepare url string
     */

    public String getUrl(String word, String fromLang, String toLang) {
        // Stays empty if the UTF-8 encoding step throws, so the caller then receives "".
        String url = "";
        try {
            // Each user value is URL-encoded so spaces and non-ASCII text survive; "ice cream" is
            // sent as "ice+cream". The code parameter is "ld" followed by the two short-code
            // resources joined with no separator.
            url = System.getProperty("dictionary.url", "http://www.wordlookup.example/") + "external/android/android-request.php" +
                    "?selectMenuLang=1&txtLang=" + URLEncoder.encode(word, "UTF-8") + "&selectFrom=" +
                    URLEncoder.encode(fromLang, "UTF-8") + "&selectTo=" +
                    URLEncoder.encode(toLang, "UTF-8") + "&version=1&code=ld" +
                    activity.getString(R.string.selectFromShort) +
                    activity.getString(R.string.selectToShort);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public String getResult(String word, String fromLang, String toLang) {
        String url = "";
        try {
            url = System.getProperty("dictionary.url", "http://www.wordlookup.example/") + "external/android/android-request.php" +
                    "?selectMenuLang=1&txtLang=" + URLEncoder.encode(word, "UTF-8") + "&selectFrom=" +
                    URLEncoder.encode(fromLang, "UTF-8") + "&selectTo=" +
                    URLEncoder.encode(toLang, "UTF-8") + "&version=1&code=ld" +
                    activity.getString(R.string.selectFromShort) +
                    activity.getString(R.string.selectToShort);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Blocking fetch; any IOException becomes the fixed network message rather than an
            // exception.
            return getUrlContent(url);
        } catch (IOException e) {
            // Return error
            return ERROR_MSG_NETWORK;
        }

    }

    /**
     * Gets suggestions
     */
    public List<String> getSuggestions(String word, String fromLang, String toLang) {
        List<String> strList = new ArrayList<String>();
        try {
            // The suggestion endpoint takes submit=Search and no code parameter, unlike the lookup
            // address.
            String strSuggestionsUrl =
                    System.getProperty("dictionary.url", "http://www.wordlookup.example/") + "external/android/android-suggestions.php" +
                            "?selectMenuLang=1&txtLang=" + URLEncoder.encode(word, "UTF-8") + "&selectFrom=" +
                            URLEncoder.encode(fromLang, "UTF-8") + "&selectTo=" +
                            URLEncoder.encode(toLang, "UTF-8") + "&submit=Search";

            String strHtmlContent = "";
            try {
                // trim drops the trailing newline added by getUrlContent, so the last token
                // carries no "\n". A failed fetch leaves the content empty and the list empty.
                strHtmlContent = getUrlContent(strSuggestionsUrl).trim();
            } catch (IOException e) {
            }

            System.out.println("devlog url: " + strSuggestionsUrl);

            System.out.println("devlog strHtmlContent: " + strHtmlContent);

            // Tab is the only delimiter, and empty tokens are skipped; "cat\tcar\t\tcart" yields
            // three entries.
            StringTokenizer st = new StringTokenizer(strHtmlContent.toString(), "\t");
            String strElement;
            while (st.hasMoreTokens()) {
                strElement = (String) st.nextElement();
                System.out.println("devlog strElement: " + strElement);
                strList.add(strElement);
            }

            for (int i = 0; i < strList.size(); i++)
                System.out.println("devlog strList " + i + ": " + strList.get(i));


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Never null; empty when encoding fails, the fetch fails or the reply holds no tokens.
        return strList;
    }


}
