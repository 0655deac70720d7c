package com.cynefen.news;

import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.news.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theManifestsApplicationStarts() {
        Context app = RuntimeEnvironment.getApplication();
        assertSame(App.class, app.getClass());
        assertSame(app, BaseApplication.onAddClick());
        assertSame(app, App.getInstance());
    }
}
