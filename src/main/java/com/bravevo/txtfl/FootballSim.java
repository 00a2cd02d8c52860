/*
 * Turns team and player ratings into randomized football results: yardage gains, kick margins, and
 * yes/no rolls for passes, penalties, turnovers, field goals and retirement. The yardage methods
 * mostly score each side with one of the position-weighted rating methods further down, scale each
 * score by the arctangent of a random multiple, and subtract, so a stronger side wins on average
 * but not every time. Many rating methods also write to the Team they score (active players,
 * target position), and later calls read that back: passRating and runPlayScore use the target
 * position, and sackYards wears the matched player that passPlay stored. applyWear lowers player
 * health from each score gap, and the static retirement threshold is shared by every
 * checkRetirement call.
 */
package com.bravevo.txtfl;

import java.util.ArrayList;

public class FootballSim
{
   /**
    * checkRetirement retires a player once the random age factor exceeds this value; it starts at
    * 12 and setRetirementThreshold replaces it for every later check.
    */
   private static int retirementThreshold = 12;

   /**
    * Each side scores its own play (plays[0] for us, plays[1] for them) with rushBlockScore,
    * scaled by atan(10 * random), which runs from 0 to about 1.47. Example: block scores 300 and
    * 250 with factors 1.2 and 1.0 give 360 - 250 = 110. The result can be negative.
    */
   public static int rushYards(Play[] plays, Team ourTeam, Team theirTeam)
   {
      int ours = (int)(Math.atan(10.0 * Math.random()) *
             rushBlockScore(plays[0], ourTeam));
      int theirs = (int)(Math.atan(10.0 * Math.random()) *
             rushBlockScore(plays[1], theirTeam));
      // Only the quarterback takes wear here, and our score is multiplied by 20 first: ours 100
      // and theirs 300 give wearAmount a gap of 300 - 2000 = -1700, which pushes the wear toward
      // its low end. The null second player means no defender is worn.
      applyWear(20 * ours, theirs, ourTeam.getPlayer("qb"), null);

      return ours - theirs;
   }

   public static int passPlay(Play[] plays, Team ourTeam, 
            Team theirTeam, int distance, int yardLn, DrivePlay drPlay)
   {
      // Builds the matchups from both plays and teams, then lets our quarterback pick one for the
      // given distance; that matchup supplies the target, the defenders, the route and both
      // ratings below.
      ArrayList<MatchUp> matchUps = MatchUp.buildMatchUps(plays, ourTeam, theirTeam);
      MatchUp match = MatchUp.pickMatchUp(
            ourTeam.getPlayer("qb"), distance, matchUps);

      // A team's target position is read later by passRating, runPlayScore and positionRating; the
      // drive play keeps the full list and the index of the chosen entry.
      ourTeam.setTargetPosition(match.getPlayerOf().getPosition());
      drPlay.setMatchUps(matchUps);
      drPlay.setMatchUpChosen(matchUps.indexOf(match));
      Player[] players = match.getPlayersDf();
      // The covering defender is drawn with pickIndex at power 1.5, which favours the front of the
      // array: with three defenders index 0 comes up when random^1.5 < 1/3, about 48% of the time.
      // sackYards and the other wear calls then use this matched player.
      theirTeam.setMatchedPlayer(players[pickIndex(players.length, 1.5)]);

      // Route length is the play's distance times the route's multiplier, truncated toward zero.
      int routeDist = (int)(plays[0].getDist() * match.getRoute().getDist());
      // A route that runs past 110 - yardLn is cut by 1 / (1 + atan(routeDist)); routeDist 30
      // gives about 1 / 2.54 = 0.39. Shorter routes keep power 1.
      double power = routeDist > 110 - yardLn ? 1 / (1 + Math.atan(routeDist)) : 1;
      // Longer routes lose strength through 1.5 * exp(-routeDist / 100): 50 yards gives about 0.91
      // and 100 yards about 0.55, multiplied by the random factor and the offensive rating.
      int ourPass = (int)(power * (1.5 * Math.exp(-1 * routeDist / 100.0)) *
         Math.atan(10.0 * Math.random()) * match.getRatingOf());
      // The defender's factor uses atan(2 * random), capped near 1.11, below the offense's cap of
      // about 1.47.
      int theirPass = (int)(Math.atan(2.0 * Math.random()) *
         match.getRatingDf());
      System.out.println("pass: " + ourPass + ", blockPass: " + theirPass);

      // Positive when the receiver wins the matchup, negative when the coverage wins.
      return ourPass - theirPass;
   }

   // sacked yards
   public static int sackYards(Play[] plays, Team ourTeam, Team theirTeam)
   {
      // Both teams are rated with passRating over both plays, each scaled by atan(10 * random).
      int ours = (int)(Math.atan(10.0 * Math.random()) *
             passRating(plays, ourTeam));
      int theirs = (int)(Math.atan(10.0 * Math.random()) *
             passRating(plays, theirTeam));
      // Wear goes to our starter and to the defender stored by an earlier setMatchedPlayer call;
      // applyWear skips either one when null.
      applyWear(ours, theirs, ourTeam.getStarter(), theirTeam.getMatchedPlayer());

      // Only 5% of the gap counts, truncated, and losses are floored at zero: a gap of 210 gives
      // 10 yards, and any gap below 20 gives 0.
      int res = (int)(0.05 * (ours - theirs));
      return res < 0 ? 0 : res;
   }

   // 0.2 to block score is for hang time bonus (converted to yards)
   public static int puntYards(Play[] plays, Team ourTeam, 
                               Team theirTeam, int yardLn, int hangTime)
   {
      int ours = (int)(Math.atan(10.0 * Math.random()) *
         runPlayScore(plays, ourTeam));
      int theirs = (int)(Math.atan(10.0 * Math.random()) *
               runPlayScore(plays, theirTeam));
      // Our score is doubled only for the wear calculation, not for the yardage below.
      applyWear(2 * ours, theirs, ourTeam.getStarter(), theirTeam.getMatchedPlayer());

      // A base of 2 yards plus 5% of the score gap, with hang time adding 0.2 of its value to the
      // gap: gap 0 and hang time 40 give 2 + 0.05 * 8 = 2.4, truncated to 2.
      int res = (int)(2.0 + 0.05 * 
         (ours - theirs + 0.2 * hangTime));
      // Negative results go through clockScaled: -3 with 40 yards left to the end becomes -3 /
      // 200, which is 0.
      return res < 0 ? clockScaled(res, yardLn) : res;
   }

   /**
    * Kickoff yardage from linebackerScore on each side's play, with no wear; the difference is
    * returned unclamped and can be negative.
    */
   public static int kickoffYards(Play[] plays, Team ourTeam, Team theirTeam)
   {
      int ours = (int)(Math.atan(10.0 * Math.random()) *
             linebackerScore(plays[0], ourTeam));
      int theirs = (int)(Math.atan(10.0 * Math.random()) *
             linebackerScore(plays[1], theirTeam));
      return ours - theirs;
   }

   public static double[] playOutcome(Play play, Team ourTeam, 
                                      int yardLn, int dist)
   {
      // Room for the kick is field length minus dist minus 5, capped at 45 yards.
      int distM = TextFormatter.getFieldLength() - dist - 5;

      int maxYards = distM <= 45 ? distM : 45;
      // The punter score sets the spread; the 0.05 floor keeps the power below positive and the
      // divisor nonzero.
      double distVar = punterScore(play, ourTeam, yardLn);
      if( distVar < 0.05 )
         distVar = 0.05;
      double minVar = 0.05;
      // The spread around maxYards is (random - 0.5) / (0.05 * distVar^0.2), so a better score
      // narrows it: distVar 100 gives a divisor near 0.126 and about ±4 yards, while the 0.05
      // floor gives a divisor near 0.027 and about ±18 yards.
      double yards = maxYards + ((Math.random() - 0.5) /
            (minVar * Math.pow(distVar, 0.2)));
      // Time shrinks slowly with distance: 32 yards gives 10 / 2 = 5. Zero yards makes the time
      // infinite, and negative yards give NaN from Math.pow.
      double timeUsed = 10.0 / Math.pow(yards, 0.2);

      // Index 0 holds the yards, index 1 the time used.
      return new double[]{yards, timeUsed};
   }

