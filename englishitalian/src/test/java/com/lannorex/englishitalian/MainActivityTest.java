package com.lannorex.englishitalian;

import com.lannorex.DictionaryAppTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends DictionaryAppTest {

    public MainActivityTest() {
        super(MainActivity.class);
    }
}
