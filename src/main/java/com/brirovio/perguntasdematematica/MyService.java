/*
 * Does its work on the IntentService worker thread; MyBootBroadcastReceiver starts it while
 * holding a wake lock. It opens the database and compares a date key built from today with the one
 * stored in config.ganhou_moedas. When they differ it stores the new key, sets
 * ganhou_moedas_exibir to "1" and posts a notification that opens FrmSobre, which turns that flag
 * into coins. It then closes the helper and releases the wake lock, so one notification is posted
 * per new date key.
 */
package com.brirovio.perguntasdematematica;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MyService extends IntentService {
    public MyService() {
        // The name is given to the worker thread.
        super("MyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The onHandleIntent method is called from a worker thread.

        Log.i("MyService", "MyService funcionando");

        // The database field used by every helper method is set here, so it has to come first,
        // before the helper is closed.
        Abrir_BD();

        Notificar_Moedas();

        // The helper is closed before the wake lock is released, so the device stays awake until
        // the database work is finished.
        helper.close();

        // Release the wake lock provided by the WakefulBroadcastReceiver, once the work is done.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void Abrir_BD() {
        helper = new DbHelper(this);
        database = helper.getWritableDatabase();
    }

    private void Notificar_Moedas() {
        GregorianCalendar calendar = new GregorianCalendar();
        int mes = calendar.get(Calendar.MONTH);
        int ano = calendar.get(Calendar.YEAR);
        // DAY_OF_YEAR runs 1..366, not day of month. Padding to width 2 leaves days 100 and above
        // at three digits, so day 45 gives "45" and day 200 gives "200".
        int dia = calendar.get(Calendar.DAY_OF_YEAR);
        String data_atual = ZeroEsquerda(Integer.toString(ano),4) + ZeroEsquerda(Integer.toString(mes+1),2) + ZeroEsquerda(Integer.toString(dia),2);

        String ganhou_moedas = Data_Ganhou_Moedas();

        Buscar_Moedas();

        // A stored key that is empty, as on a first run, never equals the built key, so the bonus
        // notification is posted.
        if(!data_atual.equals(ganhou_moedas)) {     // Ganhou as moedas

            // The key is saved before notifying, so another run with the same key finds a match
            // and stays silent.
            Salvar_Data_Moedas(data_atual);

            String Titulo1 = "Matemática - Moedas grátis";
            String Titulo2 = "Matemática - Moedas grátis";
            String Mensagem = "Suas moedas grátis de hoje estão disponíveis.";
            criarNotificacao(Titulo1, Titulo2, Mensagem, FrmSobre.class);
        }
    }

    private Integer Buscar_Moedas() {
        try{
            String query = "select moedas from config where _id = 1";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()){
                String moedas = (cursor.isNull(0) ? "0" : cursor.getString(0) );
                cursor.close();
                return Integer.parseInt(moedas);
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.i("Erro atualizar moedas.", e.toString());
        }
        return 0;
    }

    /**
     * Returns "" when the row is missing, the column is null or the query fails.
     */
    private String Data_Ganhou_Moedas() {
        String s = "";
        try {
            String query = "select ganhou_moedas from config where _id = 1";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()){
                s = (cursor.isNull(0) ? "" : cursor.getString(0) );

            }
            cursor.close();
        } catch (SQLiteException e) {
            Log.i("Ocorreu um erro buscar data ganhou moedas. Motivo: ", e.toString());
        }
        return s;
    }

    /**
     * Writing both columns together is what lets FrmSobre credit coins exactly once for this date
     * key.
     */
    private void Salvar_Data_Moedas(String Data) {
        try {
            database.execSQL("update config set ganhou_moedas = '" + Data + "' where _id = 1");
            database.execSQL("update config set ganhou_moedas_exibir = '1' where _id = 1");
        } catch (SQLiteException ex) {
            Toast.makeText(this, "Erro ao salvar moedas grátis.", Toast.LENGTH_SHORT).show();
            Log.i("Ocorreu um erro moedas grátis. Motivo: ", ex.toString());
        }
    }

    /**
     * Builds an auto-cancelling notification. Tapping it opens the given activity on top of its
     * declared parent stack, so Back navigates through the parents.
     */
    protected void criarNotificacao( CharSequence mensagemBarraStatus
            , CharSequence titulo
            , CharSequence mensagem
            ,Class activity) {


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icone2016)
                        .setContentTitle(titulo)
                        .setContentText(mensagem)
                        .setAutoCancel(true);


        Intent resultIntent = new Intent(this, activity);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(activity);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // contents on each call.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Notification id 0 is fixed, so a new notification replaces any earlier one still shown.
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // mId allows you to update the notification later on.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Left-pads with zeros up to nQtdeZeros characters, so ("3",2) gives "03", while longer input
     * is returned unchanged.
     */
    private String ZeroEsquerda(String sValor, Integer nQtdeZeros) {
        String sResultado;
        Integer nI;
        Integer nQtdeSerPreenchida;

        nQtdeSerPreenchida = nQtdeZeros - sValor.length();

        if(nQtdeSerPreenchida >= 0) {
            sResultado = sValor;
            for (nI = 1; nI <= nQtdeSerPreenchida; nI++) {
                sResultado = "0" + sResultado;
            }
            return sResultado;
        } else
            return sValor;
    }

    /**
     * Kept as a field so onHandleIntent can close it after the work.
     */
    DbHelper helper;
    private SQLiteDatabase database;
}
