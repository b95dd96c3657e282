/*
 * Builds request URLs for a remote dictionary service and fetches their bodies as text, either as
 * a full result page or as a tab-separated suggestion list. The base address comes from the system
 * property dictionary.url when it is set, otherwise from a built-in default, and each user value
 * is URL-encoded as UTF-8. getResult chains getUrl and getUrlContent, while getSuggestions uses a
 * sibling endpoint and splits the reply into a list.
 */
package com.lannorex.englishitalian;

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
    private final MainActivity activity;
    /**
     * Returned by getResult in place of page content when the fetch throws an IOException.
     */
    private static final String ERROR_MSG_NETWORK = "Network Error. Check your connection.";

    public Dictionary(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the whole response as UTF-8 line by line and appends a newline after each line, so a
     * non-empty result ends with a newline. A malformed URL is caught and yields an empty string,
     * while other I/O failures propagate to the caller.
     */
    public String getUrlContent(String url) throws IOException {
        StringBuffer bufferHtmlContent = new StringBuffer();
        try {
            URL urlObj = new URL(url);
            URLConnection urlConnection = urlObj.openConnection();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            String strInputLine = "";
            try {
                while ((strInputLine = bufferReader.readLine()) != null) {
                    bufferHtmlContent.append(strInputLine + "\n");
                }
            } finally {
                bufferReader.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return bufferHtmlContent.toString();
    }

    /**
     * Query values are encoded, so a word such as "ice cream" is sent as txtLang=ice+cream. If
     * UTF-8 encoding fails, the empty string is returned.
     */
    public String getUrl(String strWordParam, String strSelectFromParam, String strSelectToParam) {
        String url = "";
        try {
            url = System.getProperty("dictionary.url", "https://www.wordservice.example/") + "external/android/android-request.php?selectMenuLang=1" +
                    "&txtLang=" + URLEncoder.encode(strWordParam, "UTF-8") + "&selectFrom=" + URLEncoder.encode(strSelectFromParam, "UTF-8") +
                    "&selectTo=" + URLEncoder.encode(strSelectToParam, "UTF-8") + "&version=1" +
                    "&code=ld" + activity.getString(R.string.selectFromShort) +
                    activity.getString(R.string.selectToShort);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Callers get the page on success, or the network error text on an I/O failure.
     */
    public String getResult(String strWordParam, String strSelectFromParam, String strSelectToParam) {
        String strHtmlContent = "";
        String url = getUrl(strWordParam, strSelectFromParam, strSelectToParam);
        try {
            strHtmlContent = getUrlContent(url);
        } catch (IOException e) {
            strHtmlContent = ERROR_MSG_NETWORK;
        }
        return strHtmlContent;
    }

    /**
     * Blocks on network I/O, so it has to run off the main thread; the activity's suggestion
     * filter calls it from its worker.
     */
    public List<String> getSuggestions(String strWordParam, String strSelectFromParam, String strSelectToParam) {
        List<String> strList = new ArrayList<String>();
        try {
            String url = System.getProperty("dictionary.url", "https://www.wordservice.example/") + "external/android/android-suggestions.php?selectMenuLang=1" +
                    "&txtLang=" + URLEncoder.encode(strWordParam, "UTF-8") + "&selectFrom=" + URLEncoder.encode(strSelectFromParam, "UTF-8") +
                    "&selectTo=" + URLEncoder.encode(strSelectToParam, "UTF-8") + "&submit=Search";
            String strHtmlContent = "";
            try {
                strHtmlContent = getUrlContent(url).trim();
            } catch (IOException e) {
            }

            System.out.println("tracelog url: " + url);
            System.out.println("tracelog strHtmlContent: " + strHtmlContent);
            // Consecutive tabs yield no empty tokens, so a body of apple, tab, apply, tab, tab,
            // ape gives three entries. A failed or empty fetch gives an empty list.
            StringTokenizer st = new StringTokenizer(strHtmlContent.toString(), "\t");
            String strElement;
            while (st.hasMoreTokens()) {
                strElement = (String) st.nextElement();
                System.out.println("tracelog strElement: " + strElement);
                strList.add(strElement);
            }
            for (int i = 0; i < strList.size(); i++) {
                System.out.println("tracelog strList " + i + ": " + strList.get(i));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strList;
    }

}
