/*
 * Runs every shared DictionaryAppTest case on the English–Italian app's MainActivity. It adds two
 * cases that call this app's Dictionary directly. While the local DictionaryService runs, "tree"
 * gives a page listing albero and "ho" gives four words. Once the service is stopped, the result
 * is a fixed network-error text and the suggestion list is empty.
 */
package com.lannorex.englishitalian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannorex.DictionaryAppTest;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends DictionaryAppTest {

    public MainActivityTest() {
        // The shared cases expect this text inside an <li> whenever "tree" is looked up.
        super(MainActivity.class, "albero");
    }

    @Test
    public void dictionaryFetchesPagesAndSuggestions() {
        Dictionary dictionary = new Dictionary((MainActivity) activity);
        assertTrue(dictionary.getResult("tree", "english", "italian").contains("<li>albero</li>"));
        assertEquals(Arrays.asList("horse", "hot", "hotel", "house"), dictionary.getSuggestions("ho", "english", "italian"));
    }

    @Test
    public void dictionaryReportsAnUnreachableService() {
        service.stop();
        Dictionary dictionary = new Dictionary((MainActivity) activity);
        assertEquals("Network Error. Check your connection.", dictionary.getResult("tree", "english", "italian"));
        assertEquals(Collections.emptyList(), dictionary.getSuggestions("ho", "english", "italian"));
    }
}
