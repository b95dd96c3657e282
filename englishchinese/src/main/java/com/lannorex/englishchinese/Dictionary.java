/*
 * Builds query URLs for a remote dictionary service from a word and a from/to language pair,
 * fetches response text over HTTP, and splits suggestion responses into a list of strings.
 * getResult and getSuggestions both fetch through getUrlContent, while getUrl only builds the
 * lookup URL and returns it unfetched. The base address comes from the dictionary.url system
 * property, with a fixed default when it is unset.
 */
package com.lannorex.englishchinese;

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

    private static final String ERROR_MSG_NETWORK = "Network Error. Check your connection.";

    /**
     * Used only to read the string resources appended to lookup URLs in getUrl and getResult.
     */
    private final MainActivity activity;


    public Dictionary(MainActivity activity) {
        this.activity = activity;
    }



    // public API
    public String getUrlContent(String url) throws IOException { // call api and return
        // Each line read is appended with "\n", so "\r\n" line endings come back as "\n" and a
        // non-empty body always ends in a newline.
        StringBuffer sb = new StringBuffer();
        try {
            URL urlLink = new URL(url);
            URLConnection connection = urlLink.openConnection();

            // The body is decoded as UTF-8 whatever charset the server declares.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream(), "UTF-8"));
            String inputLine;

            try {
                while ((inputLine = in.readLine()) != null)
                    sb.append(inputLine + "\n");
            } finally {
                // Closed also when an IOException thrown while reading propagates.
                in.close();
            }
        } catch (MalformedURLException e) {
            // A malformed URL is swallowed here, so the method returns an empty string; other
            // IOExceptions still reach the caller. An empty url from getUrl lands in this branch.
            e.printStackTrace();
        }

        /** CAVEAT: Returning result as a String, may cause OutOfMemoryError for large results */
        return sb.toString();
    }

    public String getUrl(String word, String from, String to) {
        String url = "";
        try {
            // For word "ice cream", from "en" and to "zh", the query becomes
            // txtLang=ice+cream&selectFrom=en&selectTo=zh, because URLEncoder turns a space into
            // '+'.
            url = System.getProperty("dictionary.url", "https://www.dictionary-service.example/") + "external/android/android-request.php?selectMenuLang=1&txtLang=";
            url += URLEncoder.encode(word,"UTF-8");
            url += "&selectFrom=";
            url += URLEncoder.encode(from,"UTF-8");
            url += "&selectTo=";
            url += URLEncoder.encode(to,"UTF-8");
            url += "&version=1&code=ld";
            // Both resource strings are appended straight after code=ld, unencoded and with no
            // separator.
            url += activity.getString(R.string.selectFromShort) + activity.getString(R.string.selectToShort);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Resetting to "" keeps callers from receiving a partially built URL.
            url = "";
        }

        return url;
    }

    /**
     * Builds the same URL as getUrl and fetches it on the calling thread. A network failure
     * returns ERROR_MSG_NETWORK as if it were content.
     */
    public String getResult(String word, String from, String to) {
        String url = "";
        try {
            url = System.getProperty("dictionary.url", "https://www.dictionary-service.example/") + "external/android/android-request.php?selectMenuLang=1&txtLang=";
            url += URLEncoder.encode(word,"UTF-8");
            url += "&selectFrom=";
            url += URLEncoder.encode(from,"UTF-8");
            url += "&selectTo=";
            url += URLEncoder.encode(to,"UTF-8");
            url += "&version=1&code=ld";
            url += activity.getString(R.string.selectFromShort) + activity.getString(R.string.selectToShort);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = "";
        }

        try {
            return getUrlContent(url);
        } catch (IOException e) {
            return ERROR_MSG_NETWORK;
        }
    }

    public List<String> getSuggestions(String word, String from, String to) {

        List<String> list = new ArrayList<>();

        String url = "";
        try {
            // The suggestions endpoint takes no version or code parameters, only submit=Search.
            url = System.getProperty("dictionary.url", "https://www.dictionary-service.example/") + "external/android/android-suggestions.php?selectMenuLang=1&txtLang=";
            url += URLEncoder.encode(word,"UTF-8");
            url += "&selectFrom=";
            url += URLEncoder.encode(from,"UTF-8");
            url += "&selectTo=";
            url += URLEncoder.encode(to,"UTF-8");
            url += "&submit=Search";

            String strHtmlContent = "";
            try {
                strHtmlContent = getUrlContent(url);
            } catch (IOException e) {
                // a network failure leaves the content empty
            }

            // Trimming drops the trailing newline that getUrlContent adds, so "apple\tapply\n"
            // tokenizes to "apple" and "apply".
            strHtmlContent = strHtmlContent.trim();

            System.out.println("debug url: " + url);
            System.out.println("debug strHtmlContent: "+ strHtmlContent);

            // StringTokenizer merges adjacent tabs, so no empty entries appear; empty content
            // yields an empty list.
            StringTokenizer strToken = new StringTokenizer(strHtmlContent.toString(),"\t");
            while(strToken.hasMoreTokens()) {
                String strElement = (String) strToken.nextElement();
                System.out.println("debug strElement: " + strElement);
                list.add(strElement);
            }

            for(int i=0;i<list.size();i++ ) {
                System.out.println("debug strList "+i+": " + list.get(i));
            }

        } catch (UnsupportedEncodingException e) {
            // Encoding fails before any tokenizing, so the list returned here is empty.
            e.printStackTrace();
        }

        return list;
    }

}
