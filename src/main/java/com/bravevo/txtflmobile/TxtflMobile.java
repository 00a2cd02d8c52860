package com.bravevo.txtflmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.bravevo.txtfl.Options;

/**
 * Splash screen: builds or reuses the shared Options game, waits for it to load, then opens
 * GameScreen.
 */
public class TxtflMobile extends Activity {

  private Options game = null;
  private TxtflDatabase gameHost = null;

  private TxtflMobileApplication app = null;

  private ProgressBar progressBar = null;

  private LoadingThread loadingThread = null;
  private Handler handler = new Handler();

  private class LoadingThread extends Thread {
    Handler handler = null;
    private String lastMessage = "";
    private Toast toast = null;

    public LoadingThread(Handler handler) {
      this.handler = handler;
    }

    public void run() {
      try {
        // Give the app at least a second to show its splash screen.
        int minSleeps = 5;
        int nSleeps = 0;

        // Ensure that the progress bar doesn't go over ProgressBar.getMax().
        final int max = progressBar.getMax();

        // Stops only when the game is loaded and at least minSleeps polls have run. Five polls of
        // 200 ms give the one-second minimum.
        while (!game.isLoaded() || nSleeps < minSleeps) {
          // The progress bar and toasts are touched only on the UI thread, so each poll posts its
          // update to the handler.
          handler.post(new Runnable() {
            public void run() {
              int progress = gameHost.getProgress();
              if (progress > max) {
                progress = max;
              }
              progressBar.setProgress(progress);

              String message = gameHost.getStatus();
              if (!message.equals("")) {
                if (!lastMessage.equals(message)) {
                  // A new message gets a new toast, shown at once; an unchanged message
                  // shows the existing toast again.
                  lastMessage = message;
                  toast = Toast.makeText(TxtflMobile.this,
                                         lastMessage,
                                         Toast.LENGTH_SHORT);
                  toast.show();
                }
                else if (toast != null) {
                  toast.show();
                }
              }
            }
          });

          sleep(200);
          ++nSleeps;
        }
      }
      catch (InterruptedException ie) {
        // Only onDestroy interrupts the load. The interrupt is kept, so the finally block that
        // still runs after this return opens no game screen for a splash that is gone.
        interrupt();
        return;
      }
      finally {
        if (!isInterrupted()) {
          TxtflMobile.this.finish();
          Intent intent = new Intent();

          intent.setClassName("com.bravevo.txtflmobile",
                              "com.bravevo.txtflmobile.GameScreen");
          startActivity(intent);
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    app = (TxtflMobileApplication)getApplication();

    // The Options object lives in the application so that it is shared
    // across activities. Create it if it doesn't exist yet; otherwise reuse
    // the existing reference.
    game = TxtflMobileApplication.getGame();
    // Only the first creation builds the game. A recreated splash reuses the host through
    // getGameHost.
    if (game == null) {
      // Set command-line args; tell the game to use the files in extdir.
      String[] args = {"--noauto", "--extdir=" +
                                        MobileUtils.getStorageDir(this)};

      gameHost = new TxtflDatabase(app, this);

      game = new Options(args, gameHost);
      game.setConsoleMode(false);
      game.setEmbedded(true);

      // tXtFLMobile always works with Curses turned off.
      game.setCursesEnabled(false);

      app.setGame(game);

      Options.setAppDir(app.getDir("", Context.MODE_PRIVATE));
    }
    else {
      gameHost = TxtflMobileApplication.getGameHost();
    }

    progressBar = (ProgressBar)findViewById(R.id.progbar);

    loadingThread = new LoadingThread(handler);
    loadingThread.start();
  }

  @Override
  public void onStart() {
    super.onStart();

    Tracker tracker = app.getTracker(
        TxtflMobileApplication.TrackerName.APP_TRACKER);
  
    // Set screen name.
    tracker.setScreenName(getString(R.string.game_screen));

    // Send a screen view.
    tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // A splash that goes while loading (rotated, or left) stops its thread; a recreated one
    // starts its own.
    loadingThread.interrupt();
    Log.d("TxtflMobile", "destroyed...");
  }
}
