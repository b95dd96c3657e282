/*
 * Builds lookup and suggestion URLs for the dictionary web service and fetches their responses as
 * text. The base address comes from the dictionary.url system property, falling back to a built-in
 * default, and every query value is URL-encoded as UTF-8. getUrlContent does the blocking read
 * that getResult and getSuggestions share, while getUrl only builds the lookup address for callers
 * that fetch it themselves.
 */
package com.lannorex.englishspanish;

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

public class Dictionary
{

	/**
	 * Used only for getString when a lookup URL is built, so resources are read at call time and
	 * not in the constructor.
	 */
	final private MainActivity main;

	public Dictionary(final MainActivity ma)
	{
		main = ma;
	}

	final static private String ERROR_MSG_NETWORK = "Network Error. Check your connection.";

	/**
	 * Reads the whole response as UTF-8 and appends a newline after every line. A malformed
	 * address yields an empty string, while other I/O failures reach the caller.
	 */
	public String getUrlContent(String url) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			URL urlObj = new URL(url);
			URLConnection connection = urlObj.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String inputLine;
			try
			{
				while ((inputLine = in.readLine()) != null)
				{
					sb.append(inputLine + "\n");
				}
			}
			finally
			{
				// Closing in finally releases the stream even when a read fails partway through
				// the response.
				in.close();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		return sb.toString();
	}

	public String getUrl(String word, String selectFrom, String selectTo)
	{
		String url = "";

		try
		{
			// If encoding fails, the method returns the empty string it started with.
			url = System.getProperty("dictionary.url", "https://www.lookup-service.example/") + "external/android/android-request.php?selectMenuLang=1&txtLang=" + URLEncoder.encode(word,
				"UTF-8") + "&selectFrom=" + URLEncoder.encode(selectFrom, "UTF-8") + "&selectTo=" + URLEncoder.encode(selectTo, "UTF-8") + "&version=1&code=ld" + main.getString(R.string.selectFromShort) + main.getString(R.string.selectToShort);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return url;
	}

	public String getResult(String word, String selectFrom, String selectTo)
	{
		String url = "";

		try
		{
			url = System.getProperty("dictionary.url", "https://www.lookup-service.example/") + "external/android/android-request.php?selectMenuLang=1&txtLang=" + URLEncoder.encode(word,
				"UTF-8") + "&selectFrom=" + URLEncoder.encode(selectFrom, "UTF-8") + "&selectTo=" + URLEncoder.encode(selectTo, "UTF-8") + "&version=1&code=ld" + main.getString(R.string.selectFromShort) + main.getString(R.string.selectToShort);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		try
		{
			// An I/O failure becomes the fixed network error text, so the caller always gets a
			// string. An empty or malformed URL gives an empty string instead.
			return getUrlContent(url);
		}
		catch (IOException e)
		{
			return ERROR_MSG_NETWORK;
		}
	}

	public List<String> getSuggestions(String word, String selectFrom, String selectTo)
	{
		List<String> strList = new ArrayList<String>();

		String url = "";
		try
		{
			url = System.getProperty("dictionary.url", "https://www.lookup-service.example/") + "external/android/android-suggestions.php?selectMenuLang=1&txtLang=" + URLEncoder.encode(word,
				"UTF-8") + "&selectFrom=" + URLEncoder.encode(selectFrom, "UTF-8") + "&selectTo=" + URLEncoder.encode(selectTo, "UTF-8") + "&submit=Search";

			String strHtmlContent = "";
			try
			{
				// A failed fetch leaves the content empty, so the result is an empty list rather
				// than an exception.
				strHtmlContent = getUrlContent(url).trim();
			}
			catch (IOException e)
			{
			}

			System.out.println("dbg url: " + url);
			System.out.println("dbg strHtmlContent: " + strHtmlContent);
			// Entries are tab-separated. StringTokenizer skips empty tokens, so "a\t\tb" gives two
			// entries, and trim has already removed the newline that getUrlContent appended.
			StringTokenizer st = new StringTokenizer(strHtmlContent.toString(), "\t");
			while (st.hasMoreTokens())
			{
				String strElement = (String) st.nextElement();

				System.out.println("dbg strElement: " + strElement);
				strList.add(strElement);

				
			}

			for (int i = 0; i < strList.size(); i++)
			{
				
				System.out.println("dbg strList " + i + ": " + strList.get(i));
				
			}
			
			
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return strList;
	}
}
