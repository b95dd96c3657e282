/*
 * Runs every shared DictionaryAppTest case on the English–Japanese app's MainActivity. It adds two
 * cases that call this app's Dictionary directly. While the local DictionaryService runs, "tree"
 * gives a page listing 木 and "ho" gives four words. Once the service is stopped, the result is a
 * fixed network-error text and the suggestion list is empty.
 */
package com.lannorex.englishjapanese;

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
        super(MainActivity.class, "木");
    }

    @Test
    public void dictionaryFetchesPagesAndSuggestions() {
        Dictionary dictionary = new Dictionary((MainActivity) activity);
        assertTrue(dictionary.getResult("tree", "english", "japanese").contains("<li>木</li>"));
        assertEquals(Arrays.asList("horse", "hot", "hotel", "house"), dictionary.getSuggestions("ho", "english", "japanese"));
    }

    @Test
    public void dictionaryReportsAnUnreachableService() {
        service.stop();
        Dictionary dictionary = new Dictionary((MainActivity) activity);
        assertEquals("Network Error. Check your connection.", dictionary.getResult("tree", "english", "japanese"));
        assertEquals(Collections.emptyList(), dictionary.getSuggestions("ho", "english", "japanese"));
    }
}
