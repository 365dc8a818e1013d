/*
 * Shows the full local ranking, every row of the ranking table ordered by points from highest
 * down. onCreate prepares an empty list and opens the database before Ranking_Local fills the list
 * and binds it to the list view. onDestroy closes the helper.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class FrmPlacarLocal extends Activity{
	
	DbHelper helper;
	private SQLiteDatabase database;
	private ListView lview;
	/**
	 * Each entry is a map with keys First (position), Second (player) and Third (points), the
	 * shape the list adapter is built with.
	 */
	private ArrayList<HashMap>list; 
	private ProgressDialog pDialog;
	
	  @Override
	   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.frmplacarlocal);  
		list = new ArrayList<HashMap>();  
		helper = new DbHelper(this);  
		database = helper.getWritableDatabase();
		Ranking_Local();
	}  

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}
	
	/**
	 * Positions are counted from 1 in query order, so tied scores get consecutive numbers. Points
	 * get ".00" appended, so a stored 120 shows as "120.00". An empty table still binds an adapter
	 * over an empty list, while an SQLiteException skips the binding and shows a toast.
	 */
	private void Ranking_Local() {		
		int cont = 1;
		try {  
            String query = "select pontos,jogador from ranking order by pontos desc";            
			Cursor cursor = database.rawQuery(query, null); 
			if (cursor.moveToFirst()) {
				do {
					 String jogador = cursor.getString(1);
					 String pontos = cursor.getString(0) + ".00";
					 HashMap temp = new HashMap();
					 temp.put("First",String.valueOf(cont) + "° " );
					 temp.put("Second", jogador);  
					 temp.put("Third", pontos);  				  
					 list.add(temp);  
					 cont++;
				} while (cursor.moveToNext()); 
			} 			
			cursor.close();
			lview = (ListView) this.findViewById(R.id.listview);
			listviewAdapter adapter=new listviewAdapter(this, list);  
			lview.setAdapter(adapter);
		} catch (SQLiteException ex) {
			Toast.makeText(this, "Erro ao carregar ranking local.", Toast.LENGTH_SHORT).show();
			Log.i("Ocorreu um erro. Motivo: ", ex.toString());
		} 
	}
	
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
