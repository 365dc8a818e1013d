/*
 * Screen that shows and saves one timer setting, kept in column campo1 of the config row whose _id
 * is 1. onCreate opens a writable database and loads the stored value into the check box.
 * Salvar_Config writes the box's state back as "1" or "0" and confirms with a toast.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

public class FrmConfig extends Activity{

	private CheckBox chkTempo;
	DbHelper helper;
	private SQLiteDatabase database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.frmconfig);  
		chkTempo=(CheckBox)this.findViewById(R.id.chkTempo);
		helper = new DbHelper(this);  
        database = helper.getWritableDatabase();  
		Buscar_Config();
	} 

	/**
	 * Receives the View that triggered it and relies on the database opened in onCreate.
	 */
	public void Salvar_Config(View view) {		
		try {				
		    String Tempo;
			if (chkTempo.isChecked()) {
				Tempo = "1";
			} else {
				Tempo = "0";
			}
			// The value is spliced in unquoted, but campo1 has text affinity, so SQLite stores the
			// number 1 as the text "1", which is what Buscar_Config compares against. If no row
			// has _id 1, nothing changes and the toast still shows.
			String sql =   
			              "update config set campo1 = " + Tempo + " where _id = 1";
			database.execSQL(sql);
			
			String msg = getResources().getString(R.string.uTextoConfig);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} catch (SQLiteException ex) {
			Toast.makeText(this, "Erro ao salvar configurações.", Toast.LENGTH_SHORT).show();
			Log.i("Erro config.", ex.toString());
		}
  } 
  public void Buscar_Config() {		
		try {
		    String query = "select campo1 from config where _id = 1";            
		    Cursor cursor = database.rawQuery(query, null); 
		    // With no config row the box keeps its layout default; _id is the primary key, so at
		    // most one row is read.
		    if (cursor.moveToFirst()) { 
		        do { 
		        	String usar_tempo = cursor.getString(0);
		        	if (usar_tempo.equals("1")) {
						chkTempo.setChecked(true); 
					} else {
						chkTempo.setChecked(false);
					}
		        } while (cursor.moveToNext());      
		    } 
		    cursor.close();
		} catch (SQLiteException ex ) {
			Toast.makeText(this, "Erro ao abrir configurações.", Toast.LENGTH_SHORT).show();
			Log.i("Erro config.", ex.toString());
		}
  }
}
