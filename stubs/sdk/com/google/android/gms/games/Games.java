// Stand-in for Google Play games services (not available here): the screens' intents, and the
// scores, steps and unlocks kept for the signed-in player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Games
{
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static class LeaderboardsApi
    {
        public final Map<String, Long> scores = new HashMap<String, Long>();

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score)
        {
            // This keeps the last score submitted for each leaderboard, even a lower one, whereas
            // the service keeps the player's best. Calls on an unconnected client are dropped.
            if (client.isConnected())
                scores.put(leaderboardId, score);
        }
    }

    public static class AchievementsApi
    {
        public final Map<String, Integer> steps = new HashMap<String, Integer>();
        public final Set<String> unlocked = new HashSet<String>();

        public Intent getAchievementsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public void setSteps(GoogleApiClient client, String id, int numSteps)
        {
            if (client.isConnected())
                steps.put(id, numSteps);
        }

        public void unlock(GoogleApiClient client, String id)
        {
            if (client.isConnected())
                unlocked.add(id);
        }
    }
}
