/*
 * Animates a football play on a SurfaceView. Formation templates are loaded once the view size is
 * known, and animatePlay clones them into the sprites array, giving each clone a path built from
 * the current Play pair and the DrivePlay result. A background RenderThread draws the grass, yard
 * lines and sprites, then steps each sprite along its path or fades it. Layout and rendering share
 * sprites, fieldRect, fieldLength, yOffset, xOffset and flipped, so onSizeChanged must run before
 * any layout. The thread blocks whenever nothing moves or no surface exists; in preview mode paths
 * are drawn as lines instead of being played.
 */
package com.bravevo.txtflmobile;

import static com.bravevo.txtfl.FootballUtils.DEFENSE_POSITIONS;
import static com.bravevo.txtfl.FootballUtils.GUARDS;
import static com.bravevo.txtfl.FootballUtils.KICKOFF_TYPES;
import static com.bravevo.txtfl.FootballUtils.PASS_TYPES;
import static com.bravevo.txtfl.FootballUtils.TACKLES;
import static com.bravevo.txtfl.FootballUtils.containsIgnoreCase;
import static com.bravevo.txtfl.FootballUtils.isFieldGoal;
import static com.bravevo.txtfl.FootballUtils.isPuntType;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.crashlytics.android.Crashlytics;
import com.bravevo.txtfl.AbortException;
import com.bravevo.txtfl.Coverage;
import com.bravevo.txtfl.DataImporter;
import com.bravevo.txtfl.DrivePlay;
import com.bravevo.txtfl.Options;
import com.bravevo.txtfl.Play;
import com.bravevo.txtfl.PlayStat;
import com.bravevo.txtfl.Player;
import com.bravevo.txtfl.PrimaryPlayStat;
import com.bravevo.txtfl.RangeEntry;
import com.bravevo.txtfl.Route;
import com.bravevo.txtfl.RuleSet;
import com.bravevo.txtfl.TextFormatter;

