/*
 * Tests MainActivity: the one-time seeding of config and questions behind a wait panel, the sound
 * toggle, starting a game, the store and share intents, Google sign-in and its failure handling,
 * the achievements and leaderboard buttons, and the rating prompt. Preferences and sign-in state
 * are read back from the config row. Each start() builds a fresh activity over the same database,
 * which is how the tests check that choices hold across launches.
 */
package com.brirovio.perguntasdematematica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void startSeedsOnceAndShowsTheMainPanelWithSound() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup, the wait panel covers the main panel until the one-second start-up
        // runs.
        assertTrue(shown(a, R.id.PainelAguarde));
        assertFalse(shown(a, R.id.PainelPrincipal));
        waitSeconds(1.2);
        assertFalse(shown(a, R.id.PainelAguarde));
        assertTrue(shown(a, R.id.PainelPrincipal));
        assertEquals("1", value("select campo3 from config where _id = 1"));
        // Seeding gives 50 questions: five of subject 'M' for each level from 1000 to 10000, none
        // asked yet and each with certa between 1 and 4.
        assertEquals("50", value("select count(*) from perguntas"));
        for (int level = 1000; level <= 10000; level += 1000) {
            assertEquals("5", value("select count(*) from perguntas where tipo = ? and materia = 'M'"
                    + " and ja_foi = '0' and certa in ('1','2','3','4')", "" + level));
        }
        // campo3 = '1' means sound on, so the player is already playing.
        assertTrue(a.mp.isPlaying());
        // A second launch over the same database adds no questions and no second config row.
        start();
        assertEquals("50", value("select count(*) from perguntas"));
        assertEquals("1", value("select count(*) from config"));
    }

    @Test
    public void volumeTogglesSoundAndTheChoiceHolds() {
        MainActivity a = start().get();
        // Muting writes campo3 = '0', swaps the two icons and drops the player, leaving mp null.
        click(a, R.id.imgVolume);
        assertEquals("0", value("select campo3 from config where _id = 1"));
        assertFalse(shown(a, R.id.imgVolume));
        assertTrue(shown(a, R.id.imgSemVolume));
        assertNull(a.mp);
        // A new activity reads campo3 and starts muted.
        MainActivity again = start().get();
        assertTrue(shown(again, R.id.imgSemVolume));
        assertNull(again.mp);
        click(again, R.id.imgSemVolume);
        assertEquals("1", value("select campo3 from config where _id = 1"));
        assertTrue(shown(again, R.id.imgVolume));
        assertTrue(again.mp.isPlaying());
    }

    @Test
    public void iniciarOpensThePlayerScreenOnlyWithQuestions() {
        MainActivity a = start().get();
        click(a, R.id.btnIniciar);
        next(a, FrmJogador.class);
        // With no question rows, the button opens nothing and shows the reinstall toast.
        sql("delete from perguntas");
        click(a, R.id.btnIniciar);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Desculpa, problemas com o aplicativo. Instalar novamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeAndShareLinks() {
        MainActivity a = start().get();
        click(a, R.id.imgSobre);
        assertEquals("market://details?id=com.example.moregames", shadowOf(a).getNextStartedActivity().getDataString());
        click(a, R.id.btnAvaliar);
        assertEquals("market://details?id=com.brirovio.perguntasdematematica",
                shadowOf(a).getNextStartedActivity().getDataString());
        click(a, R.id.btnCompartilhar);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(a.getString(R.string.send_to), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.brirovio.perguntasdematematica"));
        // From here on, an intent that no installed activity handles makes startActivity fail,
        // which exercises the error branches.
        shadowOf(a.getApplication()).checkActivities(true);
        click(a, R.id.btnAvaliar);
        // A failed rating link shows a toast, while the other link just starts nothing.
        assertEquals("Erro ao avaliar.", ShadowToast.getTextOfLatestToast());
        click(a, R.id.imgSobre);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static String latestTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void signInReconnectsAtTheNextStartAndSignsOut() {
        MainActivity a = start().get();
        click(a, R.id.btnLogin);
        // Login first asks for confirmation in a dialog titled uLogin.
        assertEquals(a.getString(R.string.uLogin), latestTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The wait lets the connection result reach the activity before the button is checked.
        waitSeconds(1.2);
        Button login = a.findViewById(R.id.btnLogin);
        assertEquals("Sair", login.getText().toString());
        // google = '1' makes the next launch connect again.
        assertEquals("1", value("select google from config where _id = 1"));

        MainActivity again = start().get();
        Button login2 = again.findViewById(R.id.btnLogin);
        assertEquals("Sair", login2.getText().toString());
        // A click while signed in signs out and stores google = '0'.
        click(again, R.id.btnLogin);
        assertEquals("Fazer login", login2.getText().toString());
        assertEquals("0", value("select google from config where _id = 1"));
    }

    @Test
    public void failedConnectionWithoutResolutionShowsTheFallbackAlert() {
        MainActivity a = start().get();
        // A failure with no resolution falls back to an alert with a fixed message.
        a.onConnectionFailed(new ConnectionResult(4, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ERRO DESCONHECIDO!", dialogMessage());
    }

    @Test
    public void resolvedFailureReconnectsAndALaterLoginResolvesAgain() {
        MainActivity a = start().get();
        ConnectionResult resolvable = new ConnectionResult(4,
                PendingIntent.getActivity(a, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE));
        a.onConnectionFailed(resolvable);
        // The resolution's intent is started for a result.
        assertEquals("resolve", shadowOf(a).getNextStartedActivity().getAction());
        // An OK result for request code 9001 reconnects, after which achievements open directly.
        shadowOf(a).callOnActivityResult(9001, Activity.RESULT_OK, null);
        click(a, R.id.btnConquistas);
        assertEquals("com.google.android.gms.games.ACHIEVEMENTS", shadowOf(a).getNextStartedActivity().getAction());

        MainActivity b = start().get();
        b.onConnectionFailed(resolvable);
        assertEquals("resolve", shadowOf(b).getNextStartedActivity().getAction());
        // The resolution is cancelled here, and a later confirmed login must still resolve the
        // next failure.
        shadowOf(b).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        click(b, R.id.btnLogin);
        answer(DialogInterface.BUTTON_POSITIVE);
        b.onConnectionFailed(resolvable);
        assertEquals("resolve", shadowOf(b).getNextStartedActivity().getAction());
    }

    @Test
    public void achievementsAndLeaderboardNeedNetworkAndSignIn() {
        MainActivity a = start().get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the button shows the no-internet dialog instead of connecting.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, R.id.btnConquistas);
        assertEquals(a.getString(R.string.uSemInternet),
                dialogMessage());
        shadowOf(cm).setActiveNetworkInfo(network);
        click(a, R.id.btnRanking);
        // With a network but no sign-in, the leaderboard button asks for login first.
        assertEquals(a.getString(R.string.uLogin), latestTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        click(a, R.id.btnConquistas);
        assertEquals("com.google.android.gms.games.ACHIEVEMENTS", shadowOf(a).getNextStartedActivity().getAction());
        click(a, R.id.btnRanking);
        assertEquals(a.getString(R.string.leaderboard_melhores_em_matemtica),
                shadowOf(a).getNextStartedActivity().getStringExtra("leaderboard_id"));
    }

    @Test
    public void ratingPromptFromEightGamesUntilAnswered() {
        start();
        sql("update config set qtde_jogos = '7' where _id = 1");
        // Cleared so the next start is judged only by the dialogs it shows itself.
        ShadowAlertDialog.reset();
        start();
        // Seven games are not enough for the prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sql("update config set qtde_jogos = '8' where _id = 1");
        MainActivity a = start().get();
        // From eight games on, a launch asks for a rating.
        assertEquals(a.getString(R.string.uAvaliarUsuario), latestTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining still sets ja_avaliou = '1', which stops later prompts.
        assertEquals("1", value("select ja_avaliou from config where _id = 1"));
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
