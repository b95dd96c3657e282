/*
 * Builds query URLs for a remote dictionary service and fetches response text over plain HTTP. The
 * base address comes from the "dictionary.url" system property, falling back to a built-in
 * default, and has a fixed endpoint path appended. The word and language arguments are URL-encoded
 * into the query string. getUrlContent does the blocking read and is shared by getResult and
 * getSuggestions. getResult turns an IOException into a fixed message. getSuggestions splits the
 * tab-separated body into a list. The activity passed to the constructor is used only to read
 * string resources.
 */
package com.lannorex.englishgerman;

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
     * Held only to read the two short language codes from string resources when building the
     * lookup URL.
     */
    private final MainActivity activity;
    /**
     * Returned by getResult in place of the page text whenever the fetch throws an IOException.
     */
    private static final String ERROR_MSG_NETWORK = "Network Error. Check your connection.";

    public Dictionary(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the whole body as UTF-8 and appends "\n" after every line, the last one included. For
     * example, a body "a\r\nb" comes back as "a\nb\n". A malformed URL is caught and yields an
     * empty string. Any other IOException reaches the caller.
     */
    public String getUrlContent(String url) throws IOException {
        // RUN THIS CODE ON A BACK ROUND THREAD

        StringBuffer strHtmlContent = new StringBuffer();


        try{
        URL urlObj = new URL(url);
        URLConnection urlcon = urlObj.openConnection();
        BufferedReader buffreader = new BufferedReader(new InputStreamReader(urlcon.getInputStream(), "UTF-8")); //important "UTF-8"

        String line = null;
        try {
        while ((line = buffreader.readLine()) != null) {
            strHtmlContent.append(line + "\n");
        }
        } finally {
        // Closing in finally releases the stream even when readLine throws part way through the
        // body.
        buffreader.close();
        }

        }catch (MalformedURLException e){
        e.printStackTrace();
        }

        return strHtmlContent.toString();
    }

    /**
     * The code parameter is "ld" followed by the short from and to codes, both read from string
     * resources rather than from the from and to arguments.
     */
    public String getUrl(String word, String from, String to) {
        String url = "";
        try {
            // URLEncoder turns spaces into "+" and non-ASCII letters into percent-encoded UTF-8
            // bytes, so "über" is sent as "%C3%BCber".
            url = System.getProperty("dictionary.url", "http://www.dictionary-service.example/") + "external/android/android-request.php?selectMenuLang=1" +
                    "&txtLang=" + URLEncoder.encode(word, "UTF-8")+
                    "&selectFrom=" + URLEncoder.encode(from, "UTF-8") +
                    "&selectTo=" + URLEncoder.encode(to, "UTF-8") +
                    "&version=1" + "&code=ld"+activity.getString(R.string.selectFromShort)+activity.getString(R.string.selectToShort);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so in practice this catch is
            // not reached and the URL is returned filled in.
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Builds the same URL as getUrl, then blocks on the fetch. Any IOException becomes
     * ERROR_MSG_NETWORK.
     */
    public String getResult(String word, String from, String to) {
        String url = "";
        try {
            url = System.getProperty("dictionary.url", "http://www.dictionary-service.example/") + "external/android/android-request.php?selectMenuLang=1" +
                    "&txtLang=" + URLEncoder.encode(word, "UTF-8")+
                    "&selectFrom=" + URLEncoder.encode(from, "UTF-8") +
                    "&selectTo=" + URLEncoder.encode(to, "UTF-8") +
                    "&version=1" + "&code=ld"+activity.getString(R.string.selectFromShort)+activity.getString(R.string.selectToShort);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            return getUrlContent(url);
        } catch (IOException e){
            return ERROR_MSG_NETWORK;
        }
    }

    /**
     * Uses the suggestions endpoint, which takes no version or code parameters. If the fetch
     * fails, the body stays empty and an empty list is returned.
     */
    public List<String> getSuggestions(String word, String from, String to) {

        List<String> strList = new ArrayList<String>();
        String strUrlSuggestion = "";
        String strHtmlContent = "";

        try {
            strUrlSuggestion = System.getProperty("dictionary.url", "http://www.dictionary-service.example/") + "external/android/android-suggestions.php?selectMenuLang=1"+
                    "&txtLang="+URLEncoder.encode(word, "UTF-8")+"&selectFrom="+URLEncoder.encode(from, "UTF-8")+"&selectTo="+URLEncoder.encode(to, "UTF-8")+
                    "&submit=Search";

            try{
                // trim drops the trailing newline that getUrlContent adds, so the last suggestion
                // does not end in "\n".
                strHtmlContent = getUrlContent(strUrlSuggestion).trim();
            }catch(IOException e){

            }


            System.out.println("devlog url: "+strUrlSuggestion);
            System.out.println("devlog strHtmlContent: "+strHtmlContent);


            // StringTokenizer skips empty tokens, so a body "Haus\tHause\t\t" gives exactly two
            // entries.
            StringTokenizer st = new StringTokenizer(strHtmlContent.toString(), "\t");
            String strElement = "";
            while (st.hasMoreTokens()) {
                strElement = (String)st.nextElement();
                System.out.println("devlog strElement: "+strElement);
                strList.add(strElement);
            }


            for (int i = 0; i < strList.size(); i++) {
                System.out.println("devlog strList "+i+": "+strList.get(i));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return strList;
    }
}
