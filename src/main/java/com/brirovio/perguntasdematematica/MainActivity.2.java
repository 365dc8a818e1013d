package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    Button btnLogin;

    private GoogleApiClient mGoogleApiClient;
    private Timer timer_tempo;
    private Integer cont_tempo = 0;

    private AlertDialog alerta;
    private static final String[] campos = new String[] { "pergunta", "_id" };
    private boolean PrimeiroAcesso = false;

    private SQLiteDatabase database;
    DbHelper helper;

    LinearLayout PainelAguarde, PainelPrincipal;

    /**
     * timer_tempo is null until Conectar_Google first runs. The catch absorbs that case, so this
     * is callable at any time.
     */
    private void Limpar_Tempo() {
        try {
            timer_tempo.cancel();
        } catch (Exception e) {
        }

    }

    // Conecta ao Google e verifica a conexão a cada segundo, por até 15 tentativas.
    private void Conectar_Google() {
        try {
            mGoogleApiClient.connect();
            Limpar_Tempo();
            timer_tempo = new Timer();
            timer_tempo.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cont_tempo = cont_tempo + 1;
                            String Sair;
                            // The button label is picked by comparing app_name. Only the exact
                            // name "Questions Show" gets the English "Exit".
                            if (getResources().getString(R.string.app_name)
                                    .equals("Questions Show")) {
                                Sair = "Exit";
                            } else {
                                Sair = "Sair";
                            }
                            if (mGoogleApiClient.isConnected()) {
                                btnLogin.setText(Sair);
                                timer_tempo.cancel();
                                // Storing "1" makes Conectado_Google() true, so Atualizar()
                                // reconnects automatically on later launches.
                                Salvar_Google("1");
                            } else {
                                // The timer stops at the 15th tick, about 15 s, but connect() is
                                // still called once more on that tick.
                                if (cont_tempo >= 15) {
                                    timer_tempo.cancel();
                                }
                                mGoogleApiClient.connect();
                            }
                        }
                    });
                }
            }, 1000, 1000);
        } catch (Exception e) {
            Log.i("Erro conectar google.", e.toString());
        }
    }

    /**
     * Targets row _id 1 only. If that row is absent, the update changes nothing and raises no
     * error.
     */
    private void Salvar_Google(String tipo) {

        try {
            database.execSQL("update config set google = ? where _id = 1",
                    new Object[] { tipo });
        } catch (SQLiteException e) {
            Log.i("Erro salvar google.", e.toString());
        }
    }

    public void Conquistas(View v) {
        Animation animTranslate = AnimationUtils.loadAnimation(
                MainActivity.this, R.anim.anim_alpha);
        v.startAnimation(animTranslate);

        // Without a connection, only an informational dialog is shown. With one, the client must
        // already be connected, otherwise LoginGoogle() is tried instead.
        if (verificaConexao() == true) {
            if (mGoogleApiClient.isConnected()) {
                // Conquistas and Ranking both use request code 0, so their results cannot be told
                // apart by code.
                final int REQUEST_ACHIEVEMENTS = 0;
                startActivityForResult(Games.Achievements
                        .getAchievementsIntent(mGoogleApiClient),
                        REQUEST_ACHIEVEMENTS);
            } else {
                LoginGoogle();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    MainActivity.this);
            String atencao = getResources().getString(R.string.uAtencao);
            String escolher = getResources().getString(R.string.uSemInternet);
            // define o título
            builder.setTitle(atencao);
            // define a mensagem
            builder.setMessage(escolher);
            // define um botão como positivo
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            // cria o AlertDialog
            alerta = builder.create();
            // Exibe
            alerta.show();
        }
    }

    public void Avaliar(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("market://details?id=com.brirovio.perguntasdematematica"));
            startActivity(intent);
        } catch (SQLiteException ex) {
            Toast.makeText(MainActivity.this, "Erro ao avaliar.",
                    Toast.LENGTH_SHORT).show();
            Log.i("Erro avaliar", ex.toString());
        }
    }

    public void Compartilhar(View v) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Baixe o jogo Perguntas de Matemática: https://play.google.com/store/apps/details?id=com.brirovio.perguntasdematematica");
            sendIntent.setType("text/plain");
            // The chooser lets the user pick the target app. Any failure is only logged.
            startActivity(Intent.createChooser(sendIntent,
                    getResources().getText(R.string.send_to)));
        } catch (Exception e) {
            Log.i("Erro compartilhar", e.toString());
        }
    }

    public void Ranking(View v) {
        Animation animTranslate = AnimationUtils.loadAnimation(
                MainActivity.this, R.anim.anim_alpha);
        v.startAnimation(animTranslate);

        // Same flow as Conquistas, but it opens the leaderboard named by the
        // leaderboard_melhores_em_matemtica string.
        if (verificaConexao() == true) {
            if (mGoogleApiClient.isConnected()) {
                String LEADERBOARD_ID = getResources().getString(
                        R.string.leaderboard_melhores_em_matemtica);
                final int REQUEST_LEADERBOARD = 0;
                startActivityForResult(
                        Games.Leaderboards.getLeaderboardIntent(
                                mGoogleApiClient, LEADERBOARD_ID),
                        REQUEST_LEADERBOARD);
            } else {
                LoginGoogle();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    MainActivity.this);
            String atencao = getResources().getString(R.string.uAtencao);
            String escolher = getResources().getString(R.string.uSemInternet);
            // define o título
            builder.setTitle(atencao);
            // define a mensagem
            builder.setMessage(escolher);
            // define um botão como positivo
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            // cria o AlertDialog
            alerta = builder.create();
            // Exibe
            alerta.show();
        }
    }

    public void Atualizar() {

        Boolean EncontrouRegistro = false;
        try {

            Cursor reg = database.query("perguntas", campos, null, null, null,
                    null, null);
            if (reg.getCount() > 0) {
                EncontrouRegistro = true;
            } else {

                EncontrouRegistro = false;
            }
            // Seeding happens only when perguntas is empty. Cadastrar_Parametros goes first so
            // that config row _id 1 exists before later updates target it.
            if (EncontrouRegistro == false) {
                Cadastrar_Parametros();
                Cadastrar_Perguntas_1000();
                Cadastrar_Perguntas_2000();
                Cadastrar_Perguntas_3000();
                Cadastrar_Perguntas_4000();
                Cadastrar_Perguntas_5000();
                Cadastrar_Perguntas_6000();
                Cadastrar_Perguntas_7000();
                Cadastrar_Perguntas_8000();
                Cadastrar_Perguntas_9000();
                Cadastrar_Perguntas_10000();
                Salvar_Som("1");
                PrimeiroAcesso = true;
                Buscar_Som_Atual();
            }

            // This runs on every call, seeded or not, so campo4 is always '0' once this method
            // finishes normally.
            database.execSQL("update config set campo4 = '" + "0"
                    + "' where _id = 1");
            PainelAguarde.setVisibility(View.GONE);
            PainelPrincipal.setVisibility(View.VISIBLE);
            // These column additions must stay ahead of Avaliar() and Conectado_Google(), which
            // read qtde_jogos, ja_avaliou and google; a database from before those columns existed
            // would otherwise fail those queries.
            AtualizarBD();
            AtualizarBD2();
            AtualizarBD3();
            AtualizarBD4();
            AtualizarBD5();
            AtualizarBD6();
            AtualizarBD7();
            AtualizarBD8();

            Avaliar();

            if (Conectado_Google() == true) {
                Conectar_Google();
            }

        } catch (SQLiteException e) {

            Log.i("Erro atualizar. Motivo: ", e.toString());
        }

    }

    /**
     * Re-runs on every launch. When the column already exists, ALTER TABLE throws SQLiteException,
     * which is swallowed, so the step is repeatable. It also replaces helper and database with a
     * fresh writable handle. The same holds for AtualizarBD2 through AtualizarBD8.
     */
    private void AtualizarBD() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN qtde_jogos text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD2() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN ja_avaliou text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD3() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN partidas text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD4() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN ganhou_moedas_exibir text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD5() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN moedas text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD6() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN google text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD7() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN remover_anuncios text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD8() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN ganhou_moedas text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Returns true only when config.google in row _id 1 is exactly "1". A missing row, a NULL
     * value or a failed query all give false.
     */
    private Boolean Conectado_Google() {
        Boolean retorno = false;

        try {

            String query = "select google from config where _id = " + "1";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String Valor;

                    if (cursor.isNull(0) == true) {
                        Valor = "0";
                    } else {
                        Valor = cursor.getString(0);
                    }

                    // Any value other than "1", including "0" and "", counts as not connected.
                    if (Valor.equals("1")) {

                        retorno = true;
                        break;
                    }

                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
            Log.i("Erro campo google.", e.toString());
        }

        return retorno;

    }

    /**
     * Shows the rating prompt once qtde_jogos reaches 8 while ja_avaliou is not "1". For example,
     * "8" or "12" prompts and "7" does not. A NULL count reads as 0.
     */
    private void Avaliar() {

        try {

            String query = "select qtde_jogos,ja_avaliou from config where _id = "
                    + "1";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String temp1;
                    Boolean AvaliarAgora = false;

                    if (cursor.isNull(0) == true) {
                        temp1 = "0";
                    } else {
                        temp1 = cursor.getString(0);
                    }

                    // A non-numeric value throws NumberFormatException here. The outer catch only
                    // logs it, so no prompt is shown.
                    Integer qtde_jogos = Integer.parseInt(temp1);

                    if (qtde_jogos >= 8) {
                        AvaliarAgora = true;
                    }

                    String ja_avaliou;
                    if (cursor.isNull(1) == true) {
                        ja_avaliou = "0";
                    } else {
                        ja_avaliou = cursor.getString(1);
                    }
                    // Both the count condition and the not-yet-rated condition must hold.
                    if ((!ja_avaliou.equals("1")) && (AvaliarAgora)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MainActivity.this);

                        String sair = getResources().getString(
                                R.string.uAvaliarUsuario);
                        // define o título
                        builder.setTitle(sair);

                        String sair2 = getResources().getString(
                                R.string.uAvaliarUsuario2);

                        // define a mensagem
                        builder.setMessage(sair2);

                        String sim = getResources().getString(R.string.uSim);
                        String nao = getResources().getString(R.string.uNao);

                        // define um botão como positivo
                        builder.setPositiveButton(sim,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        try {
                                            Intent intent = new Intent(
                                                    Intent.ACTION_VIEW);
                                            intent.setData(Uri
                                                    .parse("market://details?id=com.brirovio.perguntasdematematica"));
                                            startActivity(intent);
                                            // Runs only if startActivity did not throw. If the
                                            // store cannot open, the flag stays unset and the
                                            // prompt returns on a later launch.
                                            Ja_Avaliou();
                                        } catch (Exception e) {
                                        }

                                    }
                                });
                        // define um botão como negativo.
                        builder.setNegativeButton(nao,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                        // Declining is recorded the same as rating, so either
                                        // answer stops future prompts.
                                        Ja_Avaliou();
                                    }
                                });
                        // cria o AlertDialog
                        alerta = builder.create();
                        // Exibe
                        alerta.show();
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.i("Erro avaliar. Motivo: ", e.toString());
        }

    }

    /**
     * Opens a fresh writable handle and replaces database before writing the flag.
     */
    private void Ja_Avaliou() {
        try {
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            database.execSQL("update config set ja_avaliou = '1'"
                    + " where _id = 1");
        } catch (Exception e) {
            Log.i("Erro avaliar. Motivo: ", e.toString());
        }
    }

    /**
     * Creates config row _id 1 with empty strings in campo1 to campo6. A failed insert is only
     * logged, and later updates to _id 1 then have no row to change.
     */
    public void Cadastrar_Parametros() {
        try {

            String insere = "INSERT INTO config"
                    + "(_id,campo1,campo2,campo3,campo4,campo5,campo6)"
                    + "values(1,'','','','','','')";

            database.execSQL(insere);

        } catch (SQLiteException e) {
            Log.i("Erro config.", e.toString());
        }
    }

}