   /**
    * Each side is rated with scaledRating, which adds the offense and defense multipliers; atan(50
    * * random) is above 1.4 once random passes about 0.12 and tops out near 1.55, so the result
    * tracks the rating gap closely.
    */
   public static int weightedRushYards(Play[] plays, Team ourTeam, Team theirTeam,
          double errNum, double errDen)
   {
      int ourScore = (int)(Math.atan(50.0 * Math.random()) *
         scaledRating(plays, ourTeam, errNum, errDen));
      int theirScore = (int)(Math.atan(50.0 * Math.random()) *
         scaledRating(plays, theirTeam, errNum, errDen));

      applyWear(ourScore, theirScore, ourTeam.getStarter(), theirTeam.getMatchedPlayer());
      return ourScore - theirScore;
   }

   /**
    * Yardage from rushDefenseScore on each side's play; a negative gap goes through clockScaled
    * and no wear is applied.
    */
   public static int turnoverYards(Play[] plays, Team ourTeam, 
                                   Team theirTeam, int yardLn)
   {
      int ours = (int)(Math.atan(10.0 * Math.random()) *
         rushDefenseScore(plays[0], ourTeam));
      int theirs = (int)(Math.atan(10.0 * Math.random()) *
         rushDefenseScore(plays[1], theirTeam));
      int res = ours - theirs;
      return res < 0 ? clockScaled(res, yardLn) : res;
   }

   /**
    * Margin is dist minus 1.1^((dist - 40) / val), where val is atan of a random share of
    * kickingScore plus 0.1. At 40 yards the power is 1, giving 39; at 50 yards val 1.5 gives about
    * 1.89 and a margin near 48.1, while val 0.1 gives 1.1^100, near 13780, so a weak roll far out
    * goes deeply negative.
    */
   public static double blockMargin(Play play, Team ourTeam,
                            int spread, int dist)
   {
      double val = Math.atan(Math.random() *
            kickingScore(play, ourTeam, spread)) + 0.1;

      if( val == 0 ) val = 0.0000000001;
      return dist - Math.pow(1.1, (dist - 40) / val);
   }
 
   /**
    * Same curve as blockMargin, but rated with kickingRating, which uses the kicker's experience
    * in place of the target position's form.
    */
   public static double kickMargin(Play play, Team ourTeam, 
                            int spread, int dist)
   {
      double val = Math.atan(Math.random() *
            kickingRating(play, ourTeam, spread)) + 0.1;

      if( val == 0 ) val = 0.0000000001;
      return dist - Math.pow(1.1, (dist - 40) / val);
   }

   /**
    * Returns a signed offset proportional to distance. val is atan of a random share of
    * adjustedKickRating, at most about 1.57, so the angle (1 / (7 * val)) * pi / 2 is at least
    * about 0.14: val 1.5 gives tan(0.150), about 0.15 times distance, and as val falls toward 1/7
    * the angle nears pi/2 and the offset grows without bound.
    */
   public static double adjustedRoll(Play play, Team ourTeam,
                                           int spread, double distance, double fudgeFactor)
   {
      double fudge = Math.random();
      // adjustedKickRating receives spread as its malus argument and fudgeFactor as its spread
      // argument.
      double val = Math.atan(fudge * 
         adjustedKickRating(play, ourTeam, spread, fudgeFactor));
      if( val == 0 ) val = 0.0000000001;
      // The sign is left or right with equal odds.
      double mult = Math.random() > 0.5 ? -1 : 1;
      return mult * Math.tan((1 / (7 * val)) * Math.PI / 2) * distance;
   }

   /**
    * Expected gain is 1.2 * dist times a decay step plus up to 0.4 from a rated roll, capped at
    * the distance to the end line.
    */
   public static double expectedGain(Play play, Team ourTeam, int yardLn)
   {
      int distVar = play.getDist();
      // positionRating reads the team's current target position.
      int rating = FootballSim.positionRating(play, ourTeam);

      double varPower = Math.atan(Math.random() * 0.1 * rating);
      // -1 * distVar / 65 is integer division, so the decay is 1 for distances under 65 and 0.5
      // from 65 to 129. With dist 20, rating 100 and a roll near 1, varPower is about 1.47 and the
      // gain is 24 * (1 + 0.37), about 33 yards.
      double distYards = (distVar * 1.2) *
           (Math.pow(2, -1 * distVar / 65) + 0.4 * varPower / (Math.PI / 2));
      // The cap is field length plus 10 minus the yard line.
      double distToEnd = (TextFormatter.getFieldLength() + 10) - yardLn;
      return distYards > distToEnd ? distToEnd : distYards;
   }

   /**
    * Both sides are rated with blockingScore and scaled by atan(40 * random), which passes 1.4
    * once random exceeds about 0.15; the starter and the matched player both take wear.
    */
   public static int rushDistance(Play[] plays, Team ourTeam, Team theirTeam)
   {
      int ours = (int)(Math.atan(40.0 * Math.random()) *
             blockingScore(plays, ourTeam));
      int theirs = (int)(Math.atan(40.0 * Math.random()) *
             blockingScore(plays, theirTeam));
      applyWear(ours, theirs, ourTeam.getStarter(), theirTeam.getMatchedPlayer());
      return ours - theirs;
   }

   public static int runBlockYards(int playerQuality, int yardLn)
   {
      int avgRating = 400;
      // Cubic curve around an average quality of 400: 400 gives 20 yards, 600 gives int(2.4^3 =
      // 13.8) + 20 = 33, 200 gives -13 + 20 = 7, and 0 gives -110 + 20 = -90, which then goes
      // through clockScaled. The cast truncates toward zero.
      int normal  = (int)(Math.pow(0.012 * (playerQuality - avgRating), 3.0)) + 20;
      System.out.println("runBlock: " + playerQuality + ", runDist: " + normal);
      return normal < 0 ? clockScaled(normal, yardLn) : normal;
   }

   public static int runDistance(int playerRating, int yardLn)
   {
      // Integer arithmetic maps the rating to a quality: rating 80 gives 80 - 5 = 75, so
      // runBlockYards computes (0.012 * -325)^3, about -59, plus 20 for -39 before clockScaled.
      return runBlockYards(80 - 5 * playerRating / 80, yardLn);
   }

   public static int playYards(Play[] plays, Team ourTeam, Team theirTeam, 
                               int distance, int yardLn, boolean pass)
   {
      // Pass plays rate both teams with defensivePassScore on the defensive play, run plays with
      // receivingScore on both plays; either way the score takes atan(10 * random).
      int ours = pass ? (int)(Math.atan(10.0 * Math.random()) *
         defensivePassScore(plays[1], ourTeam)) :
         (int)(Math.atan(10.0 * Math.random()) *
         receivingScore(plays, ourTeam, distance));
      int theirs = pass ? (int)(Math.atan(10.0 * Math.random()) *
         defensivePassScore(plays[1], theirTeam)) :
         (int)(Math.atan(10.0 * Math.random()) *
         receivingScore(plays, theirTeam, distance));

      // The subtraction runs opposite to the other yardage methods, so a higher opposing score
      // gives more yards; negative values go through clockScaled.
      int res = theirs - ours;
      return res < 0 ? clockScaled(res, yardLn) : res;
   }

   /**
    * 1.1^x is below 1 exactly when x is negative, so a turnover needs random * quality +
    * pdsSinceLastTd < 0. Quality -10 with pdsSinceLastTd 3 turns over when random > 0.3, 70% of
    * the time; a zero quality from a missing starter with a non-negative count never does.
    */
   public static boolean isTurnover(Play play, Team ourTeam, int pdsSinceLastTd)
   {
      double quality = starterQuality(ourTeam);
      return Math.pow(1.1,
         Math.random() * quality + pdsSinceLastTd) < 1;
   }

