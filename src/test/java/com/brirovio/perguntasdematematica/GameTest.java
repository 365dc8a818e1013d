/*
 * Plays the game end to end, from the main screen through FrmJogador to FrmJogo, answering each
 * question by looking up the shown question's certa column in the database. The tests cover name
 * handling, the top-three list with medals and ads, a full win, a loss, the optional countdown,
 * the reset of an exhausted level, the timer setting and the local scoreboard. playerScreen and
 * game rebuild each screen from the intent the previous one started, so the extras checked here
 * are the ones the game really receives.
 */
package com.brirovio.perguntasdematematica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameTest extends AppTest {

    private static ActivityController<FrmJogador> playerScreen(MainActivity main) {
        click(main, R.id.btnIniciar);
        return next(main, FrmJogador.class);
    }

    private static FrmJogo game(MainActivity main, String name) {
        FrmJogador p = playerScreen(main).get();
        ((EditText) p.findViewById(R.id.txtJogador)).setText(name);
        click(p, R.id.btnIniciar);
        return next(p, FrmJogo.class).get();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the right answer (right = true) or a wrong one of the question on screen. */
    private static void answer(FrmJogo g, boolean right) {
        // The right answer is found through the question text, so that text must match a single
        // row.
        int certa = Integer.parseInt(value("select certa from perguntas where pergunta = ?", text(g, R.id.txtPergunta)));
        int[] buttons = { R.id.btnResp1, R.id.btnResp2, R.id.btnResp3, R.id.btnResp4 };
        // certa % 4 always names a different button than certa - 1. For example, certa 4 gives
        // index 0 (btnResp1) and certa 1 gives index 1 (btnResp2).
        click(g, buttons[right ? certa - 1 : certa % 4]);
    }

    @Test
    public void playerScreenFillsNameAndChecksIt() {
        MainActivity main = start().get();
        // campo2 holds the last player name and fills the field when the screen opens.
        sql("update config set campo2 = 'Lia' where _id = 1");
        FrmJogador p = playerScreen(main).get();
        EditText name = p.findViewById(R.id.txtJogador);
        assertEquals("Lia", name.getText().toString());
        name.setText("");
        click(p, R.id.btnIniciar);
        // An empty name shows the warning dialog and starts nothing.
        assertEquals(p.getString(R.string.uTextoJogador), dialogMessage());
        assertNull(shadowOf(p).getNextStartedActivity());
        name.setText("Rui");
        click(p, R.id.btnIniciar);
        Intent it = shadowOf(p).getNextStartedActivity();
        assertEquals(FrmJogo.class.getName(), it.getComponent().getClassName());
        assertEquals("Rui", it.getStringExtra("jogador"));
        // Every subject key travels as its own extra, and the codes are compared as they stand.
        assertEquals("M", it.getStringExtra("matematica"));
        assertEquals("Z1", it.getStringExtra("ciencias"));
        // The name typed at start is written back into campo2.
        assertEquals("Rui", value("select campo2 from config where _id = 1"));
    }

    @Test
    public void playerScreenTopThreeWithMedalsOrNoScoreRowAndAds() {
        FrmJogador p = playerScreen(start().get()).get();
        ListView list = p.findViewById(R.id.list);
        // With no scores, the list has a single placeholder row.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Você ainda não possui placar"));
        // The ad panel holds one view while remover_anuncios is unset.
        assertEquals(1, ((LinearLayout) p.findViewById(R.id.PainelPropaganda)).getChildCount());

        // Four scores are inserted out of order, and only the highest three, 400, 300 and 200,
        // should be listed.
        for (int pts : new int[] { 100, 400, 300, 200 }) {
            sql("insert into ranking (jogador, pontos, data) values (?, ?, 20260101)", "J" + pts, pts);
        }
        // Set before the next screen is built, so that screen leaves the ad panel empty.
        sql("update config set remover_anuncios = '1' where _id = 1");
        FrmJogador p2 = playerScreen(start().get()).get();
        list = p2.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("1º  J400"));
        assertTrue(row(list, 2).startsWith("3º  J200"));
        int[] medals = { R.drawable.primeiro, R.drawable.segundo, R.drawable.terceiro };
        for (int i = 0; i < 3; i++) {
            ImageView medal = list.getAdapter().getView(i, null, list).findViewById(R.id.imagemview);
            // The medals follow rank: the first, second and third drawables in order.
            assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
        }
        assertEquals(0, ((LinearLayout) p2.findViewById(R.id.PainelPropaganda)).getChildCount());
    }

    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void wonGameScores55000AndShowsOnThePlayerScreen() {
        ActivityController<FrmJogador> player = playerScreen(start().get());
        FrmJogador p = player.get();
        ((EditText) p.findViewById(R.id.txtJogador)).setText("Rui");
        click(p, R.id.btnIniciar);
        FrmJogo g = next(p, FrmJogo.class).get();
        for (int round = 1; round <= 10; round++) {
            // Each right answer moves to the next round, so round n shows a value of n × 1000.
            assertEquals("Valendo: " + round * 1000, text(g, R.id.txtValor));
            answer(g, true);
        }
        assertTrue(dialogMessage().contains("ganhou"));
        // 1000 + 2000 + ... + 10000 = 55000.
        assertTrue(dialogMessage().contains("55000"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(g.isFinishing());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Expects exactly one ranking row, holding the player, the full score and today's date in
        // yyyyMMdd form.
        assertEquals("Rui|55000|" + today, value("select jogador || '|' || pontos || '|' || data from ranking"));
        assertEquals("1", value("select qtde_jogos from config where _id = 1"));
        // Restarting the player screen makes it read the ranking again, so the new score heads the
        // list.
        player.pause().stop().restart();
        assertTrue(row(p.findViewById(R.id.list), 0).startsWith("1º  Rui       55000"));
    }

    @Test
    public void lostGameShowsTheRightAnswerAndKeepsThePoints() {
        FrmJogo g = game(start().get(), "Ana");
        answer(g, true);
        // Winning round 1 adds 1000 before the wrong answer.
        assertEquals("Pontos: 1000", text(g, R.id.txtPontos));
        String question = text(g, R.id.txtPergunta);
        answer(g, false);
        // Picks resp1 to resp4 by certa, the same choice the game makes for the losing message.
        String right = value("select case certa when '1' then resp1 when '2' then resp2 when '3' then resp3"
                + " else resp4 end from perguntas where pergunta = ?", question);
        assertTrue(dialogMessage().contains("resposta certa era: " + right));
        assertTrue(dialogMessage().contains("Pontos: 1000"));
        // The score earned before the loss is stored as it was, not reset to 0.
        assertEquals("1000", value("select pontos from ranking where jogador = 'Ana'"));
        assertEquals("1", value("select qtde_jogos from config where _id = 1"));
    }

    @Test
    public void countdownEndsTheGameOnlyWhenTempoIsOn() {
        MainActivity main = start().get();
        FrmJogo g = game(main, "Ana");
        assertFalse(shown(g, R.id.txtTempo));
        // Without campo1 = '1' no countdown exists, so 31 seconds of looper time end nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Set before the next game is created, because FrmJogo reads the setting only in onCreate.
        sql("update config set campo1 = '1' where _id = 1");
        FrmJogo timed = game(main, "Bia");
        assertTrue(shown(timed, R.id.txtTempo));
        assertEquals("Tempo: 30", text(timed, R.id.txtTempo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        // At 29 seconds the 30-second countdown has not yet finished.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 31 seconds in total the timer ends the game with 0 points, because round 1 was
        // never answered.
        assertTrue(dialogMessage().contains("Pontos: 0"));
        assertEquals("0", value("select pontos from ranking where jogador = 'Bia'"));
    }

    @Test
    public void exhaustedLevelIsResetAndStillGivesAQuestion() {
        MainActivity main = start().get();
        // Marking every level-1000 question as asked forces the reset path in Proxima_Pergunta.
        sql("update perguntas set ja_foi = '1' where tipo = '1000'");
        FrmJogo g = game(main, "Ana");
        assertEquals("1", value("select ja_foi from perguntas where pergunta = ?", text(g, R.id.txtPergunta)));
        // After the reset, only the drawn question is marked again.
        assertEquals("1", value("select count(*) from perguntas where tipo = '1000' and ja_foi = '1'"));
    }

    @Test
    public void settingsShowAndSaveTheTimer() {
        MainActivity main = start().get();
        sql("update config set campo1 = '1' where _id = 1");
        click(main, R.id.imgConfig);
        FrmConfig c = next(main, FrmConfig.class).get();
        CheckBox box = c.findViewById(R.id.chkTempo);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // Salvar_Config is called directly, with the box as its view.
        c.Salvar_Config(box);
        assertEquals("0", value("select campo1 from config where _id = 1"));
        assertEquals(c.getString(R.string.uTextoConfig), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localScoreboardListsEveryScoreHighestFirst() {
        MainActivity main = start().get();
        sql("insert into ranking (jogador, pontos, data) values ('Ana', 150, 20260101)");
        sql("insert into ranking (jogador, pontos, data) values ('Bia', 3000, 20260102)");
        click(main, R.id.btnPlacarLocal);
        FrmPlacarLocal s = next(main, FrmPlacarLocal.class).get();
        ListView list = s.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // Highest score first: Bia with 3000 comes above Ana with 150.
        assertEquals("1° ", ((TextView) first.findViewById(R.id.FirstText)).getText().toString());
        assertEquals("Bia", ((TextView) first.findViewById(R.id.SecondText)).getText().toString());
        // Points are shown with two decimals.
        assertEquals("150.00", ((TextView) second.findViewById(R.id.ThirdText)).getText().toString());
    }
}