import java.io.IOException;
import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class FieldView extends SurfaceView implements
    SurfaceHolder.Callback {

  private SurfaceHolder holder = null;
  private RenderThread renderThread = null;
  /**
   * Spans the whole view as (0, 0, w, h), set in onSizeChanged; right and bottom serve as width
   * and height in all position math.
   */
  private Rect fieldRect = null; // Bounding rectangle
  /**
   * Left x of the yard-line bitmaps: 5% of the width, matching the margin in xForPercent.
   */
  private int lineX = 0;
  /**
   * Field length in yards, from TextFormatter; 70% of the view height is mapped onto it, between
   * 15% margins.
   */
  private int fieldLength = 0;
  /**
   * False from animatePlay until the render thread next goes idle.
   */
  private boolean done = true;
  /**
   * When true, layoutPreview is used, and the render thread draws each sprite's path instead of
   * moving it.
   */
  private boolean preview;
  /**
   * True when the current defense is the team held in lastOffense; both sides then swap bitmaps,
   * are rotated 180 degrees and are drawn relative to fieldRect.
   */
  private boolean flipped;
  /**
   * 10% of the view width. It is the sideways miss for incomplete passes and failed field goals
   * and the offset of an intercepting defender; its sign picks the direction.
   */
  private float xOffset;
  /**
   * Line of scrimmage as a fraction of the view height; yForYards measures yards up the screen
   * from it.
   */
  private float yOffset;

  /**
   * Maps a formation name such as "default" or "kick-off" to position label and template Sprite.
   * Null until loadFormations succeeds; templates are only cloned, never drawn themselves.
   */
  HashMap<String, HashMap<String, Sprite>> formations = null;

  private Bitmap redPlayerBitmap = null;
  private Bitmap bluePlayerBitmap = null;
  private Bitmap footballBitmap = null;
  /**
   * Ball template; layoutPlay places a clone of it in the first sprite slot of each play.
   */
  private Sprite football = null;
  private Bitmap grassBitmap = null;
  private Bitmap lineBitmap = null;
  private Bitmap halfLineBitmap = null;
  private Paint whitePaint = null;
  private Paint grayPaint = null;

  /**
   * Filled from index 0 with no gaps, 40 slots per layout, so the first null ends the list for
   * both drawing and movement.
   */
  private Sprite[] sprites = null;
  private int spriteCount = 0;

  interface IdleListener {
    public void onIdle();
  }

  private IdleListener callback = null;
  private DrivePlay drivePlay = null;
  private Play[] plays = null;
  /**
   * Team name that fixes the unflipped orientation; set on the first laid-out play, and replaced
   * when neither team of a play matches it.
   */
  private String lastOffense = null;

  public FieldView(Context context) {
    super(context);
    init();
  }

  public FieldView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public void setCallback(IdleListener callback) {
    this.callback = callback;
  }

  /**
   * Decodes every bitmap and builds both paints; unlike formations and line scaling, none of this
   * needs the view size.
   */
  public void init() {
    Log.d("FieldView", "Initializing field...");
    Resources res = getContext().getResources();
    redPlayerBitmap = BitmapFactory.decodeResource(res, R.drawable.player_red);
    bluePlayerBitmap =
        BitmapFactory.decodeResource(res, R.drawable.player_blue);
    footballBitmap = BitmapFactory.decodeResource(res, R.drawable.football);
    football = new Sprite(footballBitmap);

    // The threshold is 20 MB of maximum heap; at or below it the grass goes through
    // MobileUtils.loadScaledBitmap with factor 2.
    if (Runtime.getRuntime().maxMemory() <= 1024 * 1024 * 20) {
      // Scale down the grass bitmap on low-memory devices
      grassBitmap = MobileUtils.loadScaledBitmap(getContext(), 2,
          R.drawable.grassflat);
    } else {
      grassBitmap = BitmapFactory.decodeResource(res, R.drawable.grassflat);
    }

    lineBitmap = BitmapFactory.decodeResource(res, R.drawable.grassline);
    halfLineBitmap = BitmapFactory.decodeResource(res, R.drawable.grasslinehalf);

    // Both paints draw route lines in preview mode with a 5-pixel stroke: white for offense
    // templates, gray for defense and the punt returner.
    whitePaint = new Paint();
    whitePaint.setColor(Color.WHITE);
    whitePaint.setStrokeWidth(5);
    grayPaint = new Paint();
    grayPaint.setColor(Color.GRAY);
    grayPaint.setStrokeWidth(5);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    holder = getHolder();
    holder.addCallback(this);
    renderThread = new RenderThread(holder);
    renderThread.start();
  }

  /**
   * Drawing a recycled bitmap throws, so call this only once the render thread no longer draws.
   */
  public void recycleGrassBitmap() {
    if (grassBitmap != null) {
      grassBitmap.recycle();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
      int height) {
    // Every surface change unpauses the thread, so the field is redrawn at the new size.
    resume();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    renderThread.setSurfaceReady();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    renderThread.setSurfaceGone();
  }

  /**
   * paused, stopped and surfaceReady are handed over through this thread's monitor; the public
   * methods set a flag and notify so waitForReady rechecks.
   */
  private class RenderThread extends Thread {
    private SurfaceHolder holder = null;
    private boolean paused = false;
    private boolean stopped = false;

    private boolean surfaceReady = false;

    public RenderThread(SurfaceHolder holder) {
      this.holder = holder;
    }

    @Override
    public void run() {
      Canvas canvas = null;
      while (!this.stopped) {
        if (!waitForReady()) {
          break;
        }
        try {
          // lockCanvas can return null when no surface is available; drawing is then skipped for
          // this pass.
          canvas = holder.lockCanvas();
          if (canvas != null) {
            synchronized (this.holder) {
              // Grass is stretched over fieldRect and drawn first, so lines and sprites lie over
              // it.
              canvas.drawBitmap(grassBitmap, null, fieldRect, null);

              if (FieldView.this.sprites == null) {
                // No sprites -- don't draw them
                this.paused = true;
                // continue still runs the finally block, so a grass-only frame is posted; paused
                // then blocks the next waitForReady.
                continue;
              }

              // Draw lines at each five yards
              for (int y = 5; y < fieldLength; y += 5) {
                // Same band as yForYards: yard y of fieldLength lands between 15% and 85% of the
                // height. With fieldLength 100, the 50-yard line is at 0.5 × bottom; yards 0 and
                // fieldLength get no line.
                int yPos = (int) ((0.15F + 0.7F * y / fieldLength) * fieldRect.bottom);
                if (y % 10 == 0) {
                  // Line at 10-yard intervals
                  canvas.drawBitmap(lineBitmap, lineX, yPos, null);
                } else {
                  // Line at 5-yard intervals
                  canvas.drawBitmap(halfLineBitmap, lineX, yPos, null);
                }
              }

              // Draw sprite images
              int length = FieldView.this.sprites.length;
              for (int i = 0; i < length; i++) {
                Sprite sprite = FieldView.this.sprites[i];
                if (sprite == null) {
                  // Reached the end of available sprites
                  break;
                }
                if (!flipped) {
                  sprite.draw(canvas);
                } else {
                  sprite.drawRelativeTo(canvas, fieldRect);
                }

                // Preview mode overlays each sprite's planned route as lines.
                if (preview) {
                  drawPath(canvas, sprite);
                }
              }
            }
          }
        } finally {
          if (canvas != null) {
            // Posting inside finally releases the canvas even when drawing throws, so the surface
            // stays lockable.
            this.holder.unlockCanvasAndPost(canvas);
          }
        }

        // Pause drawing unless a sprite still has to move or fade
        this.paused = true;
        // Each frame moves a sprite by one step of its current segment; a sprite with no segment
        // fades by 5 alpha per frame down to defaultAlpha. Any such change keeps the thread
        // running for another frame, while preview mode always pauses after one frame.
        if (!preview) {
          // Move sprites to new position
          int length = FieldView.this.sprites.length;
          for (int i = 0; i < length; i++) {
            Sprite sprite = FieldView.this.sprites[i];
            if (sprite == null) {
              // Reached the end of available sprites
              break;
            }
            PathSegment segment = sprite.currentSegment;
            if (segment != null) {
              sprite.x += segment.dx;
              sprite.y += segment.dy;
              sprite.advanceSegment();
              this.paused = false;
            } else if (sprite.alpha > sprite.defaultAlpha) {
              sprite.setAlpha(sprite.alpha - 5);
              this.paused = false;
            }
          }
        }
      }
    }

    /**
     * The thread waits while paused or while no surface exists, until it is stopped. It sets done
     * and calls onIdle on every pass, on the render thread and while holding this thread's
     * monitor. Interrupts are swallowed, so only notify ends the wait.
     */
    private boolean waitForReady() {
      synchronized (this) {
        if (this.stopped) {
          return false;
        }
        // The loop rechecks after every wake-up, because the one notify serves resume, stop and
        // surface changes alike.
        while (!this.stopped && (this.paused || !this.surfaceReady)) {
          try {
            FieldView.this.done = true;
            if (FieldView.this.callback != null) {
              FieldView.this.callback.onIdle();
            }
            wait();
          } catch (InterruptedException ex) {
            // Ignore thread interruptions
          }
        }
        if (this.stopped) {
          return false;
        }
      }
      return true;
    }

    public void unpause() {
      synchronized (this) {
        // Clearing paused lets run draw at least one more frame.
        this.paused = false;
        notify();
      }
    }

    public void pauseDrawing() {
      synchronized (this) {
        this.paused = true;
      }
    }

    /**
     * Ends the thread at its next waitForReady, e.g. when the screen is destroyed.
     */
    public void stopDrawing() {
      synchronized (this) {
        this.stopped = true;
        notify();
      }
    }

    /**
     * Signal to allow drawing this SurfaceHolder.
     */
    public void setSurfaceReady() {
      synchronized (this) {
        this.surfaceReady = true;
        this.notify();
      }
    }

    /**
     * Signal that no drawing is possible, e.g. because the Surface was
     * destroyed.
     */
    public void setSurfaceGone() {
      synchronized (this) {
        this.surfaceReady = false;
        this.notify();
      }
    }
  }

  public void resume() {
    renderThread.unpause();
  }

  public void pause() {
    renderThread.pauseDrawing();
  }

  public void stop() {
    renderThread.stopDrawing();
  }

  /**
   * Only lays out sprites and does not wake the render thread; drawing starts when resume unpauses
   * it, and done turns true again once the thread goes idle.
   */
  public void animatePlay() {
    done = false;

    if (this.preview) {
      layoutPreview();
    } else {
      try {
        layoutPlay();
      } catch (Exception ex) {
        // Layout failures are reported to Crashlytics and swallowed; with a DrivePlay, its full
        // description is wrapped in an AbortException for context.
        if (this.drivePlay == null) {
          Crashlytics.logException(ex);
        } else {
          Crashlytics.logException(new AbortException(drivePlay.getFullDescription(), ex));
        }
      }
    }
  }

  /**
   * Turns each formation read by DataImporter into template sprites keyed by position label; needs
   * fieldRect, since putFormationSprite converts the entry fractions to pixels.
   */
  public void loadFormations() {
    // Skipped in the layout editor; formations then stay null and layoutPlay returns early.
    if (this.isInEditMode()) {
      return;
    }

    try {
      BufferedReader reader = ((TxtflMobileApplication) getContext()
          .getApplicationContext()).getPositionsReader();
      HashMap<String, ArrayList<RangeEntry>> formationSpots = DataImporter
          .readFormations(reader);

      // formations is replaced only after readFormations returns, so an IOException there leaves
      // the previous map, or null.
      formations = new HashMap<String, HashMap<String, Sprite>>();
      ArrayList<RangeEntry> entries = null;
      HashMap<String, Sprite> formation = null;
      for (String formationName : formationSpots.keySet()) {

        entries = formationSpots.get(formationName);
        Iterator<RangeEntry> iterator = entries.iterator();
        formation = new HashMap<String, Sprite>();
        RangeEntry entry = null;

        while (iterator.hasNext()) {
          entry = iterator.next();
          Bitmap bitmap = redPlayerBitmap;
          Paint paint = whitePaint;
          // Defensive positions and the punt returner label "pr" get the blue bitmap and gray
          // paint; all others get red and white.
          if (containsIgnoreCase(entry.label, DEFENSE_POSITIONS)
              || (entry.label.equals("pr"))) {
            bitmap = bluePlayerBitmap;
            paint = grayPaint;
          }

          // A label repeated within one formation keeps only its last entry.
          putFormationSprite(formation, entry.label,
              bitmap, entry.x, entry.y, paint);
        }

        formations.put(formationName, formation);
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

  }

  /**
   * Rebuilds the sprites for drivePlay: football first, then offense from plays[0], then defense
   * from plays[1]. Waypoints come from the first stat's recipient, defender and distances and from
   * the result keywords; drivePlay, plays and fieldRect must be set.
   */
  public void layoutPlay() throws AbortException {
    this.sprites = new Sprite[40];
    spriteCount = 0;

    // A clone, so the template keeps its start position for the next play.
    Sprite football = (Sprite) this.football.clone();
    sprites[spriteCount++] = football;

    // The same offense keeps the view unflipped and the other team on offense flips it; a play
    // whose teams both differ records its offense and keeps the current flip.
    if (lastOffense == null) {
      lastOffense = drivePlay.getOffense();
    } else if (lastOffense.equals(drivePlay.getOffense())) {
      flipped = false;
    } else if (lastOffense.equals(drivePlay.getDefense())) {
      flipped = true;
    } else {
      // The offense stayed the same, but the defensive team changed. Use the
      // same offensive team formations.
      lastOffense = drivePlay.getOffense();
    }

    // Without formations only the football is laid out.
    if (formations == null) {
      // Formations are null
      return;
    }

    // Each play starts with the miss offset pointing right; see the incomplete pass below.
    xOffset = Math.abs(xOffset);
    // Example: fieldLength 100 and ydline 20 give 0.85 − 0.14 = 0.71, so the scrimmage line sits
    // at 71% of the height; yard 0 maps to 85% and yard 100 to 15%.
    yOffset = 0.85F - 0.70F * drivePlay.getYdline() / fieldLength;
    if (flipped) {
      // When flipped, the scrimmage line moves down by one player bitmap height, taken as a
      // fraction of the view height.
      yOffset += ((float) redPlayerBitmap.getHeight() / fieldRect.bottom);
    }

    // Stats for the play
    PlayStat[] stats = drivePlay.copyStats();

    String playCategory = null;
    HashMap<String, Sprite> formation = null;
    // An offensive plays[0] and a defensive plays[1] are both needed; otherwise only the football
    // is shown.
    if (plays.length < 2) {
      return;
    }

    final Play primaryPlay = plays[0];
    playCategory = primaryPlay.getCategory();
    if (containsIgnoreCase(playCategory, KICKOFF_TYPES)) {
      formation = formations.get("kick-off");
    } else {
      formation = formations.get("default");
    }

    final ArrayList<String> resultList = drivePlay.getResultList();
    if (resultList == null || resultList.size() == 0) {
      // Caught by animatePlay, which logs it with the play description.
      throw new AbortException("No DrivePlay result");
    }

    // Receiver routes
    final ArrayList<Route> routes = primaryPlay.getRoutes();
    final int routeCount = routes.size();

    String defenderPos = null;
    String recipientPos = null;

    // Recipient, defender, and distances
    int receiverYardLine;
    int deliveryDist;
    int recipientDist;
    boolean oob = false;

    Player recipient = null;
    Player defender = null;
    deliveryDist = 0;
    recipientDist = 0;
    receiverYardLine = 0;

    // Only stats[0] is read, and it must be a PrimaryPlayStat.
    if (stats != null && stats.length >= 1) {

      PrimaryPlayStat stat = (PrimaryPlayStat) stats[0];
      recipient = stat.getRecipient();
      if (recipient != null) {
        // recipientPos is the recipient's label in the offensive play and is matched against each
        // row below; defenderPos is looked up in the defensive play.
        recipientPos = primaryPlay.findPlayerName(recipient);
        MobileUtils.ignore("FieldView", "recipient name: " + recipient.getName()
            + ", position: " + recipient.getPosition()
            + ", recipientPos: " + recipientPos);
      } else {
        MobileUtils.ignore("FieldView", "could not find recipient");
      }

      defender = stat.getDefender();
      if (defender != null) {
        defenderPos = plays[1].findPlayerName(defender);
      } else {
        MobileUtils.ignore("FieldView", "could not find defender");
      }

      deliveryDist = stat.getDeliveryDist();
      recipientDist = stat.getRecipientDist();
      oob = stat.isOob();

      // receiverYardLine is where the play ends, in yards from the scrimmage line. A kick is
      // delivered downfield and returned back: a 40-yard punt returned 10 ends at 30. A pass or
      // run adds up: caught at 8 and run 5 more ends at 13.
      if (containsIgnoreCase(playCategory, KICKOFF_TYPES)
          || isPuntType(playCategory)) {
        receiverYardLine = deliveryDist - recipientDist;
      } else {
        receiverYardLine = deliveryDist + recipientDist;
      }
    }

    RuleSet ruleSet = Options.getRuleSet();
    int maxPlayers;
    // Without a rule set, 11 players per side are laid out; rows beyond maxPlayers are ignored.
    if (ruleSet != null) {
      maxPlayers = ruleSet.getMaxPlayers();
    } else {
      maxPlayers = 11;
    }

    Sprite recipientSprite = null;

    int i = 0;
    String[][] players = primaryPlay.getPlayers();
    final int numPlayers = players.length;
    final int numLines = Math.min(numPlayers, maxPlayers);

    // Set primary play animation frames, allowing for variation depending on
    // formation
    for (i = 0; i < numLines; i++) {
      // Entry 0 of each row is its position label. Row 0 snaps the ball, rows 1 to routeCount run
      // routes (row 1 also when there are none), and the rest block or cover kicks.
      String[] posAndWidth = players[i];

      Sprite template = formation.get(posAndWidth[0]);
      if (template == null) {
        // No formation for this position -- skip the player
        continue;
      }

      Sprite sprite = (Sprite) template.clone();
      sprites[spriteCount++] = sprite;

      // Template y is a fraction of the full height; adding yOffset × bottom moves the formation
      // to the scrimmage line.
      sprite.y += yOffset * fieldRect.bottom;

      if (flipped) {
        sprite.bitmap = bluePlayerBitmap;
        sprite.rotate(180.0);
      }

      if (i == 0) {
        // Center/shotgun/punter
        football.x = sprite.x;
        football.y = sprite.y;

        // On a sack or safety the snapper carries the ball: he runs to the end line, the ball goes
        // to his first waypoint with his first segment's frame count as speed, and he fades to
        // alpha 50 afterwards.
        if (resultList.contains("sack") || resultList.contains("safety")) {
          positionSprite(primaryPlay, sprite, receiverYardLine, oob);
          Point firstPoint = sprite.waypoints.get(0);
          football.addWaypoint(firstPoint.posX, firstPoint.posY);
          football.speed = sprite.getSegmentFrames(0);
          sprite.defaultAlpha = 50;
          recipientSprite = sprite;
        } else if (resultList.contains("blocked")) {
          // A blocked kick only moves the ball 10% of the width right and 1% of the height up, at
          // speed 25.
          football.addWaypoint(football.x + (0.1f * fieldRect.right),
              football.y - 0.01F * fieldRect.bottom);
          football.speed = 25;
        }
      } else if (i == 1 || (routeCount > 0 && i < routeCount + 1)) {
        // Route runners go play.getDist() scaled by their route's getDist(), truncated to int by
        // the compound assignment.
        int yardsDown = primaryPlay.getDist();
        if (routeCount > 0 && i < routeCount + 1) {
          sprite.route = routes.get(i - 1);
          yardsDown *= sprite.route.getDist();
        }

        // The ball carrier is the recipient's row, or row 1 when there are no routes.
        if (routeCount == 0 || posAndWidth[0].equalsIgnoreCase(recipientPos)) {
          if (resultList.contains("sack") || resultList.contains("safety")) {
            // On a sack or safety the carrier only runs his route depth, since the ball never
            // reaches him.
            positionSprite(primaryPlay, sprite, yardsDown, oob);
          } else {
            positionSprite(primaryPlay, sprite, receiverYardLine, oob);

            Point firstPoint = sprite.waypoints.get(0);
            football.addWaypoint(firstPoint.posX, firstPoint.posY);

            // Push the ball off course slightly, if the pass falls incomplete
            if (containsIgnoreCase(playCategory, PASS_TYPES)) {
              if (!resultList.contains("complete")) {
                sprite.defaultAlpha = 50;

                // Only the ball's end point moves; the receiver still runs his route and fades to
                // alpha 50. With width 1000, a ball landing at x 700 is pushed to 600, and one at
                // 300 to 400.
                Point ballFinalPoint = football.waypoints.get(0);
                // An incomplete pass lands xOffset (10% of the width) off target. Once negated,
                // xOffset stays negative for the rest of this play.
                if (ballFinalPoint.posX > fieldRect.right
                    / 2) {
                  // ball pushed toward left sideline
                  xOffset = -1f * Math.abs(xOffset);
                }
                ballFinalPoint.posX += xOffset;
              }
            } else {
              // For runs the ball starts at the carrier, so no throw is shown.
              football.x = sprite.x;
              football.y = sprite.y;
            }
            football.speed = sprite.getSegmentFrames(0);
            recipientSprite = sprite;
          }
        } else {
          positionSprite(primaryPlay, sprite, yardsDown, false);
        }

        // Special casing for kicking plays
        if (containsIgnoreCase(playCategory, KICKOFF_TYPES)
            || isPuntType(playCategory)) {

          // Move the ball more quickly
          football.speed /= 2;

          // Align the ball with the receiver on the yard line
          if (football.waypoints != null) {
            // For kicks this equals deliveryDist, because receiverYardLine is deliveryDist −
            // recipientDist.
            football.waypoints.get(0).posY =
                yForYards(receiverYardLine + recipientDist);
          }

        } else if (isFieldGoal(playCategory)) {
          // A missed field goal ends four xOffsets, 40% of the width, to the side.
          if (resultList.contains("no good") && football.waypoints != null) {
            Point ballEnd = football.waypoints.get(0);
            ballEnd.posX += xOffset * 4.0f;
          }

          // Leave the player where he is
          sprite.currentSegment = null;
        }
      } else {
        // Remaining offensive rows get kickoff coverage or lineman blocking from applyPlayType.
        applyPlayType(playCategory, primaryPlay, posAndWidth[0], sprite);
      }
    }

    // Ensures football.waypoints exists for moveToWaypoint(0) and for the kick coverage code
    // below, which reads its size.
    if (football.waypoints == null) {
      football.addWaypoint(football.x, football.y);
    }
    football.moveToWaypoint(0);

    // Snap to tackle of play, if necessary
    if (recipientSprite != null && !resultList.contains("sack")) {
      int segCount = recipientSprite.waypoints.size();
      // The ball gets a last segment from the carrier's second-to-last waypoint to the end yard
      // line, or to the sideline when oob; skipped on sacks and when the carrier has a single
      // waypoint.
      if (segCount > 1) {
        Point secondToLastPoint = recipientSprite.waypoints.get(segCount - 2);
        snapToPoint(football, receiverYardLine, oob, secondToLastPoint);
      }
    }

    // Football always rotates toward 0
    football.rotateToward(0);

    // Set defense animation frames
    Play defensivePlay = plays[1];
    players = defensivePlay.getPlayers();
    final int numDefensivePlayers = players.length;

    // Don't exceed max players
    final int numDefensiveLines = Math.min(numDefensivePlayers, maxPlayers);

    // The coverage zone multiplies each defender's template y before the scrimmage offset is
    // added, scaling his distance from the top of the view.
    Coverage coverage = defensivePlay.getCoverage();

    for (i = 0; i < numDefensiveLines; i++) {
      String[] posAndWidth = players[i];

      Sprite template = formation.get(posAndWidth[0]);
      if (template == null) {
        // No formation for this position -- skip the player
        continue;
      }

      Sprite sprite = (Sprite) template.clone();
      sprites[spriteCount++] = sprite;

      if (coverage != null) {
        sprite.y *= coverage.getZone();
      }
      sprite.y += yOffset * fieldRect.bottom;

      if (flipped) {
        // Flipped defenders take the red bitmap, swapping colors with the offense.
        sprite.bitmap = redPlayerBitmap;
        sprite.rotate(180.0);
      }

      // The matched defender follows the recipientSprite, so without one (no recipient was
      // positioned) he is placed like any other defender.
      if (defender != null
          && posAndWidth[0].equals(defenderPos)
          && recipientSprite != null
          && !isFieldGoal(playCategory)) {
        // Defender positioning
        if (resultList.contains("int")) {
          // On an interception the defender follows the carrier from waypoint 0, offset by
          // xOffset; otherwise he joins the carrier's last waypoint.
          sprite.followSprite(recipientSprite, 0, xOffset, 0.0F);
        } else {
          int lastIndex = recipientSprite.waypoints.size() - 1;
          sprite.followSprite(recipientSprite, lastIndex, 0.0f, 0.0f);
        }
        sprite.rotateToward(0);
      } else if (i == 0) {
        if (containsIgnoreCase(playCategory, KICKOFF_TYPES)
            || isPuntType(playCategory)) {
          // On a kick the first defender chases the ball's last waypoint; then ball and defender
          // both get a final leg from his first waypoint to receiverYardLine.
          sprite.followSprite(football, football.waypoints.size() - 1,
              0f, 0f);
          Point lastPoint = sprite.waypoints.get(0);
          snapToPoint(football, receiverYardLine, oob, lastPoint);
          snapToPoint(sprite, receiverYardLine, oob, lastPoint);
        } else if (isFieldGoal(playCategory)) {
          // Do nothing for field goals

        } else {
          // Otherwise the first defender runs to the end yard line, using the offensive play's
          // width.
          positionSprite(plays[0], sprite, receiverYardLine, oob);
        }
      } else {
        // Every other defender drifts at random.
        jitterSprite(defensivePlay, sprite, 1.0D, false);
      }
    }
  }

  /**
   * Kickoff coverage players jitter three times as far, with snap set. Otherwise only tackles,
   * guards and center "c" move, with a negative percent that reverses the jitter direction; any
   * other position keeps its formation spot with no path.
   */
  private void applyPlayType(String playCategory, Play play,
      String position, Sprite sprite) {
    if (containsIgnoreCase(playCategory, KICKOFF_TYPES)) {
      jitterSprite(play, sprite, 3.0D, true);
    } else {
      // Generic offensive blocks
      if (containsIgnoreCase(position, TACKLES)
          || containsIgnoreCase(position, GUARDS)
          || position.equalsIgnoreCase("c")) {
        jitterSprite(play, sprite, -2.0D, false);
      }
    }
  }

  /**
   * Lays out only plays[0], without a football or drivePlay: the scrimmage line is fixed at 65% of
   * the height (60% for kickoffs) and the view is never flipped. Formations must already be
   * loaded.
   */
  public void layoutPreview() {
    this.sprites = new Sprite[40];
    spriteCount = 0;

    if (plays.length < 1) {
      return;
    }

    final Play play = plays[0];
    final String category = play.getCategory();

    final HashMap<String, Sprite> formation;
    yOffset = 0.65F;
    if (containsIgnoreCase(category, KICKOFF_TYPES)) {
      formation = formations.get("kick-off");
      yOffset = 0.60F;
    } else {
      formation = formations.get("default");
    }
    flipped = false;

    RuleSet ruleSet = Options.getRuleSet();
    int maxPlayers;
    if (ruleSet != null) {
      maxPlayers = ruleSet.getMaxPlayers();
    } else {
      maxPlayers = 11;
    }

    String[][] players = null;

    // Number of route players
    final ArrayList<Route> routes = play.getRoutes();
    final int numRoutes = routes.size();

    // Set animation frames
    players = play.getPlayers();

    final int numPlayers = players.length;
    final int numLines = Math.min(numPlayers, maxPlayers);
    for (int i = 0; i < numLines; ++i) {
      String[] posAndWidth = players[i];

      Sprite template = formation.get(posAndWidth[0]);
      if (template == null) {
        // No formation for this position -- skip the player
        continue;
      }

      Sprite sprite = (Sprite) template.clone();
      sprites[spriteCount++] = sprite;

      sprite.y += yOffset * fieldRect.bottom;

      // A defensive play is previewed with every player jittered by half; row 0 of an offense
      // stays at its spot.
      if (!play.isOffense()) {
        jitterSprite(play, sprite, 0.5D, false);
      } else if (i == 0) {
        // Center/shotgun/punter
      } else if (i == 1 || (numRoutes > 0 && i < numRoutes + 1)) {
        int yardsDown = play.getDist();
        if (numRoutes > 0 && i < numRoutes + 1) {
          sprite.route = routes.get(i - 1);
          yardsDown *= sprite.route.getDist();
        }
        // Passing the route depth as the end line makes yardsDown equal yardLine inside
        // positionSprite, so no extra segment is added.
        positionSprite(plays[0], sprite, yardsDown, false);

      } else {
        applyPlayType(category, play, posAndWidth[0], sprite);
      }
    }
  }

  /**
   * Position a sprite's waypoint based on its starting x position and the yard
   * line.
   *
   * @param sprite A sprite acting as a wide receiver or defensive back
   * @param yardLine yard line the sprite ends at
   * @param isOutOfBounds if true, forces positioning to either the left or
   *            right edge of the field
   */
  public void positionSprite(Play play, Sprite sprite, int yardLine,
      boolean isOutOfBounds) {

    double playerPosPct = 0.5D;
    int yardsDown = yardLine;

    // Without a route, the play's width picks x (0.1 left, 0.5 middle, 0.9 right, 0.0 otherwise),
    // and yardsDown stays yardLine.
    if (sprite.route == null) {
      if (play.isLeftWidth()) {
        playerPosPct = 0.1D;
      } else if (play.isMiddleWidth()) {
        playerPosPct = 0.5D;
      } else if (play.isRightWidth()) {
        playerPosPct = 0.9D;
      } else {
        playerPosPct = 0.0D;
      }
    } else {
      // The route's x is mirrored for sprites starting on the right half: xPos 0.2 becomes 0.8.
      playerPosPct = sprite.route.getXPos();
      if (sprite.x >= (fieldRect.right * 0.5)) {
        // Invert left/right playPosPct for right-hand side of field
        playerPosPct = 1.0D - playerPosPct;
      }
      yardsDown = (int) (play.getDist() * sprite.route.getDist());
    }

    // Out of bounds at the end line goes straight to 0 or 1. When a snap segment follows, the
    // route end goes to 0.05 or 0.95, and snapToPoint then carries it to the edge; 0.5 counts as
    // right.
    if (isOutOfBounds) {
      if (yardsDown == yardLine) {
        playerPosPct = snapToEdge(playerPosPct);
      } else {
        playerPosPct = playerPosPct >= 0.5 ? 0.95D : 0.05D;
      }
    }

    Point endPoint = sprite.addWaypoint(xForPercent(playerPosPct, sprite),
        yForYards(yardsDown));
    sprite.buildPath(true, 0);

    // A route ending short of or past yardLine gets a final segment to that yard line.
    if (yardsDown != yardLine) {
      snapToPoint(sprite, yardLine, isOutOfBounds, endPoint);
    }

    sprite.rotateToward(0);
  }

  /**
   * Example: yOffset 0.71, fieldLength 100 and 10 yards give (0.71 − 0.07) × bottom = 0.64 ×
   * bottom; more yards move up the screen.
   */
  private double yForYards(int yards) {
    return (yOffset - 0.70F * yards / fieldLength)
        * this.fieldRect.bottom;
  }

  /**
   * Keeps 5% margins: percent 0 maps to 5% of the width and 1 to 95%; with width 1000, 0.5 gives
   * 50 + 450 = 500.
   */
  private double xForPercent(double percent, Sprite sprite) {
    return (0.05D * this.fieldRect.right)
        + (percent * this.fieldRect.right * 0.9F);
  }

  /*
   * Snap a sprite to an endpoint at a specific yard line and a designated edge
   * of the field
   */
  private void snapToPoint(Sprite sprite, int yardLine, boolean isOutOfBounds,
      Point endPoint) {
    // End y is the yard line. End x is the nearer sideline margin (5% or 95%) when out of bounds,
    // otherwise unchanged, giving a straight run along the field.
    double finalPosY = yForYards(yardLine);

    double finalPosX;
    if (isOutOfBounds) {
      // Run the ball off the sideline
      finalPosX =
          xForPercent(snapToEdge(endPoint.posX / this.fieldRect.right), sprite);
    } else {
      // Determine course based on location where the receiver got tackled, e.g.
      // in bounds
      finalPosX = endPoint.posX;
    }

    // The segment covers the whole delta from endPoint, and the added waypoint marks where it
    // ends.
    PathSegment segment = Sprite.createSegment(true, finalPosX
        - endPoint.posX, finalPosY - endPoint.posY);

    sprite.addSegment(segment);
    sprite.addWaypoint(finalPosX, finalPosY).count = 1;
  }

  /** Round right/left position to either edge of the field. */
  private double snapToEdge(double percent) {
    // Exactly 0.5 rounds to the right edge.
    return percent >= 0.5 ? 1.0D : 0.0D;
  }

  /**
   * Lines start at the sprite's center and chain each segment's dx and dy times its frames, using
   * the sprite's paint.
   */
  public void drawPath(Canvas canvas, Sprite sprite) {
    float halfWidth = sprite.getWidth() / 2f;
    float halfHeight = sprite.getHeight() / 2f;

    ArrayList<PathSegment> segments = sprite.getSegments();
    if (segments == null) {
      return;
    }

    double startX = sprite.x + halfWidth;
    double startY = sprite.y + halfHeight;

    double stopX, stopY;

    for (PathSegment seg : segments) {
      stopX = startX + (seg.dx * seg.frames);
      stopY = startY + (seg.dy * seg.frames);
      canvas.drawLine((float) startX, (float) startY, (float) stopX,
          (float) stopY, sprite.paint);

      startX = stopX;
      startY = stopY;
    }
  }

  public void jitterSprite(Play play, Sprite sprite, double percent,
      boolean snap) {
    double xMod = 0.0D;

    if (play.isLeftWidth()) {
      xMod = -0.05D;
    } else if (play.isMiddleWidth()) {
      xMod = 0.1D;
    } else if (play.isRightWidth()) {
      xMod = 0.05D;
    }

    // x moves by a random share (Math.random is in [0,1)) of percent × xMod × width: percent 1, a
    // middle play and 1000 px give up to 100 px right. y moves by a random share of percent × the
    // distance to 10 px past the scrimmage line, so a negative percent moves away from it.
    sprite.addWaypoint(sprite.x
        + (Math.random() * percent * xMod * this.fieldRect.right),
        sprite.y
            + (Math.random() * percent * (yOffset
                * fieldRect.bottom - sprite.y + 10.0D)));
    sprite.buildPath(snap, 0);
    sprite.rotateToward(0);
  }

  private void putFormationSprite(HashMap<String, Sprite> store, String key,
      Bitmap bitmap, double xPercent, double yPercent, Paint paint) {
    // x keeps the 5% margins through xForPercent, but y is a plain fraction of the height; layouts
    // add the scrimmage offset later.
    Sprite sprite = new Sprite(bitmap);
    sprite.name = key;
    sprite.x = xForPercent(xPercent, sprite);
    sprite.y = (float) (yPercent * fieldRect.bottom);
    sprite.paint = paint;

    store.put(key, sprite);
  }

  /**
   * Needs fieldRect, and reads fieldLength, which the yard-line and position math divide by.
   */
  public void scaleBitmaps() {
    if (fieldRect == null) {
      return;
    }

    fieldLength = TextFormatter.getFieldLength();

    /**
     * Make the hash mark image 90% of the width of the field
     */
    final int lineWidth = (int) (fieldRect.right * 0.9D);
    // Aspect ratio is kept: a 500×20 bitmap on a 1000-wide view becomes 900×36.
    final float widthRatio = (float) lineWidth / lineBitmap.getWidth();
    final int lineHeight = (int) (widthRatio
        * lineBitmap.getHeight());

    // createScaledBitmap rejects a zero height, so the previous bitmap is kept then.
    if (lineHeight > 0) {
      lineBitmap = Bitmap.createScaledBitmap(lineBitmap, lineWidth, lineHeight,
          true);
    }

    final float halfWidthRatio = (float) lineWidth / halfLineBitmap.getWidth();
    final int halfLineHeight = (int) (halfWidthRatio
        * halfLineBitmap.getHeight());

    if (halfLineHeight > 0) {
      halfLineBitmap = Bitmap.createScaledBitmap(halfLineBitmap, lineWidth,
          halfLineHeight, true);
    }

    lineX = (int) (fieldRect.right * 0.05F);
  }

  /**
   * True once the render thread has gone idle since the last animatePlay.
   */
  public boolean getDone() {
    return this.done;
  }

  /**
   * Enough for preview mode; layoutPlay also needs setDrivePlay.
   */
  public void setPlays(Play[] plays) {
    this.plays = plays;
  }

  public void setDrivePlay(DrivePlay drivePlay) {
    this.drivePlay = drivePlay;
    // Replaces plays with the drive play's own plays.
    this.plays = drivePlay.getPlays();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Recomputed on each size change; layoutPlay restores its sign at the start of every play.
    xOffset = (float) (w * 0.10);

    // The next three lines are needed!
    fieldRect = new Rect(0, 0, w, h);
    loadFormations();
    scaleBitmaps();
  }

  public void setPreview(boolean preview) {
    this.preview = preview;
  }

  public void setDone(boolean done) {
    this.done = done;
  }
}
