/*
 * Downloads this month's online ranking and shows it in a list. onCreate derives the first and
 * last day codes of the current month, builds the request address from them and starts GetRanking.
 * The task shows a blocking progress dialog and fetches and parses JSON off the UI thread into the
 * shared list. Back on the UI thread it dismisses the dialog and binds the list through
 * Adicionar_ListView.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrmPlacarOnLine extends Activity{
	
	
	private ListView lview;
	private ArrayList<HashMap>list; 
	private ProgressDialog pDialog;
	// Calendar  
	GregorianCalendar calendar = new GregorianCalendar();
	/**
	 * Calendar.MONTH is zero-based, hence the +1 when the bounds are built.
	 */
	int mes, ano;   
	// Variavel 'mes' corresponde ao atual - 1
	
	String dataini = "";
	String datafim = "";
	// URL to get the monthly ranking JSON 	
	private String url = "";
	JSONArray ranking = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.frmplacaronline);  
		mes = calendar.get(Calendar.MONTH);
		ano = calendar.get(Calendar.YEAR);
		// Each bound is the year padded to four digits, the month padded to two, then a fixed day.
		// For month index 0 the month part becomes "01", and the bounds end in days "01" and "31".
		// The end day is 31 whatever the month's length.
		dataini = ZeroEsquerda(Integer.toString(ano),4) + ZeroEsquerda(Integer.toString(mes+1),2) + "01";
		datafim = ZeroEsquerda(Integer.toString(ano),4) + ZeroEsquerda(Integer.toString(mes+1),2) + "31";
		url = "http://www.ranking.example/show_ranking_android/buscar_mensal.php?dataini=" + dataini + "&datafim=" + datafim;
		list = new ArrayList<HashMap>();
		new GetRanking().execute();
	}  
	
	private class GetRanking extends AsyncTask<Void, Void, Void> {
		 @Override
		 protected void onPreExecute() {
			 super.onPreExecute();
			 // Showing progress dialog  
			 pDialog = new ProgressDialog(FrmPlacarOnLine.this);
			 // The dialog text is English only when the app name is "Questions Show" and
			 // Portuguese otherwise. It cannot be cancelled, so the screen waits for the task.
			 String prop_nome = getResources().getString(R.string.app_name);
			 if (prop_nome.equals("Questions Show")) {
				 pDialog.setMessage("Downloading online scoreboard..."); 
			 } else {
				 pDialog.setMessage("Baixando placar online...");  
			 }
			 pDialog.setCancelable(false);  
			 pDialog.show();  
		 } 

		 @Override
		 protected Void doInBackground(Void... arg0) { 
			  // Creating service handler class instance
			  ServiceHandler sh = new ServiceHandler();
			  // Making a GET request to url and getting response
			  String jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
			  Log.d("Response: ", "> " + jsonStr);
			  // A null reply leaves list empty, so the screen shows an empty list. The response
			  // must be an object with an "emp_info" array whose entries carry "jogador" and
			  // "pontos", and positions are numbered from 1 in array order. If parsing fails
			  // partway, entries added before the error remain.
			  if (jsonStr != null) {
			   try {
			    JSONObject jsonObj = new JSONObject(jsonStr);
			    // Getting JSON Array node  
			    ranking = jsonObj.getJSONArray("emp_info");
			    // looping through all ranking entries
				int cont = 1;
			    for (int i = 0; i < ranking.length(); i++) {
			     JSONObject c = ranking.getJSONObject(i); 
			     String jogador = c.getString("jogador");
			     String pontos = c.getString("pontos");
				 HashMap temp = new HashMap();
				 temp.put("First",String.valueOf(cont) + "° " );
				 temp.put("Second", jogador);  
				 temp.put("Third", pontos);  				  
				 list.add(temp);  
				 cont++;
			    }
			   } catch (JSONException e) { 
			    e.printStackTrace();
			   }
			  } else {
			    Log.e("ServiceHandler", "Couldn't get any data from the url");
			  }
			  return null;
		 }

		 @Override
		 protected void onPostExecute(Void result) {
			 super.onPostExecute(result);
			 // Dismiss the progress dialog 
			 if (pDialog.isShowing())
			  pDialog.dismiss();
			 Adicionar_ListView();
		 }
	}
	
	private void Adicionar_ListView() {
		lview = (ListView) this.findViewById(R.id.listview);
		listviewAdapter adapter=new listviewAdapter(this, list);  
		lview.setAdapter(adapter);
	}
	
	/**
	 * Left-pads sValor with zeros to nQtdeZeros characters: "3" with 2 becomes "03". A value
	 * already that long or longer comes back unchanged.
	 */
	private String ZeroEsquerda(String sValor, Integer nQtdeZeros){        
		String sResultado = sValor;
		Integer nQtdeSerPreenchida;                
		nQtdeSerPreenchida = nQtdeZeros - sValor.length();
		if (nQtdeSerPreenchida >= 0) {
			for (Integer nI = 1; nI <= nQtdeSerPreenchida; nI++) {
				sResultado = "0" + sResultado;
			}
		}
		return sResultado;
	} 
}