   /**
    * Shrinks a loss by the room left to the end of the field using integer division, which
    * truncates toward zero: -300 yards with 20 left gives -300 / 100 = -3, while -30 with 50 left
    * gives 0.
    */
   public static int clockScaled(int yards, int yardLn)
   {
      int maxYards = TextFormatter.getFieldLength() - yardLn;
      // No room left returns 0, which also keeps the divisor below from being zero.
      if( maxYards <= 0 ) return 0;
      return yards / (5 * maxYards);
   }

   /**
    * Yardage from 0 up to nearly 70 * atan(dist / (100 * lnPower^2)), so it stays below 110: dist
    * 100 with lnPower 1 gives atan(1) = 0.785 and at most 54 yards. lnPower 0 gives atan of
    * infinity, pi/2, for positive dist, and NaN, cast to 0, for dist 0.
    */
   public static int randomYards(int dist, double lnPower)
   {
      return (int)(Math.random() * Math.atan(dist / (100 * Math.pow(lnPower, 2.0))) * 70);
   }

   /**
    * For positive distances the truncated product must reach 11, so 20 yards needs random of at
    * least 0.55 and 11 or fewer never counts. Zero or negative distances use exp(-yardsToEnd *
    * random): 0 gives 1 and never counts, while -5 passes once random reaches ln(11) / 5, about
    * 0.48.
    */
   public static boolean isLongPlay(int yardsToEnd)
   {
      int res;
      if( yardsToEnd > 0 ) res = (int)(yardsToEnd * Math.random());
      else res = (int)Math.exp(-1 * yardsToEnd * Math.random());
      return res > 10;
   }

   public static int fourthDownDecision(int scoreDiff, int yardLn, int toGo, 
      int down, int clock, boolean goodQuality)
   {
      // scorePwr starts as 2 / atan(toGo + 0.5) times (yardLn / field length)^2 times random. At
      // half the field with toGo 1 that is at most about 2.03 * 0.25 = 0.51, so without the down
      // adjustment the result falls back to the quality answer.
      double scorePwr = 2 / Math.atan(toGo + 0.5) * 
                           Math.pow(yardLn / (double)TextFormatter.getFieldLength(), 2) *
                           Math.random();
      if( down == 2 || down == 4 )
      {
         // Only down 2 or 4 adjust scorePwr. Negative factors push toward the no-go result.
         // For a good-quality team at down 4: 2 below -10, 5 from -7 to -4, 1 from 1 to 3, and
         // -2 otherwise.
         double powerFactor = -2;
         // When goodQuality is false the factor is -3 at down 2 or when not trailing, 3 when
         // trailing by 1 to 7, and 5 when trailing by more.
         if( goodQuality )
         {
            if( down != 2 && scoreDiff < 4 )
            {
               if( scoreDiff < -10 ) powerFactor = 2;
               else if( scoreDiff >= -7 )
               {
                  if( scoreDiff < -3 ) powerFactor = 5;
                  else if( scoreDiff > 0 ) powerFactor = 1;
               }
            }
         }
         else if( down == 2 || scoreDiff >= 0 ) powerFactor = -3;
         else if( scoreDiff >= -7 ) powerFactor = 3;
         else powerFactor = 5;

         // The clock term atan(-0.01 * (clock - 200)) + 1.6 is 1.6 at clock 200, about 2.71 at
         // clock 0, and falls toward about 0.03 as clock grows, so powerFactor weighs most at low
         // clock values. Example: factor 5 at clock 200 adds 8, forcing the result 2.
         scorePwr += powerFactor * (Math.atan(-0.01 * (clock - 200)) + 1.6);
      }
      // Returns 2 whenever scorePwr reaches 1; below that, 1 for good-quality teams and 0
      // otherwise.
      if( scorePwr >= 1 )
           return 2;
      else if( goodQuality )
           return 1;
      else return 0;
   }

   public static boolean canAttemptFieldGoal(Team us, Team them, 
                      int down, int toGoal, int kickDist)
   {
      // Here scoreDiff is ours minus theirs, so -3 to 0 means trailing by up to 3 or tied.
      int scoreDiff = us.getScore() - them.getScore();
      // A kick is allowed at down 2 within 15 of the goal, or from down 4 on within 15 when
      // trailing by at most 3 or tied; the kicker's kick distance then serves as the rating for
      // rollSucceeds.
      boolean kickAllowed = (down == 2 && toGoal <= 15) ||
                            (down >= 4 && toGoal <= 15 && scoreDiff >= -3 && scoreDiff <= 0);
      return kickAllowed && rollSucceeds(kickDist, us.getPlayer("k").getKickDist());
   }

   public static boolean attemptPass(int down, int longPass, 
                                     Team ourTeam, Team theirTeam, int toGo,
                                     int quarter, int seconds)
   {
      // The divisor is checked in order: the long-pass down wins first with 2, then down 3 gives
      // 3, down 2 gives 7, down 0 gives 1.2, and any other down 10. A smaller divisor means a
      // larger power and a likelier pass.
      double passDiv = down == longPass ? 2 :
                              down == 3 ? 3 :
                                    down == 2 ? 7 :
                                          down == 0 ? 1.2 : 10;

      double powAdj = 2;
      // Here scoreDiff is theirs minus ours, positive when we trail.
      int scoreDiff = theirTeam.getScore() - ourTeam.getScore();
      // Only in the last 300 seconds of the fourth quarter does the score matter: trailing sets
      // powAdj to 2, leading to 0.7 and a tie to 1; at all other times the starting 2 is replaced
      // by 1.
      if( quarter == 4 && seconds < 300 )
      {
         if( scoreDiff > 0 ) powAdj = 2;
         else if( scoreDiff < 0 ) powAdj = 0.7;
         else powAdj = 1;
      }
      else powAdj = 1;

      double passWeight = ourTeam.getPassWeight();
      double runWeight = ourTeam.getRunWeight();
      // If both weights are zero this is NaN and the comparison below is false.
      double passShare = passWeight / (runWeight + passWeight);
      // Example: toGo 6 on down 3 outside the late window gives 1 * 6 / 3 = 2. toGo 0 gives power
      // 0, so random^0 is 1 and a pass needs passShare above 1.
      double power = powAdj * toGo / passDiv;
      System.out.println("tryPass power: " + power + ", passFrac: " + passShare);
      // P(random^power < passShare) equals passShare^(1/power). For example, passShare 0.5 with power 2
      // gives about 0.71, so a larger power makes a pass more likely.
      return Math.pow(Math.random(), power) < passShare;
   }

   // rolls for success at the given distance, weighted by the rating
   public static boolean rollSucceeds(int distance, int rating)
   {
      // The reach beyond 50 grows with the square root of the rating: rating 100 allows up to 65
      // yards. Within 50 yards the roll always succeeds.
      double max = 1.5 * Math.pow(rating, 0.5);
      if( distance > 50 + max ) return false;

      if( distance > 50 )
      {
         // Odds fall with the distance past 50: rating 100 at 55 yards needs random * 15 / 5 *
         // atan(2), about 3.32 * random, above 1, so about 70% succeed; at 60 yards the factor is
         // 1.66 and about 40% succeed.
         double over = (distance - 50) <= 1 ? 1 : (distance - 50);
         return Math.random() * max / over *
            Math.atan(rating / 50.0) > 1;
      }

      else return true;
   }

