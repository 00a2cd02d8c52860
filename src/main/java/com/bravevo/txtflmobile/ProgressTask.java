/*
 * AsyncTask base that adds a static progress-bar updater with three encodings, plus an optional
 * helper thread that nudges progress until stopped.
 */
package com.bravevo.txtflmobile;

import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ProgressBar;

import com.bravevo.txtfl.FootballUtils;

public abstract class ProgressTask<Params, Progress, Result>
  extends AsyncTask<Void, Integer, Integer>
{
  private boolean stopped = false;

  Handler handler = new Handler();

  /**
   * [-1] sets the bar indeterminate. [-2, n] adds n to the current progress and drops back to 50
   * on reaching 100 (99+1 gives 50). Any other first value is set as absolute progress. A null or
   * empty array does nothing.
   */
  public static void updateProgress(ProgressBar progBar,
                                    Integer ... progress)
  {
    if (progress == null || progress.length < 1) {
      return;
    }

    if (progress[0] == -1) {
      progBar.setIndeterminate(true);
    }
    else if (progress[0] == -2) {
      progBar.setIndeterminate(false);
      int nextProg = progBar.getProgress() + progress[1];
      progBar.setProgress(nextProg >= 100 ? 50 : nextProg);
    }
    else {
      progBar.setIndeterminate(false);
      progBar.setProgress(progress[0]);
    }
  }

  /**
   * Posts {-2, amount} through the handler every 500 ms until setStopped(true). The handler
   * belongs to the thread that created the task.
   */
  void startAutoProgress(final int amount) {
    Thread t = new Thread(new Runnable() {
      public void run() {
        while (!stopped) {
          handler.post(new Runnable() {
            public void run() {
              publishProgress(new Integer[] {-2, amount});
            }
          });

          FootballUtils.sleepMillis(500);
        }
      }
    });
    
    t.start();
  }

  public void setStopped(boolean stopped) {
    this.stopped = stopped;
  }
}
