/*
 * Drives the shared text-menu game engine through its menus, using choices saved in shared
 * preferences, until a game is ready. onPreExecute, on the UI thread, disables the screen's
 * controls and reads the saved choices into fields. loadGame, in the background, resets the game
 * and feeds it menu numbers one at a time while publishing progress percentages. onLoadFinished,
 * back on the UI thread, advances the screen and saves defaults for a new season or franchise. It
 * then shows either an error toast or the settings fragment. The flags that loadGame sets are read
 * there.
 */
package com.bravevo.txtflmobile;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.Game;
import com.bravevo.txtfl.Options;

public class GameLoadTask extends ProgressTask {
  private GameScreen screen = null;
  private DefaultsDialog settings = null;

  private ProgressBar progressBar = null;

  private SharedPreferences prefs = null;

  /**
   * -1 means no choice; applySelection skips it, so an unset preference adds no menu step.
   */
  private int mode = -1;
  private int optionIndex = -1;
  private int newSeasonId = -1;
  private int continueSeasonId = -1;
  private int leagueIndex = -1;
  private int franchiseId = -1;

  private String yourTeamName = null;
  private String oppTeamName = null;

  /**
   * seasonStarted is set by any season branch and suppresses the opponent pick. newSeason and
   * newFranchise choose which defaults onLoadFinished saves.
   */
  private boolean seasonStarted = false;
  private boolean newSeason = false;
  private boolean newFranchise = false;

  @Override
  protected Object doInBackground(Object[] params) {
    // Runs on the worker thread; the returned value becomes onPostExecute's argument.
    return loadGame((Void[])params);
  }

  @Override
  protected void onPostExecute(Object result) {
    // result is 0 on success, a string resource id on error, or null when a saved game is to be
    // resumed.
    onLoadFinished((Integer)result);
  }

  @Override
  protected void onProgressUpdate(Object[] values) {
    updateProgressBar((Integer[])values);
  }

  public GameLoadTask(GameScreen screen, DefaultsDialog settings) {
    setup(screen, settings);
  }

  /**
   * The progress bar comes from the settings dialog and may be null; the preferences come from the
   * screen's base context.
   */
  void setup(GameScreen screen, DefaultsDialog settings) {
    this.screen = screen;
    this.settings = settings;

    progressBar = settings.getProgressBar();

    prefs = PreferenceManager.getDefaultSharedPreferences(screen
                                                          .getBaseContext());
  }

  protected Integer loadGame(Void ... voids) {
    // Values are percentages for updateProgress; a later -1 switches the bar to indeterminate.
    publishProgress(new Integer[] {0});

    Options game = TxtflMobileApplication.getGame();

    // The shared game is reset before any menu input below is entered.
    game.reset();

    applySelection(leagueIndex);
    publishProgress(new Integer[] {10});

    // Mode 2 selects both entries 1 and 2; any other mode is selected
    // directly.
    if (mode == 2) {
      applySelection(1);
      applySelection(2);
    }
    else {
      applySelection(mode);
    }
    publishProgress(new Integer[] {20});

    // Brand new games only.
    if (mode == 1) {
      game.prepareNewGame();

      // For a new game, entry 0 is chosen after prepareNewGame, followed by your team's position
      // in the screen menu.
      applySelection(0);
      publishProgress(new Integer[] {30});

      selectMenuEntry(yourTeamName);
      publishProgress(new Integer[] {60});
    }
    // Any game in the second level of the menu selection.
    else {
      // Set selection of the game type menu.
      applySelection(optionIndex);
      publishProgress(new Integer[] {30});

      String selectedOption = "";

      // An optionIndex of -1 (no choice) or at or past the end of GAME_TYPES leaves
      // selectedOption empty, so no branch below matches.
      if (optionIndex >= 0 && optionIndex < Options.GAME_TYPES.length) {
        selectedOption = Options.GAME_TYPES[optionIndex];
      }

      if (selectedOption.equals("Start new season")) {
        applySelection(newSeasonId);
        seasonStarted = true;
        newSeason = true;
      }
      else if (selectedOption.equals("Continue season")) {
        applySelection(continueSeasonId);
        seasonStarted = true;
      }
      else if (selectedOption.equals("Start new franchise")) {
        // From here until setStopped(true), a helper thread adds 1 to the bar every half second,
        // since the next steps publish no progress themselves.
        startAutoProgress(1);

        selectMenuEntry(yourTeamName);

        applySelection(newSeasonId);
        setStopped(true);
        seasonStarted = true;
        newFranchise = true;
      }
      else if (selectedOption.equals("Continue franchise")) {
        applySelection(franchiseId);
        publishProgress(new Integer[] {40});

        applySelection(continueSeasonId);
        seasonStarted = true;
      }
      else if (selectedOption.equals("Resume saved game")) {
        // Returning null skips the rest. onLoadFinished then shows the errSetup toast and still
        // opens the settings fragment.
        return null;
      }

      // -1 makes the bar indeterminate while the league loads.
      publishProgress(new Integer[] {-1});

      // Load the league's data.
      if (!selectMenuEntry(yourTeamName)) {
        // Reached only when your team is not in the current menu. An AbortException from
        // loadSeason yields the errSeasonDone string id as the result.
        try {
          game.loadSeason((Game[])null);
        }
        catch (AbortException ae) {
          return R.string.defaults_dialog_errSeasonDone;
        }
      }
      publishProgress(new Integer[] {80});

      // Only when no season branch ran is oppTeamName picked from the menu.
      if (!seasonStarted) {
        selectMenuEntry(oppTeamName);
      }

      publishProgress(new Integer[] {100});
    }

    // 0 signals success to onLoadFinished.
    return 0;
  }