   public static boolean isPenalty(Team ourTeam, Team theirTeam, 
                            int quarter, int seconds)
   {
      int scoreDiff = theirTeam.getScore() - ourTeam.getScore();
      // Seconds left in regulation: seconds plus 900 for each quarter after this one, so quarter 3
      // with 120 seconds gives 1020.
      int secsLeft = seconds + 900 * (4 - quarter);

      // Every listed scoreDiff sets the same 3 as the default, so only the final else changes the
      // result. Any scoreDiff not listed drops penaltyFactor to 1, and then no penalty can be rolled.
      double penaltyFactor = 3;
      if( scoreDiff == -19 || scoreDiff == -15 ||
          scoreDiff == -12 || scoreDiff == -5  ||
          scoreDiff == -4  || scoreDiff == -1 ) 
         penaltyFactor = 3;
      else if(scoreDiff == 1) penaltyFactor = 3;
      else if(scoreDiff == 2) penaltyFactor = 3;
      else if(scoreDiff == 4) penaltyFactor = 3;
      else if(scoreDiff == 5  || scoreDiff == 9  ||
              scoreDiff == 11 || scoreDiff == 12 ||
              scoreDiff == 16) penaltyFactor = 3;
      else penaltyFactor = 1;

      // With penaltyFactor 1 this can never be true, because Math.random() is below 1 and the 1.1
      // power is always positive. With penaltyFactor 3 it can only pass while
      // 1.1^(0.01*(secsLeft-450)) is below 2, which means fewer than about 1177 seconds are left.
      // At 450 seconds left the chance is 1/3. At 0 seconds left it needs random above 0.55, a 45%
      // chance.
      return (Math.random() * penaltyFactor -
            Math.pow(1.1, 0.01 * (secsLeft - 450))) > 1;
   }

   public static boolean rollPenalty(Team ourTeam, Team theirTeam, 
                              int quarter, int seconds)
   {
      int scoreDiff = theirTeam.getScore() - ourTeam.getScore();
      // penaltyFactor 1 (trailing by less than 3, or ahead) can never pass. 1.5 needs the 1.1 power
      // below 0.5, which only happens when secsLeft is under about -277. 3.0 behaves as in
      // isPenalty, passing only below about 1177 seconds left.
      double penaltyFactor = scoreDiff >= 7 ? 3.0 : scoreDiff >= 3 ? 1.5 : 1.0;
      int secsLeft = seconds + 900 * (4 - quarter);
      return (Math.random() * penaltyFactor -
            Math.pow(1.1, 0.01 * (secsLeft - 450))) > 1;
   }

   public static boolean isRushWin(Team ourTeam, Team theirTeam,
                  Play[] plays, boolean passPlay, int distance)
   {
      // Each side's matchupFactor, with check on, is scaled by a plain random fraction and
      // truncated; a tie counts as a loss for us.
      int ourVal = (int)(Math.random() * matchupFactor(plays[0], ourTeam, passPlay, distance, true));
      int theirVal = (int)(Math.random() * matchupFactor(plays[1], theirTeam, passPlay, distance, true));
      return ourVal - theirVal > 0;
   }

   private static void applyWear(int ours, int theirs, Player ourPlayer, Player theirPlayer)
   {
      // Our player loses wear computed from how far their score beat ours; their player loses 80%
      // of the wear computed from the reverse gap, truncated.
      if( ourPlayer != null ) ourPlayer.addHealth(-1 * wearAmount(theirs - ours, ourPlayer.getToughness()));
      if( theirPlayer != null ) theirPlayer.addHealth((int)(-0.8 * wearAmount(ours - theirs, theirPlayer.getToughness())));
   }

   // 0.005 controls elasticity, diff represents how overmatched the player is
   private static int wearAmount(int diff, int toughness)
   {
      // atan(0.1 * diff * random) + 2 lies between about 0.43 and 3.57, so toughness 100 gives a
      // divisor of 0.5 and wear from 0 to 7, with 4 at a zero gap. Zero toughness divides by zero
      // and the cast turns the infinite result into Integer.MAX_VALUE.
      return (int)((Math.atan(0.1 * diff * Math.random()) + 2) / (0.005 * toughness));
   } 

   public static boolean checkRetirement(ArrayList<DriveStats> seasons)
   {
      int len = seasons.size();
      // No seasons means no retirement.
      if( len < 1 ) return false;

      DriveStats last = seasons.get(len - 1);

      double injuries = 0;
      for( int i = 0; i < len; i++ )
      {
         DriveStats season = seasons.get(i);
         if( season.getInjuries() > 0 )
         {
            System.out.println("found injuries: " + season.getInjuries());
         }
         // Season i counts (i + 1) / len of its injuries, so the latest season counts fully:
         // injuries 2, 0, 3 over three seasons give 2/3 + 0 + 3 = 3.67.
         injuries += season.getInjuries() * (i + 1) / (double)len;
      }

      // Only the last season's year is used. Year 10 with that 3.67 gives 13.67 * random, which
      // beats the initial threshold of 12 when random exceeds about 0.88.
      double ageFactor = (last.getYear() +
                     injuries) * Math.random();
      System.out.println("retirement for player " + last.getPlayerID() +  " after " +
                   last.getYear() + " seasons, ageFactor: " + 
                   FootballUtils.THREE_DECIMAL_FORMAT.format(ageFactor) + 
                   ", injuryWt: " + FootballUtils.THREE_DECIMAL_FORMAT.format(injuries) +
                   ", tot inj: " + DriveStats.sumInjuries(seasons));
      return ageFactor > retirementThreshold;
   }

   public static int rushBlockScore(Play play, Team team)
   {
      int blockScore;
      // Offensive teams sum the five linemen, tilted 1.3 toward the side of the play width and 0.7
      // away, with the centre at full weight and lt given an extra 1.1; middle plays weigh all
      // five equally.
      if( team.isOffense() )
      {
         int rt = team.getRating(play, "rt");
         double lt = 1.1 * team.getRating(play, "lt");
         int lg = team.getRating(play, "lg");
         int rg = team.getRating(play, "rg");
         int c = team.getRating(play, "c");
         if( play.isLeftWidth() )
         {
            blockScore = (int)(0.7 * (rt + rg) +
                        c + 1.3 * (lg + lt));
         }
         else if( play.isMiddleWidth() )
         {
            blockScore = (int)(rt + rg + c + lg + lt);
         }
         else
         {
             blockScore = (int)(1.3 * (rt + rg) +
                        c + 0.7 * (lg + lt));
         }
      }
      else
      {
         // Defensive teams weigh ten front players by width, 0.5 on the side attacked down to 0.3
         // away, mark the listed players as active, and scale by the run defense factor.
         int mlb = team.getRating(play, "mlb");
         int rlb = team.getRating(play, "rlb");
         double rde = 1.1 * team.getRating(play, "rde");
         int ldt = team.getRating(play, "ldt");
         int nt = team.getRating(play, "nt");
         int rdt = team.getRating(play, "rdt");
         int lolb = team.getRating(play, "lolb");
         int rolb = team.getRating(play, "rolb");
         int lde = team.getRating(play, "lde");
         int llb = team.getRating(play, "llb");

         if( play.isLeftWidth() )
         {
            blockScore = (int)((mlb + rolb + rlb) * 0.3 +
                         0.4 * (nt + rdt + rde + lolb + llb) +
                         0.5 * (ldt + lde));
            team.setActivePlayers(team.selectPlayers(play,
                     new String[]{"lolb", "llb", "ldt", "lde", "nt"}));
         }
         else if( play.isMiddleWidth() )
         {
            blockScore = (int)(0.5 * (rde + rdt + nt + ldt + lde) +
                         0.4 * (rolb + rlb + mlb + llb + lolb));
            team.setActivePlayers(team.selectPlayers(play, new String[]{"rde", "rdt", "nt", 
                              "ldt", "lde", "mlb"}));
         }
         else
         {
            blockScore = (int)(0.5 * (rdt + rde) +
                         0.4 * (nt + ldt + lde + rolb + rlb) +
                         0.3 * (mlb + lolb + llb));
            team.setActivePlayers(team.selectPlayers(play, new String[]{"rdt", "rde", "rolb", "rlb", "nt"}));
         }
         // The compound *= casts back to int, truncating the scaled score.
         blockScore *= team.getRunDefenseFactor();
      }
      return blockScore;
   }

