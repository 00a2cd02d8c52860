/*
 * Application subclass that holds the single shared Options game in a static field, so every
 * activity reaches it through getGame. It also creates analytics trackers lazily and caches one
 * per name. Its readers open game data: leagues, teams, players and penalties come from CSV files
 * in Options.getExtDir(), while plays and positions come from raw resources packaged with the app.
 */
package com.bravevo.txtflmobile;

import android.app.Application;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.bravevo.txtfl.Options;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.HashMap;

public class TxtflMobileApplication extends Application {
  /**
   * Static, so setGame replaces the game for every caller of getGame.
   */
  private static Options game = null;

  public enum TrackerName {
    APP_TRACKER,        // Tracker used only in this app.
    GLOBAL_TRACKER,     // Tracker configured from the global tracker XML.
  }
 
  /**
   * Cache filled by getTracker, holding one tracker per name.
   */
  HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

  /**
   * synchronized so that concurrent first calls cannot create two trackers for one name. Later
   * calls return the cached instance.
   */
  synchronized Tracker getTracker(TrackerName trackerID) {
    if (!trackers.containsKey(trackerID)) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      Tracker t;

      if (trackerID == TrackerName.APP_TRACKER) {
        t = analytics.newTracker("UA-XXXXXXXX-X");

        // Report uncaught exceptions through the tracker.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(t,
                                  Thread.getDefaultUncaughtExceptionHandler(),
                                  this));
      }
      else {
        t = analytics.newTracker(R.xml.global_tracker);
      }

      // Applies to both kinds of tracker.
      t.enableAdvertisingIdCollection(true);
      trackers.put(trackerID, t);
    }

    return trackers.get(trackerID);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  public void setGame(Options game) {
    TxtflMobileApplication.game = game;
  }

  public static Options getGame() {
    return TxtflMobileApplication.game;
  }

  /**
   * Casts the host the game was built with; any host that is not a TxtflDatabase throws
   * ClassCastException.
   */
  public static TxtflDatabase getGameHost() {
    return (TxtflDatabase)Options.getHost();
  }

  /**
   * FileReader throws FileNotFoundException when the CSV is missing; the caller must close the
   * reader.
   */
  public BufferedReader getLeaguesReader()
    throws FileNotFoundException
  {
    return new BufferedReader(new FileReader(new File(Options.getExtDir(),
                                                      "leagues.csv")));
  }

  public BufferedReader getTeamsReader()
    throws FileNotFoundException
  {
    return new BufferedReader(new FileReader(new File(Options.getExtDir(),
                                                      "teams.csv")));
  }

  public BufferedReader getPlayersReader()
    throws FileNotFoundException
  {
    return new BufferedReader(new FileReader(new File(Options.getExtDir(),
                                                      "players.csv")));
  }

  /**
   * Raw resources are packaged with the app, so no FileNotFoundException is declared.
   */
  public BufferedReader getPlaysReader() {
    return new BufferedReader(
      new InputStreamReader(getResources().openRawResource(R.raw.plays)));
  }

  public BufferedReader getPositionsReader() {
    return new BufferedReader(
      new InputStreamReader(getResources().openRawResource(R.raw.positions)));
  }

  public BufferedReader getPenaltiesReader()
    throws FileNotFoundException
  {
    return new BufferedReader(new FileReader(new File(Options.getExtDir(),
                                                      "penalties.csv")));
  }

}
