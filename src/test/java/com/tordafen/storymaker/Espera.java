package com.tordafen.storymaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets the app's AsyncTasks finish: each round waits until the serial executor has run what was
 * queued before it, then runs a bounded number of main looper tasks (onPostExecute may queue
 * more). The count is bounded because playing animations post a frame after every frame.
 */
public class Espera {

    public static void tarefas() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            latch.await(120, TimeUnit.SECONDS);
            looper(100);
        }
    }

    /**
     * Starts the activity with setup() while the AsyncTasks are held back, then lets them finish.
     * On a device the first layout comes before a load ends; here setup's idle lays the screen
     * out first, and an animated preview that started playing inside that idle would never let
     * it end.
     */
    public static <T extends Activity> ActivityController<T> iniciar(Class<T> classe, Intent intent) throws InterruptedException {
        CountDownLatch freio = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                freio.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup();
        freio.countDown();
        tarefas();
        return controller;
    }

    public static void looper(int tarefas) {
        for (int i = 0; i < tarefas && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * FileProvider keeps its roots per authority in a static map, which outlives the folders of
     * the test that filled it; tests that build content uris clear it first.
     */
    public static void limparFileProvider() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
