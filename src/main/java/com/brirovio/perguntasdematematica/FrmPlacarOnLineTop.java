/*
 * Shows a monthly online scoreboard. On creation it reads the stored player name from the local
 * config table, starts a background HTTP fetch of the current month's ranking, and titles the
 * screen with the month name and year. The fetch fills the shared list field with rows of three
 * strings keyed "First", "Second" and "Third". It first adds one row per entry matching the stored
 * player, or a single "not on the scoreboard" row, then one row for each ranking entry in server
 * order. The list is bound to the ListView only after the fetch finishes, so ultimo_jogador and
 * list must be set before the task starts.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrmPlacarOnLineTop extends Activity {
    private ProgressDialog pDialog;
    private ListView lview;
    private ArrayList<HashMap> list;
    private TextView txtTitulo;
    private String ultimo_jogador = "";

    // URL to get the monthly ranking JSON
    GregorianCalendar calendar = new GregorianCalendar();
    /**
     * Calendar.MONTH is zero-based, with January as 0, so every use below adds 1 before padding.
     */
    int mes = calendar.get(Calendar.MONTH);
    int ano = calendar.get(Calendar.YEAR);
    /**
     * Field initializers run when the activity is constructed, so the range is fixed then. For
     * example, mes 2 (March) pads mes+1 to "03", so dataini ends in "0301".
     */
    String dataini = ZeroEsquerda(Integer.toString(ano),4) + ZeroEsquerda(Integer.toString(mes+1),2) + "01";
    /**
     * The end day is the literal "31" whatever the month's length.
     */
    String datafim = ZeroEsquerda(Integer.toString(ano),4) + ZeroEsquerda(Integer.toString(mes+1),2) + "31";
    /**
     * The range is sent as the dataini and datafim query parameters, both in year-month-day digit
     * form.
     */
    private String url = "http://www.placar.example/show_ranking_android/buscar_mensal.php?dataini=" + dataini + "&datafim="+ datafim;

    // JSON Node names
    private static final String TAG_JOGADOR = "jogador";
    /**
     * Keys read from each object of the "emp_info" array.
     */
    private static final String TAG_PONTOS = "pontos";

    // ranking JSONArray
    JSONArray ranking = null;
    /**
     * Both arrays are taken from the same "emp_info" node in doInBackground: ranking to locate the
     * stored player, jogadores for the full listing.
     */
    JSONArray jogadores = null;






    /**
     * The window feature is requested before setContentView, because Android rejects feature
     * requests once content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.frmplacartop);

        // The database must be open and ultimo_jogador read before GetRanking starts, because
        // doInBackground compares every entry against it.
        helper = new DbHelper(this);
        database = helper.getWritableDatabase();

        Buscar_Ultimo_Jogador();

        list = new ArrayList<>();



        // Runs asynchronously, and the list is bound to the view only in onPostExecute, so the
        // ListView stays empty until the fetch ends.
        new GetRanking().execute();

        // Fresh locals shadow the fields of the same names. mes is zero-based here too, so
        // MesAtual gets mes+1.
        GregorianCalendar calendar = new GregorianCalendar();
        int ano = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        String AnoAtual = ZeroEsquerda(Integer.toString(ano),4);

        txtTitulo = (TextView) findViewById(R.id.textView1);

        String Titulo = "Placar mensal: " + MesAtual(mes+1) + " de " + AnoAtual ;
        txtTitulo.setText(Titulo);
    }













    /**
     * Copies campo2 of config row _id 1 into ultimo_jogador. If several rows matched, the last
     * would win. With no row or a failed query it stays "" and the error is only logged.
     */
    private void Buscar_Ultimo_Jogador() {

        try {

            String query = "select campo2 from config where _id = 1";
            Cursor cursor = database.rawQuery(query, null);


            if (cursor.moveToFirst()){
                do {
                    ultimo_jogador = cursor.getString(0);
                } while(cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLiteException e) {
            Log.i("Ocorreu um erro. Motivo: ", e.toString());
        }


    }




    /**
     * Maps 1..12 to Portuguese month names, and any other number gives "".
     */
    private String MesAtual(Integer Mes) {
        return Mes==1?"Janeiro":
                Mes==2?"Fevereiro":
                        Mes==3?"Março":
                                Mes==4?"Abril":
                                        Mes==5?"Maio":
                                                Mes==6?"Junho":
                                                        Mes==7?"Julho":
                                                                Mes==8?"Agosto":
                                                                        Mes==9?"Setembro":
                                                                                Mes==10?"Outubro":
                                                                                        Mes==11?"Novembro":
                                                                                                Mes==12?"Dezembro":"";
    }










    /**
     * Called from onPostExecute on the UI thread, once list holds every row the fetch produced.
     */
    private void Adicionar_ListView() {

        lview = (ListView) findViewById(R.id.listview2);

        listviewAdapter adapter=new listviewAdapter(FrmPlacarOnLineTop.this, list);

        lview.setAdapter(adapter);

    }








    /**
     * Async task class to get json by making HTTP call
     * */
    private class GetRanking extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(FrmPlacarOnLineTop.this);

            // The message language is chosen by comparing the app_name resource to "Questions
            // Show", and any other name gets Portuguese.
            if(getResources().getString(R.string.app_name).equals("Questions Show"))
                pDialog.setMessage("Downloading online scoreboard...");
            else
                pDialog.setMessage("Baixando placar online...");

            // The dialog can't be dismissed by the user while the fetch runs. onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The inner catch handles JSON parse errors, and this outer one logs any other
            // exception. Either way the method returns normally, and onPostExecute binds whatever
            // rows were added before the failure.
            try {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
            Log.d("Response: ", "> " + jsonStr);
            // A null response adds no rows, so the ListView ends up empty.
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    int cont = 1;
                    // cont2 is the 1-based position of an entry in array order, so the ranking
                    // order is taken exactly as the server sends it.
                    int cont2 = 1;
                    Boolean Encontrou = false;
                    ranking = jsonObj.getJSONArray("emp_info");
                    // looping through all ranking entries
                    for (int i = 0; i < ranking.length(); i++) {
                        JSONObject c = ranking.getJSONObject(i);
                        String jogador = c.getString(TAG_JOGADOR);
                        String pontos = c.getString(TAG_PONTOS);

                        // This is an exact, case-sensitive match, and each matching entry adds its
                        // own row. For example, if the player is the third element, cont2 is 3 and
                        // the row reads "3° colocado.".
                        if(jogador.equals(ultimo_jogador)) {
                            HashMap temp = new HashMap();

                            temp.put("First", "Seu placar é: ");
                            temp.put("Second", (cont2) + "° colocado.");
                            temp.put("Third", "Pts: " + pontos);

                            list.add(temp);

                            Encontrou = true;
                        }
                        cont2++;
                    }

                    // The placeholder is added when nothing matched, including when ultimo_jogador
                    // is "" and no entry has an empty name.
                    if(Encontrou==false) {
                        HashMap temp = new HashMap();

                        temp.put("First", "");
                        temp.put("Second", "Você não consta no placar ainda.");
                        temp.put("Third", "");

                        list.add(temp);
                    }

                    // The same node is read again, so the full listing follows the player's rows
                    // in the one list.
                    jogadores = jsonObj.getJSONArray("emp_info");
                    cont = 1;
                    for (int i = 0; i < jogadores.length(); i++) {
                        JSONObject c = jogadores.getJSONObject(i);
                        String jogador = c.getString(TAG_JOGADOR);
                        String pontos = c.getString(TAG_PONTOS);


                        // tmp hashmap for single ranking entry
                        HashMap temp = new HashMap();

                        // adding each child node to HashMap key => value

                        temp.put("First", (cont) + "° ");
                        temp.put("Second", jogador);
                        temp.put("Third", pontos);

                        // Entry i is shown as position i+1, with the name and points as strings.
                        list.add(temp);
                        cont++;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            } catch (Exception e) {
                Log.i("Ocorreu um erro. Motivo: ", e.toString());
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground returns, which makes it the safe place to
         * touch views.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            Adicionar_ListView();
        }
    }




    /**
     * Left-pads sValor with zeros up to nQtdeZeros characters, and a longer input is returned
     * unchanged. For example, ("3",2) gives "03" and ("123",2) gives "123".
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
     * Opened in onCreate and read by Buscar_Ultimo_Jogador, so that call must come after the open.
     */
    private SQLiteDatabase database;
    DbHelper helper;
}
