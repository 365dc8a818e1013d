/*
 * Defines the local SQLite schema for the game: a questions table, a settings table and a score
 * ranking. SQLiteOpenHelper calls onCreate the first time show.db is opened and does not yet
 * exist, so all three tables are created together. Each activity builds its own helper and opens
 * the database through it.
 */
package com.brirovio.perguntasdematematica;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	   private static final String DATABASE_NAME = "show.db";
	   /**
	    * Raising this number makes the platform call onUpgrade, which does nothing here, so
	    * existing installs would keep their current schema.
	    */
	   private static final int DATABASE_VERSION = 1;
	   // Database creation sql statement
	   private static final String CREATE_PERGUNTAS = "create table perguntas ( _id integer primary key autoincrement,  " +
	      "pergunta text not null, resp1 text not null, resp2 text not null," +
	      "resp3 text not null,resp4 text not null,certa text not null," +
	      "tipo text not null,flag text not null,ja_foi text not null," +
	      "materia text not null)";
	   
	   private static final String CREATE_CONFIG = "create table config ( _id integer primary key, " +
			      "campo1 text not null, campo2 text not null, campo3 text not null," +
			      "campo4 text not null,campo5 text not null," +
			      "campo6 text not null)";
	   
	   private static final String CREATE_RANKING = "create table ranking ( _id integer primary key, " +
			      "jogador text not null, pontos numeric not null, data integer not null)";


	   public DbHelper(Context context) {
	      super(context, DATABASE_NAME, null, DATABASE_VERSION);
	   }

	   /**
	    * Runs once per fresh database; the order of the three statements does not matter because
	    * the tables declare no references to each other.
	    */
	   @Override
	   public void onCreate(SQLiteDatabase database) {	      
	      database.execSQL(CREATE_PERGUNTAS);
	      database.execSQL(CREATE_CONFIG);
	      database.execSQL(CREATE_RANKING);
	   }
	   
	   
	   @Override
	   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	   }
	}
