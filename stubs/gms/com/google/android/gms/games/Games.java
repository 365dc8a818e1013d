/*
 * Stand-in for Google Play Games (no registry here serves it): the intents that would open the
 * achievements and leaderboard screens of the Games app.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "games";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    public static class Achievements {
        /**
         * The client is ignored here, unlike the library, which needs it connected.
         */
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
        }
    }

    public static class Leaderboards {
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.LEADERBOARD")
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    }
}
