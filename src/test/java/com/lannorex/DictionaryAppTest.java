package com.lannorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jobs each of the five apps offers, run through its MainActivity; each app's
 * MainActivityTest runs them on its own code.
 */
public abstract class DictionaryAppTest {

    private final Class<? extends Activity> mainActivity;
    private ActivityController<? extends Activity> controller;
    protected Activity activity;

    protected DictionaryAppTest(Class<? extends Activity> mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Before
    public void startAsTheLauncherDoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(mainActivity.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(mainActivity, launch).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    @Test
    public void startShowsTitleEmptyWordPageAndClosedDrawer() {
        assertEquals(string("app_name"), ((Toolbar) view("toolbar")).getTitle().toString());
        assertEquals(string("emptyWord"), web().getLastLoadData().data);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    protected String string(String name) {
        return activity.getString(id(name, "string"));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        return (T) activity.findViewById(id(name, "id"));
    }

    private DrawerLayout drawer() {
        return view("drawer_layout");
    }

    private ShadowWebView web() {
        return shadowOf((WebView) view("wvResult"));
    }
}
