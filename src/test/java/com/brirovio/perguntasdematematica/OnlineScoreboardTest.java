/*
 * Runs the app's two online-scoreboard screens against a local RankingServer fed from a temporary
 * data file. The app's HTTP goes through that server because the JVM-wide proxy properties are
 * set, so the server answers whatever host the app names. The rows helper waits for the download
 * to install a list adapter, then flattens each rendered row into a "first|second|third" string
 * for the assertions.
 */
package com.brirovio.perguntasdematematica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ranking.RankingServer;

public class OnlineScoreboardTest extends AppTest {

    private HttpServer server;

    @Before
    public void rankingStandIn() throws Exception {
        // Days 03, 28 and 01 after the current yyyyMM always fall inside this month, since every
        // month has a 28th; Velho's 1999 row lies outside it, and the tests expect it filtered
        // out.
        String month = new SimpleDateFormat("yyyyMM").format(Calendar.getInstance().getTime());
        Path data = Files.createTempFile("ranking", ".tsv");
        Files.writeString(data, "Ana\t42000\t" + month + "03\nBruno\t55000\t" + month + "28\n"
                + "Carla\t15000\t" + month + "01\nVelho\t99000\t19990105\n");
        // Port 0 lets the system choose a free port, which is read back from getAddress for the
        // proxy.
        server = RankingServer.start(0, data);
        proxyTo(server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
        // The proxy properties are global to the JVM, so leaving them set would send later tests'
        // HTTP to this stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Waits for the download task's onPostExecute to give the list its adapter. */
    private static List<String> rows(Activity a, int listId) throws InterruptedException {
        ListView list = a.findViewById(listId);
        // This waits up to 200 rounds of 25 ms, about 5 s, and idling the main looper runs the
        // posted onPostExecute. If no adapter appears in time, getAdapter() below is null and the
        // test fails there.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.FirstText) + "|" + text(row, R.id.SecondText) + "|" + text(row, R.id.ThirdText));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void monthlyScoreboardListsThisMonthInTheServersOrder() throws Exception {
        MainActivity main = start().get();
        click(main, R.id.btnPlacarOnLine);
        FrmPlacarOnLine s = next(main, FrmPlacarOnLine.class).get();
        // Bruno leads despite his later date because the rows keep the server's points order,
        // highest first.
        assertEquals(List.of("1° |Bruno|55000", "2° |Ana|42000", "3° |Carla|15000"), rows(s, R.id.listview));
    }

    @Test
    public void topScoreboardShowsTheTitleAndThePlayersPlace() throws Exception {
        MainActivity main = start().get();
        // With campo2 of config row 1 set to Ana, the screen is expected to put her place and
        // points in an extra first row.
        sql("update config set campo2 = 'Ana' where _id = 1");
        click(main, R.id.btnPlacarOnLineTop);
        FrmPlacarOnLineTop s = next(main, FrmPlacarOnLineTop.class).get();
        // The first letter of the pt-BR month name is upper-cased, as in the expected title, so
        // "março de …" becomes "Março de …".
        String month = new SimpleDateFormat("MMMM 'de' yyyy", new Locale("pt", "BR")).format(Calendar.getInstance().getTime());
        assertEquals("Placar mensal: " + month.substring(0, 1).toUpperCase() + month.substring(1),
                ((TextView) s.findViewById(R.id.textView1)).getText().toString());
        assertEquals(List.of("Seu placar é: |2° colocado.|Pts: 42000", "1° |Bruno|55000", "2° |Ana|42000",
                "3° |Carla|15000"), rows(s, R.id.listview2));

        // Velho has only the 1999 score, so he is missing from this month's list and the first row
        // says so.
        sql("update config set campo2 = 'Velho' where _id = 1");
        click(main, R.id.btnPlacarOnLineTop);
        FrmPlacarOnLineTop absent = next(main, FrmPlacarOnLineTop.class).get();
        assertEquals("|Você não consta no placar ainda.|", rows(absent, R.id.listview2).get(0));
    }

    @Test
    public void nothingAnsweringLeavesBothListsEmpty() throws Exception {
        int closed;
        // Binding and then closing a socket on port 0 leaves a port that nothing listens on, so
        // every proxied request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        proxyTo(closed);
        MainActivity main = start().get();
        click(main, R.id.btnPlacarOnLine);
        // Because rows needs an adapter, passing here shows that a failed download still installs
        // one, just with no rows.
        assertEquals(List.of(), rows(next(main, FrmPlacarOnLine.class).get(), R.id.listview));
        click(main, R.id.btnPlacarOnLineTop);
        assertEquals(List.of(), rows(next(main, FrmPlacarOnLineTop.class).get(), R.id.listview2));
    }
}