  /**
   * Types the number as text into the game's input and processes it; for example, 3 enters "3". -1
   * is ignored.
   */
  private void applySelection(int selection) {
    if (selection == -1) {
      return;
    }

    Options.getInput().enter(""+selection);
    TxtflMobileApplication.getGame().processInput();
  }

  /**
   * The entry's position in the screen's current menu becomes the selection. Returns false,
   * entering nothing, when the entry is absent.
   */
  private boolean selectMenuEntry(String entry) {
    int index = screen.getMenu().indexOf(entry);
    if (index == -1) {
      return false;
    }

    applySelection(index);

    return true;
  }

  @Override
  protected void onPreExecute() {
    screen.setControlsEnabled(false);
    settings.setLoading(true);

    // mode is the saved player count.
    mode = settings.getSavedPlayers(prefs);
    optionIndex = settings.getSavedGameType(prefs);
    yourTeamName = settings.getSavedYourTeamName(prefs);
    oppTeamName = settings.getSavedOppTeamName(prefs);
    leagueIndex = settings.getSavedLeague(prefs);
    franchiseId = settings.getSavedFranchise(prefs);
    newSeasonId = settings.getSavedSeasonLength(prefs);
    continueSeasonId = settings.getSavedSeason(prefs);

    // onPreExecute runs on the UI thread, so this Handler posts the toast there.
    Handler handler = new Handler();
    handler.post(new Runnable() {
      public void run() {
        Toast.makeText(screen, R.string.defaults_setup,
                       Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Progress is dropped when the settings dialog supplied no bar.
   */
  protected void updateProgressBar(Integer ... progress) {
    if (progressBar != null) {
      ProgressTask.updateProgress(progressBar, progress);
    }
  }

  protected void onLoadFinished(Integer result) {
    // Runs for every result, before the defaults are saved and the result is checked.
    screen.advanceState();

    if (newFranchise) {
      settings.setFranchiseDefaults(prefs, screen);
    }
    else if (newSeason) {
      settings.setSeasonDefaults(prefs, screen);
    }

    // Display message and stop if the game isn't to be resumed.
    if (result != null && !result.equals(0)) {
      // A nonzero result is a string resource id; it is shown as a toast and the settings fragment
      // is not opened.
      settings.setLoading(false);
      Toast.makeText(screen, result, Toast.LENGTH_SHORT).show();
    }
    else {
      if (result == null) {
        Toast.makeText(screen, R.string.defaults_dialog_errSetup,
                       Toast.LENGTH_SHORT).show();
      }

      screen.showFragment(settings, false);
    }
  }
}
