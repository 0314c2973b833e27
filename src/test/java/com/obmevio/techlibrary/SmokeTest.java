package com.obmevio.techlibrary;

import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class SmokeTest extends AppTestBase {
    @Test
    public void startsToLoginForm() throws Exception {
        final InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs().contains("countryField") && prefs().contains("appCurrentCountry");
            }
        });
        advance(2100);
        assertEquals(View.GONE, a.findViewById(R.id.splashScreen).getVisibility());
        System.out.println(texts(a.getWindow().getDecorView()));
        System.out.println(prefs().getAll());
    }
}