   public static int passRating(Play[] plays, Team team)
   {
      int dist = plays[0].getDist();
      int defDist = plays[1].getDist();
      // One step per 20 yards between the play's distance and the field length, truncated: 90
      // yards of room gives 4. It multiplies the supporting players in both branches.
      int pocketVar = (int)((TextFormatter.getFieldLength() 
                                     - dist) / 20);
      int passRating;
      if( team.isOffense() )
      {
         // The current target is left out of the receiver sum, while its skill rating enters
         // separately at 1.6 weight; getTargetPosition must hold a value here.
         int lwr = team.getTargetPosition().equalsIgnoreCase("lwr") ? 0 : team.getRating(plays[0], "lwr");
         int rwr = team.getTargetPosition().equalsIgnoreCase("rwr") ? 0 : team.getRating(plays[0], "rwr");
         int rb = team.getTargetPosition().equalsIgnoreCase("rb") ? 0 : team.getRating(plays[0], "rb");
         int fb = team.getTargetPosition().equalsIgnoreCase("fb") ? 0 : team.getRating(plays[0], "fb");
         int rte = team.getTargetPosition().equalsIgnoreCase("rte") ? 0 : team.getRating(plays[0], "rte");
         int lte = team.getTargetPosition().equalsIgnoreCase("lte") ? 0 : team.getRating(plays[0], "lte");

         double qbRate = 1.6 * team.getSkillRating(plays[0], team.getTargetPosition());

         if( plays[0].isLeftWidth() )
         {
            // The inner cast truncates before the atan(runWeight) multiplier, which stays below
            // pi/2; left and right plays weigh the others 0.2, middle plays 0.15.
            passRating = (int)((int)(qbRate +
                   pocketVar * 0.2 * (fb + rb + rwr + rte + lwr + lte)) *
               Math.atan(team.getRunWeight()));
         }
         else if( plays[0].isMiddleWidth() )
         {
             passRating = (int)((int)(qbRate +
                  pocketVar * 0.15 * (fb + rb + rwr + rte + lwr + lte)) *
                Math.atan(team.getRunWeight()));
         }
         else
         {
             passRating = (int)((int)(qbRate +
                    pocketVar * 0.2 * (fb + rb + rwr + rte + lwr + lte)) *
                 Math.atan(team.getRunWeight()));
         }
      }
      else
      {
         double fudge = 1.0;
         // Matching play widths add 10%.
         if( plays[0].hasSameWidth(plays[1]) ) fudge = 1.1;

         int llb = team.getRating(plays[1], "llb");
         int rlb = team.getRating(plays[1], "rlb");
         int mlb = team.getRating(plays[1], "mlb");

         int lcb = team.getRating(plays[1], "lcb");
         int rcb = team.getRating(plays[1], "rcb");

         int ss = team.getRating(plays[1], "ss");
         int fs = team.getRating(plays[1], "fs");

         // Short plays, under 10, lean on linebackers; longer ones on corners and safeties.
         // threatFactor adds 20% when the offensive and defensive distances are close and 10% when
         // moderately close: within 2 or 7 yards here, within 10 or 25 for long plays.
         if( dist < 10 )
         {
             int distGap = dist - defDist;
             double threatFactor = 1.0;
             if( Math.abs(distGap) < 2 )
               threatFactor = 1.2;
             else if( Math.abs(distGap) < 7 )
               threatFactor = 1.1;

             if( plays[1].isLeftWidth() )
             {
                passRating = (int)(fudge * threatFactor *
                  (1.0 * (llb + mlb * 0.2) +
                      pocketVar * (0.2 * (lcb + ss + fs) + 0.1 * (rcb)))) ;
                team.setActivePlayers(team.selectPlayers(plays[1], 
                         new String[]{"llb", "mlb", "lcb", "ss", "fs", "rcb"}));
            }
            else if( plays[1].isMiddleWidth() )
            {
               passRating = (int)(fudge * threatFactor *
                   (llb * 0.4 + rlb * 0.4 + 0.4 * mlb +
                      pocketVar * 0.2 * (lcb + rcb + ss + fs)));
               team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"llb", "rlb", "mlb",
                        "lcb", "rcb", "ss", "fs"}));
            }
            else
            {
               passRating = (int)(fudge * threatFactor *
                   (1.0 * (rlb + mlb * 0.2) +
                       pocketVar * (0.2 * (rcb + ss + fs) + 0.1 * (lcb)))) ; 
               team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"rlb", "mlb", "rcb", "ss", "fs", "lcb"}));
            }
         }
         else
         {
             int distGap = dist - defDist;
             double threatFactor = 1.0;
             if( Math.abs(distGap) < 10 )
               threatFactor = 1.2;
             else if( Math.abs(distGap) < 25 )
               threatFactor = 1.1;
            if( plays[1].isLeftWidth() )
            {
               passRating = (int)(fudge * threatFactor *
                   (1.0 * (lcb + (ss + fs) * 0.2) +
                      pocketVar * (0.2 * (llb) + 0.1 * (rlb + mlb)))) ;
                team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"lcb", "ss", "fs", "llb", "rlb", "mlb"}));
            }
            else if( plays[1].isMiddleWidth() )
            {
                passRating = (int)(fudge * threatFactor *
                    (0.5 * lcb + 0.4 * (ss + fs) + 0.5 * rcb + 
                      pocketVar * 0.2 * (llb + rlb + mlb))) ; 
                team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"lcb", "rcb", "ss", "fs", "llb", "rlb", "mlb"}));
            }
            else
            {
                passRating = (int)(fudge * threatFactor *
                   (1.0 * (rcb + (ss + fs) * 0.2) +
                       pocketVar * (0.2 * (rlb) + 0.1 * (llb + mlb)))) ;
                team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"rcb", "ss", "fs", "rlb", "llb", "mlb"}));
            }
         }
         // Scaled by atan of the pass defense factor and truncated back to int by the compound
         // assignment.
         passRating *= Math.atan(team.getPassDefenseFactor());
      }
      return passRating;
   }

   public static int receivingScore(Play[] plays, Team team, int dist)
   {
      int recPower;
      if( team.isOffense() )
      {
         int lwr = team.getRating(plays[0], "lwr");
         int rwr = team.getRating(plays[0], "rwr");
         int rb  = team.getRating(plays[0], "rb");
         int fb  = team.getRating(plays[0], "fb");
         int rte = team.getRating(plays[0], "rte");
         int lte = team.getRating(plays[0], "lte");

         int lt = team.getRating(plays[0], "lt");
         int lg = team.getRating(plays[0], "lg");
         int c  = team.getRating(plays[0], "c");
         int rg = team.getRating(plays[0], "rg");
         int rt = team.getRating(plays[0], "rt");

         int qb = team.getRating(plays[0], "qb");
         // Half weight on the six receivers and backs, 0.4 on the five linemen and the
         // quarterback.
         recPower = (int)(0.5 * (rwr + lwr + rb + fb + rte + lte) +
            0.4 * (lt + lg + c + rg + rt + qb));
         team.setActivePlayers(team.selectPlayers(plays[0], new String[]{"rwr", "rb", "fb", "rte", "lte"}));
      }
      else
      {
         int lde = team.getRating(plays[1], "lde");
         int rde = team.getRating(plays[1], "rde");
         int lcb = team.getRating(plays[1], "lcb");
         int rcb = team.getRating(plays[1], "rcb");
         int ss = team.getRating(plays[1], "ss");
         int fs = team.getRating(plays[1], "fs");
         int lolb = team.getRating(plays[1], "lolb");
         int rolb = team.getRating(plays[1], "rolb");

         int rdt = team.getRating(plays[1], "rdt");
         int ldt = team.getRating(plays[1], "ldt");

         int rlb = team.getRating(plays[1], "rlb");
         int llb = team.getRating(plays[1], "llb");
         int mlb = team.getRating(plays[1], "mlb");
         int nt = team.getRating(plays[1], "nt");

         // The defense picks its target from the offense's play width and distance: lde, ss or rde
         // against short plays, lcb, fs or rcb against longer ones, and sets it as the team's
         // target position before adding its skill rating in full.
         if( dist < 10 )
         {
             if( plays[0].isLeftWidth() )
             {
                team.setTargetPosition("lde");
                recPower = (int)(team.getSkillRating(plays[1], team.getTargetPosition()) + 
                                 0.1 * (lcb + rcb + ss + fs) + 
                                 0.2 * (rde + nt + rdt + rolb + rlb) +
                                 0.4 * (mlb + lolb + ldt + llb));
             }
             else if( plays[0].isMiddleWidth() )
             {
                team.setTargetPosition("ss"); 
                recPower = (int)(team.getSkillRating(plays[1], team.getTargetPosition()) + 
                          0.1 * (lcb + rcb + ss + fs + lolb + rolb) +
                          0.4 * (ldt + nt + mlb + rdt + llb + rlb)
                            );
             }
             else
             {
                team.setTargetPosition("rde"); 
                recPower = (int)(
                           team.getSkillRating(plays[1], team.getTargetPosition()) + 
                             0.1 * (lcb + rcb + ss + fs) + 
                             0.2 * (lde + lolb + nt + ldt + llb) +
                             0.4 * (mlb + rdt + rolb + rlb
                             ));
             }
         }
         else
         {
            if( plays[0].isLeftWidth() )
            {
                team.setTargetPosition("lcb");
                recPower = (int)(team.getSkillRating(plays[1], team.getTargetPosition()) + 
                                  0.4 * (ss + fs) + 
                                  0.2 * (rcb + lde + lolb) +
                                  0.1 * (ldt + nt + mlb + rdt + rolb + rde + llb + rlb)
                                  );
            }
            else if( plays[0].isMiddleWidth() )
            {
                team.setTargetPosition("fs");
                recPower = (int)(team.getSkillRating(plays[1], team.getTargetPosition()) + 
                                  0.4 * ss + 
                              0.2 * (lcb + rcb + lolb + mlb + rolb) + 
                              0.1 * (lde + ldt + nt + rdt + rde + llb + rlb));
            }
            else
            {
                team.setTargetPosition("rcb");
                recPower = (int)(
                           team.getSkillRating(plays[1], team.getTargetPosition()) + 
                               0.4 * (ss + fs) + 
                                 0.2 * (lcb + rolb + rde) +
                                 0.1 * (lde + lolb + ldt + nt + mlb + rdt + llb + rlb)
                       );
            }
         }
      }
      return recPower;
   }


   public static int defensivePassScore(Play play, Team team)
   {
      int defScore;
      // An offensive team here gets coverage and line ratings, half weight on the seven marked
      // active and 0.4 on the rest.
      if( team.isOffense() )
      {
         int lcb = team.getRating(play, "lcb");
         int rcb = team.getRating(play, "rcb");
         int ss  = team.getRating(play, "ss");
         int fs  = team.getRating(play, "fs");
         int lde = team.getRating(play, "lde");
         int rde = team.getRating(play, "rde");

         int llb = team.getRating(play, "llb");
         int rlb = team.getRating(play, "rlb");
         int mlb = team.getRating(play, "mlb");
         int nt = team.getRating(play, "nt");

         int lolb = team.getRating(play, "lolb");
         int ldt = team.getRating(play, "ldt");
         int rolb = team.getRating(play, "rolb");
         int rdt = team.getRating(play, "rdt");
         int pr = team.getRating(play, "pr");

         defScore = (int)(0.5 * (lcb + rcb + ss + fs + lde + rde + pr) +
            0.4 * (llb + rlb + mlb + lolb + rolb + nt + rdt + ldt));
         team.setActivePlayers(team.selectPlayers(play,
            new String[]{"pr", "lcb", "rcb", "ss", "fs", "lde", "rde"}));
      }
      else
      {
         int rwr = team.getRating(play, "rwr");
         int lwr = team.getRating(play, "lwr");
         int rb = team.getRating(play, "rb");
         int fb = team.getRating(play, "fb");
         int rte = team.getRating(play, "rte");
         int lte = team.getRating(play, "lte");

         int lt = team.getRating(play, "lt");
         int rt = team.getRating(play, "rt");
         int lg = team.getRating(play, "lg");
         int rg = team.getRating(play, "rg");
         int c  = team.getRating(play, "c");
         int k  = team.getRating(play, "k");
         int p  = team.getRating(play, "p");

         // Otherwise skill players weigh 0.5, linemen 0.4 and kickers 0.3, and one of the six
         // receivers and backs becomes the target.
         defScore = (int)(0.5 * (rwr + lwr + rb + fb + rte + lte) +
              0.4 * (lt + lg + c + rg + rt) + 0.3 * (p + k));
         String[] pass =
                new String[]{"rwr", "lwr", "rte", "lte", "rb", "fb"};
         // pickIndex at power 1.5 favours the front: rwr comes up about 30% of the time and fb,
         // last, about 11%.
         team.setTargetPosition(pass[pickIndex(pass.length, 1.5)]);
      }

      return defScore;
   }

   public static int runPlayScore(Play[] plays, Team team)
   {
      int runPlayScore;
      if( team.isOffense() )
      {
         int lt = team.getRating(plays[0], "lt");
         int rt = team.getRating(plays[0], "rt");
         int lg = team.getRating(plays[0], "lg");
         int rg = team.getRating(plays[0], "rg");
         int c = team.getRating(plays[0], "c");
         int rte = team.getRating(plays[0], "rte");
         int lte = team.getRating(plays[0], "lte");

         // runQuality doubles the current target's skill rating; linemen weigh 0.8 on the play
         // side, 0.7 next and 0.4 farthest, and the truncated sum is scaled by atan(runWeight).
         double runQuality = 2 * team.getSkillRating(plays[0], team.getTargetPosition());
         if( plays[0].isLeftWidth() )
         {
            runPlayScore = (int)((int)(runQuality + 0.8 * (lt + lg + lte) +
                                 0.7 * (c + rg) + 0.4 * (rt + rte)) *
                                    Math.atan(team.getRunWeight()));
         }
         else if( plays[0].isMiddleWidth() )
         {
            runPlayScore = (int)((int)(runQuality + 0.8 * (lg + c + rg) + 0.7 * (lt + rt) +
                                    0.4 * (lte + rte)) * Math.atan(team.getRunWeight()));
         }
         else
         {
            runPlayScore = (int)((int)(runQuality + 0.8 * (rt + rg + rte) +
                                    0.7 * (c + lg) + 0.4 * (lt + lte)) *
                                    Math.atan(team.getRunWeight()));
         }
      }
      else
      {
         double widthFudge = 1.0;
         double distFudge  = 1.0;
         int dist = plays[1].getDist();
         // Each fudge adds 10%, one when the defensive play is under 10 and one when both plays
         // share a width; together they give 1.21.
         if( dist < 10 ) distFudge = 1.1;
         if( plays[0].hasSameWidth(plays[1]) ) widthFudge = 1.1;
       
         int lde  = team.getRating(plays[1], "lde");
         int rde  = team.getRating(plays[1], "rde");
         int lolb = team.getRating(plays[1], "lolb");
         int rolb = team.getRating(plays[1], "rolb");
         int llb = team.getRating(plays[1], "llb");
         int rlb = team.getRating(plays[1], "rlb");
         int rdt = team.getRating(plays[1], "rdt");
         int ldt = team.getRating(plays[1], "ldt");
         int mlb =team.getRating(plays[1], "mlb");

         int nt =team.getRating(plays[1], "nt");
         int ss = team.getRating(plays[1], "ss");
         int fs = team.getRating(plays[1], "fs");

         if( plays[1].isLeftWidth() )
         {
            team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"lde", "ldt", "nt"}));
               runPlayScore = (int)((widthFudge * distFudge) *
                    (0.6 * (lde + ldt + nt) +
                       0.3 * (ss + fs + mlb + rolb + rlb) +
                       0.4 * (rdt + rde + lolb + llb)));
         }
         else if( plays[1].isMiddleWidth() )
         {
            runPlayScore = (int)((widthFudge * distFudge) *
                 (0.5 * (lde + ldt + rdt + rde + nt) +
                   0.4 * (ss + fs +
                         mlb + lolb + rolb + llb + rlb)));
            team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"lde", "ldt", "rdt", "rde", "nt"}));
         }
         else
         {
               runPlayScore = (int)((widthFudge * distFudge) *
                 (0.6 * (rde + rdt + nt) +
                   0.3 * (ss + fs + mlb + lolb + llb) + 
                      0.4 * (ldt + lde + rolb + rlb)));
            team.setActivePlayers(team.selectPlayers(plays[1], new String[]{"rde", "rdt", "nt"}));
         }

         // Matching play categories, compared without case, multiply by 1.1 *
         // atan(runDefenseFactor), truncated back to int.
         if( plays[0].getCategory().equalsIgnoreCase(plays[1].getCategory()) )
            runPlayScore *= (1.1 * Math.atan(team.getRunDefenseFactor()));
      }
      return runPlayScore;
   }

   /**
    * playOutcome uses this as its spread rating and floors it at 0.05.
    */
   public static int punterScore(Play play, Team team, int yardLn)
   {
      // yardLn adds 20% of its value on top of 80% of the punt rating, then truncates.
      return (int)(((team.getPuntRating(play, "p") * 0.8) + (0.2 * yardLn)));
   }


   public static int scaledRating(Play[] plays, Team team,
                                  double errNum, double errDenom)
   {
      int alignment = blockingScore(plays, team);
      int rating;
      // Offense gets 1.25 times the blocking score; defense gets 1 + 0.1 * errDenom - 0.01 *
      // errNum, so errDenom 2 and errNum 10 give 1.1; a team that is neither keeps the score.
      if( team.isOffense() )
      {
         double offenseFactor = 1.25;
         rating = (int)(offenseFactor * alignment);
      }
      else if( team.isDefense() )
      {
         double defenseFactor = 0.1 * errDenom - 0.01 * errNum + 1.0;
         rating = (int)(alignment * defenseFactor);
      }
      else
      {
         rating = alignment;
      }

      // This condition factor comes on top of the one inside blockingScore, so a factor of 0.9
      // ends up as 0.81 overall.
      return (int)(rating * team.getConditionFactor());
   }

   public static double matchupFactor(Play play, Team team, 
                   boolean passPlay, int dist, boolean check)
   {
      double mult = 1.5;
      // Left or right widths get 1.5 and any other width 0.5; with check false only this
      // multiplier is returned.
      if(!play.isLeftWidth() && !play.isRightWidth() ) mult = 0.5;

      if(!check) return mult;

      double malus = 0;
      // Offense adds starter skill, plus quarterback experience on passes, times the multiplier.
      // Defense takes a defender by width: a lineman on runs under 5, a linebacker under 10, a
      // corner or safeties beyond, without the multiplier. A defensive pass under 5 falls to the
      // linebacker branch.
      if( team.isOffense() )
      {
         double starterSkill  = team.getStarter().getSkill();
         malus = malus + starterSkill;
         if( passPlay)
         {
            malus = malus + team.getExperienceRating(play, "qb");
         }
         malus *= mult;
      }
      else if(!passPlay && dist < 5)
      {
         if( play.isLeftWidth() )
         {
            malus += team.getRating(play, "lde");
         }
         else if( play.isMiddleWidth() )
         {
            malus += 0.5 * team.getRating(play, "nt") +
                         0.2 * (team.getRating(play, "ldt") + team.getRating(play, "rdt"));
         }
         else
         {
            malus += team.getRating(play, "rlb");
         }
      }
      else if( dist < 10 )
      {
         if( play.isLeftWidth() )
         {
            malus += team.getRating(play, "llb");
         }
         else if( play.isMiddleWidth() )
         {
            malus += 0.5 *
              (team.getRating(play, "mlb") + team.getRating(play, "rolb") + team.getRating(play, "lolb"));
         }
         else
         {
            malus += team.getRating(play, "rlb");
         }
      }
      else
      {
         if( play.isLeftWidth() )
         {
            malus += team.getRating(play, "lcb");
         }
         else if( play.isMiddleWidth() )
         {
            malus += 0.5 * (team.getRating(play, "fs") + team.getRating(play, "ss"));
         }
         else
         {
            malus += team.getRating(play, "rcb");
         }
      }
      return malus;
   }

   public static int positionRating(Play play, Team team)
   {
      return team.getPositionRating(play, team.getTargetPosition());
   }

   public static int blockingScore(Play[] plays, Team team)
   {
      String[][] defPositions = plays[1].getPlayers();
      String[][] offPositions = plays[0].getPlayers();

       int scoreValue = 0;
       // The offensive side walks the positions of plays[1], the defensive side those of plays[0];
       // each loop stops at the first null or empty name, and the arrays need getPositionCount
       // rows unless such an entry ends the loop first.
       if( team.isOffense() )
       {
           int toughnessScore = 0;
           int skillScore = 0;
           int specialScore = 0;
           for(int i = 0; i < Team.getPositionCount(); i++)
           {
              String pos = defPositions[i][0];
              if( pos == null || pos.equals("") ) break;

              Player player = team.getPlayer(pos);
              if( player == null ) continue;

              // A pr counts 4 times its skill, replacing any earlier pr value, and becomes the
              // target position; every other found player adds toughness and skill.
              if( pos.equals("pr") )
              {
                 int ptsSpecial = 4;
                 specialScore = ptsSpecial * player.getSkill();
                 team.setTargetPosition(pos);
              }
              else
              {
                int toughness = 0, skill = 0;
                toughness = player.getToughness();
                skill = player.getSkill();
                toughnessScore += toughness;
                skillScore += skill;
              }
          }
          // Toughness weighs 0.6 and skill 0.2 on this side.
          scoreValue = specialScore + (int)(0.6 * toughnessScore + 0.2 * skillScore);
       }
       else
       {
          int positionCount = Team.getPositionCount();
          String[] places = new String[positionCount];
          int placeCount = 0;
          int toughnessSum = 0, skillSum = 0;
          for( int i = 0; i < positionCount; i++ )
          {
             String pos = offPositions[i][0];
             if( pos == null || pos.equals("") ) break;
             int toughness = 0, skill = 0;
             Player player;
             player = team.getPlayer(pos);
                // Found players count and are recorded for setActivePlayers; missing ones are
                // logged and skipped, and unused slots in places stay null.
                if( player != null )
                {
                   toughness = player.getToughness();
                   skill = player.getSkill();
                   toughnessSum  += toughness;
                   skillSum += skill;
                   places[placeCount] = pos;
                   placeCount++;
                }
                else
                {
                   FootballUtils.printDebug("could not find position " + pos +
                               " for play " + plays[1].getName());
                }
           }
           team.setActivePlayers(team.selectPlayers(plays[0], places));
           // Toughness weighs 0.5 and skill 0.3 on this side.
           scoreValue = (int)(0.5 * toughnessSum + 0.3 * skillSum);
       }

       return (int)(scoreValue * team.getConditionFactor());
   }

   public static int rushDefenseScore(Play play, Team team)
   {
      int rushScore;
      if( team.isOffense() )
      {
          int rt = team.getRating(play, "rt");
          int lt = team.getRating(play, "lt");
          int lg = team.getRating(play, "lg");
          int rg = team.getRating(play, "rg");
          int rwr = team.getRating(play, "rwr");
          int rte = team.getRating(play, "rte");
          int lwr = team.getRating(play, "lwr");
          int lte = team.getRating(play, "lte");
          int c = team.getRating(play, "c");

          // Offense weighs linemen, receivers and ends 1.3 on the play side and 0.7 away, centre
          // at full; middle plays take the plain sum.
          if( play.isLeftWidth() )
          {
             rushScore = (int)(
                       0.7 * (rt + rg + rwr + rte) +
                                c + 
                   1.3 * (lt + lg + lwr + lte));
          }
          else if( play.isMiddleWidth() )
          {
             rushScore = rt + lt + lg + rg + c + rwr + lwr + rte + lte;
          }
          else
          {
                rushScore = (int)(
                   1.3 * (rt + rg + rwr + rte) +
                                c + 
                     0.7 * (lt + lg + lwr + lte));
          }
      }
      else
      {
          int rlb = team.getRating(play, "rlb");
          int re = team.getRating(play, "rde");
          int llb = team.getRating(play, "llb");
          int le = team.getRating(play, "lde"); 

          int fs = team.getRating(play, "fs");
          int ss = team.getRating(play, "ss");
          int rc = team.getRating(play, "rcb");
          int lc = team.getRating(play, "lcb");

          int rolb = team.getRating(play, "rolb");
          int rdt = team.getRating(play, "rdt");
          int mlb = team.getRating(play, "mlb");
          int nt = team.getRating(play, "nt");

          int ldt = team.getRating(play, "ldt");
          int lolb = team.getRating(play, "lolb");
 
          // Defense weighs 0.5 on the side attacked, including its corner, 0.4 in between and 0.3
          // away, marking the nearest players active; middle plays give 0.5 to linemen and
          // safeties and 0.4 to the rest.
          if( play.isLeftWidth() )
          {
             rushScore = (int)(0.3 * (mlb + rolb + rlb + rc) +
                         0.4 * (re + rdt + nt + lolb + llb + fs + ss) +
                         0.5 * (ldt + le + lc));
             team.setActivePlayers(team.selectPlayers(play, new String[]{"ldt", "lde", "lcb"}));
          }
          else if( play.isMiddleWidth() )
          {
             team.setActivePlayers(
              team.selectPlayers(play, new String[]{"rde", "rdt", "nt",
                          "ldt", "lde", "fs", "ss"}));
             rushScore = (int)(
                0.5 * (re + rdt + nt + ldt + le + fs + ss) +
                      0.4 * (rolb + rlb + mlb + llb + lolb + rc + lc));
          }
          else
          {
             team.setActivePlayers(team.selectPlayers(play, new String[]{"rdt", "rde", "rcb"}));
             rushScore = (int)(
                 0.5 * (rdt + re + rc) +
                       0.4 * (nt + ldt + le + rolb + rlb + fs + ss) +
                       0.3 * (mlb + lolb + llb + lc));
          }
      }

      return (int)(rushScore * team.getConditionFactor());
   }

   /**
    * 0.8 of the kicker's position rating plus 0.2 of the target position's form plus a tenth of
    * malus; blockMargin passes its spread as malus.
    */
   public static double kickingScore(Play play, Team team, int malus)
   {
      return 0.8 * team.getPositionRating(play, "k") + 0.2 * team.getFormRating(play, team.getTargetPosition()) +
             0.1 * malus;
   }

   /**
    * Same weights as kickingScore, but uses the kicker's experience; kickMargin passes its spread
    * as malus.
    */
   public static double kickingRating(Play play, Team team, int malus)
   {
      return 0.8 * team.getPositionRating(play, "k") + 0.2 * team.getExperienceRating(play, "k") +
             0.1 * malus;
   }

   public static double adjustedKickRating(Play play, Team team, 
                                           int malus, double spread)
   {
      // Power rating replaces position rating, and spread is subtracted as 0.5 * spread^1.1:
      // spread 10 takes off about 6.3, while a negative spread gives NaN. The total is scaled by
      // the condition factor.
      return (0.8 * team.getPowerRating(play, "k") + 0.2 * team.getFormRating(play, team.getTargetPosition()) 
                 + 0.1 * malus - 0.5 * Math.pow(spread, 1.1)) * team.getConditionFactor();
   }

   public static int linebackerScore(Play play, Team team)
   {
      int rushScore = 0;
      // The offensive weights match rushDefenseScore's offensive branch; only the condition factor
      // at the end is shared by both branches.
      if( team.isOffense() )
      {
          int rt = team.getRating(play, "rt");
          int lt = team.getRating(play, "lt");
          int lg = team.getRating(play, "lg");
          int rg = team.getRating(play, "rg");
          int rwr = team.getRating(play, "rwr");
          int rte = team.getRating(play, "rte");
          int lwr = team.getRating(play, "lwr");
          int lte = team.getRating(play, "lte");
          int c = team.getRating(play, "c");

          if( play.isLeftWidth() )
          {
             rushScore = (int)(
                       0.7 * (rt + rg + rwr + rte) +
                                c + 
                   1.3 * (lt + lg + lwr + lte));
          }
          else if( play.isMiddleWidth() )
          {
             rushScore = rt + rg + lt + rwr + rte + lte + c + lg + lwr;
          }
          else
          {
             rushScore = (int)(
                     1.3 * (rt + rg + rwr + rte) +
                           c + 
                     0.7 * (lt + lg + lwr + lte));
          }
      }
      else
      {
          int rlb = team.getRating(play, "rlb");
          int re = team.getRating(play, "rde");
          int llb = team.getRating(play, "llb");
          int le = team.getRating(play, "lde"); 

          int rolb = team.getRating(play, "rolb");
          int rdt = team.getRating(play, "rdt");
          int mlb = team.getRating(play, "mlb");
          int nt = team.getRating(play, "nt");

          int ldt = team.getRating(play, "ldt");
          int lolb = team.getRating(play, "lolb");
 
          // Defense weighs the attacked side's line at 1.3, the next group at 1.0 and the far
          // linebackers at 0.7; middle plays sum all ten.
          if( play.isLeftWidth() )
          {
              team.setActivePlayers(team.selectPlayers(play, new String[]{"mlb", "rolb", "rlb"}));
              rushScore = (int)(0.7 * (mlb + rolb + rlb) +
                      llb + lolb + rdt + re +
                      1.3 * (nt + ldt + le));
          }
          else if( play.isMiddleWidth() )
          {
             team.setActivePlayers(team.selectPlayers(play, new String[]{"rde", "rolb", "rlb", "rdt", "mlb", "nt"}));
             rushScore = rdt + le + ldt + lolb + rolb + 
                      mlb + rlb + llb + re + nt;
          }
          else
          {
             team.setActivePlayers(team.selectPlayers(play, new String[]{"rlb", "rolb", "lde", "ldt"}));
             rushScore = (int)((nt + rdt + re) * 1.3 + rlb + rolb +
                        le + ldt + 0.7 * (mlb + lolb + llb));
          }
      }
      return (int)(rushScore * team.getConditionFactor());
   }

   /**
    * A missing starter counts as quality 0, leaving isTurnover to pdsSinceLastTd alone.
    */
   public static double starterQuality(Team ourTeam)
   {
      Player player = ourTeam.getStarter();
      return player == null ? 0 : player.getQuality();
   }

   /**
    * A power above 1 pushes the roll toward 0, favouring low indices, and power 1 is uniform; the
    * result stays within 0 to max - 1 because random is below 1.
    */
   public static int pickIndex(int max, double power)
   {
      return (int)(Math.pow(Math.random(), power) * max);
   }

   /**
    * With decay 1 and minimum 0.5 the value is random * max, uniform; decay 2 folds it into the
    * upper half of max. A non-integer decay on a negative base gives NaN, which the cast turns
    * into 0. The clamp keeps results in 0 to max - 1, though max 0 returns -1.
    */
   public static int gaussianInt(int max, double decay, double minimum)
   {
      int res = (int)((Math.pow(2.0 * Math.random() - 1, decay) * minimum + minimum) * max);
      return res < 0 ? 0 : res >= max ? max - 1 : res;
   }

   /**
    * Uniform from 0 to max - 1; max 0 gives 0.
    */
   public static int randomIndex(int max)
   {
      return (int)Math.floor(Math.random() * max); 
   }

   public static void setRetirementThreshold(int threshold) { retirementThreshold = threshold; }

   /**
    * Linear in seasons: 10 seasons give -7, and the score crosses zero near 33.3 seasons.
    */
   public static double ageScore(int seasons)
   {
      return 0.3 * seasons - 10;
   }
}
