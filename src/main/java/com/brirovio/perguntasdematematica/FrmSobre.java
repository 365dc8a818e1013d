/*
 * Shows the player's coin balance and credits a pending bonus at most once. On creation it opens
 * the database, adds 6 coins to config row _id 1 when its ganhou_moedas_exibir flag is "1", clears
 * that flag, and then shows the balance. MyService sets the flag to "1" when it stores a new date
 * key, so each such key yields one credit here.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class FrmSobre extends Activity {
    private AlertDialog alerta;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frmsobre);

        txtMoedas = (TextView)findViewById(R.id.txtMoedas);

        Abrir_BD();

        // Because the flag is reset to "0" right after the credit, reopening this screen credits
        // nothing until the flag is set to "1" again.
        Adicionar_Moedas(6);

        // Rereads the balance so the text reflects any credit just stored.
        Atualizar_Moedas();
    }

    /**
     * Returns 1 when coins were credited and 0 otherwise. The current balance comes from
     * Atualizar_Moedas, which also updates the text. For example, balance 10 with flag "1" stores
     * 16, sets the flag to "0" and returns 1.
     */
    private Integer Adicionar_Moedas(Integer valor) {
        try{
            Integer moedas = Atualizar_Moedas();
            if(Buscar_Moedas_Exibir().equals("1")) {
                moedas += valor;
                database.execSQL("update config set moedas = '" + moedas + "' where _id = 1");
                database.execSQL("update config set ganhou_moedas_exibir = '0' where _id = 1");
                return 1;
            }
        }catch(SQLiteException e){
            Log.i("Erro adicionar moedas.", e.toString());
        }
        return 0;
    }

    /**
     * Returns "0" when the row is missing, the column is null or the query fails.
     */
    private String Buscar_Moedas_Exibir() {
        String s = "0";
        try{
            String query = "select ganhou_moedas_exibir from config where _id = 1";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()){
                s = (cursor.isNull(0) ? "0" : cursor.getString(0) );
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.i("Erro buscar moedas exibir.", e.toString());
        }
        return s;
    }

    /**
     * Despite the name it only reads: it shows the count and returns it parsed. A null column
     * counts as 0. A non-numeric value throws NumberFormatException, which the SQLiteException
     * handler doesn't catch.
     */
    private Integer Atualizar_Moedas() {
        try{
            String query = "select moedas from config where _id = 1";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()){
                String moedas = (cursor.isNull(0) ? "0" : cursor.getString(0) );
                cursor.close();

                txtMoedas.setText("Agora você possui " + moedas + " moedas.");
                return Integer.parseInt(moedas);
            }
            cursor.close();
        }catch(SQLiteException e){
            Log.i("Erro atualizar moedas.", e.toString());
        }
        return 0;
    }

    /**
     * The public View parameter fits a layout onClick handler. finish() removes this screen, so
     * Back from MainActivity doesn't return here.
     */
    public void IniciarJogo(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * A failure here is only logged and leaves database unset.
     */
    private void Abrir_BD(){
        try{
            helper = new DbHelper(this);
            database = helper.getWritableDatabase();
        }catch(SQLiteException e){
            Log.i("Erro abrir BD.", e.toString());
        }
    }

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

    DbHelper helper;
    private TextView txtMoedas;
}
