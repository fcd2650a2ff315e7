package com.rentato.qianbaofinance;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start here: the server stand-in on this machine, then the launcher activity as Android starts it,
 * followed to the screen it lands on, which is printed and drawn to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.rentato.qianbaofinance", "com.rentato.qianbaofinance.SplashActivity");
        Activity screen = AppRun.launch(SplashActivity.class, launcher);
        System.out.println("launched: " + screen.getClass().getName());
        Activity next;
        while ((next = AppRun.follow(screen, 4000)) != null) {
            screen = next;
            System.out.println("went on to: " + screen.getClass().getName());
        }
        AppRun.idle(1500);
        System.out.print(AppRun.describe(screen));
        System.out.println("picture: " + AppRun.screenshot(screen, new File("target/start-screen.png")));
    }
}
