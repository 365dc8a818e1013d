/*
 * Entry screen where the player types a name, sees the top three local scores and starts a
 * mathematics game. onCreate opens the database, fills the name box with the last player stored in
 * config.campo2, and adds a banner ad unless the config row disables ads. onStart rebuilds the
 * podium list each time the screen becomes visible, so scores saved during a game appear on
 * return. Comecar validates the name, saves it and launches FrmJogo with one code per subject in
 * the intent extras.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class FrmJogador extends Activity{

	private ListView listView;
	private AdapterListView adapterListView;
	private ArrayList<ItemListView> itens;
	public MediaPlayer mp = null;
	/**
	 * Subject codes passed to FrmJogo; "Z1" is the value every subject gets unless it is selected,
	 * and Comecar only ever changes Matematica, to "M".
	 */
	private String Variedades = "Z1";
	private String Portugues = "Z1"; 
	private String Matematica = "Z1";
	private String Ingles = "Z1";
	private String Historia = "Z1";
	private String Geografia = "Z1";
	private String Espanhol = "Z1";
	private String Ciencias = "Z1";
	private Button btnIniciar;
	private EditText txtJogador;
	private AlertDialog alerta;  
	DbHelper helper;
	private SQLiteDatabase database;
	/**
	 * Stays null when ads are blocked, which is why every lifecycle method checks it before use.
	 */
	private AdView adView;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.frmjogador);  
		
		helper = new DbHelper(this);  
		// Must be open before Buscar_Ultimo_Jogador and Bloquear_Anuncios, which both query it
		// immediately.
		database = helper.getWritableDatabase();
		btnIniciar=(Button)this.findViewById(R.id.btnIniciar);
		txtJogador=(EditText)this.findViewById(R.id.txtJogador);   
		Categorias_Ingles();
		Buscar_Ultimo_Jogador();
		 
		// The banner is created in code and attached to the PainelPropaganda layout only when ads
		// are not blocked.
		if (Bloquear_Anuncios() == true) {
		   
		} else {				
			this.adView = new AdView(this);
			this.adView.setAdUnitId("ca-app-pub-4976386018524355/6033437428");
			this.adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.PainelPropaganda);
			layout.addView(this.adView);	
			AdRequest adRequest = new AdRequest.Builder().build();
			this.adView.loadAd(adRequest);
		}
		
		// Hides the soft keyboard whenever the name box loses focus.
		txtJogador.setOnFocusChangeListener(new OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {
	                InputMethodManager imm =  (InputMethodManager)getSystemService(
	                      INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(txtJogador.getWindowToken(), 0);
	            }
	        }
		});
	} 

	/**
	 * Returns true only when the config row with _id 1 has a non-null remover_anuncios equal to
	 * "1". A missing row, a null value or any SQLiteException all return false, so ads are shown.
	 * The cursor is closed on both exits.
	 */
	private Boolean Bloquear_Anuncios() {
		try {				
	        String query = "select remover_anuncios from config where _id = 1";            
			Cursor cursor = database.rawQuery(query, null); 
			if (cursor.moveToFirst()) { 
			    do { 
			    	if (cursor.isNull(0) == false) {
			    		if (cursor.getString(0).equals("1")) {
			    			cursor.close();
			    			return true;
			    		}	
			    	}
			    } while (cursor.moveToNext());      
			} 
			cursor.close();
		} catch (SQLiteException ex) {
			
		}
		return false;
	}	
	
	/**
	 * Adapter over the ItemListView list built in createListView; positions double as item ids.
	 */
	public class AdapterListView extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<ItemListView> itens;

		public AdapterListView(Context context, ArrayList<ItemListView> itens) {
			// recupera os itens para preencher o objeto mockup do adapter
			this.itens = itens;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return itens.size();
		}

		public ItemListView getItem(int position) {
			return itens.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new item_listview row on every call and fills its text and icon from the item
		 * at the given position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemListView item = itens.get(position); // cria o item
			convertView = mInflater.inflate(R.layout.item_listview, null); // infla o layout do item
			// abaixo insere os valores recuperados nos objetos do item
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(item.getTexto()); 
			
			ImageView imagemview = (ImageView) convertView.findViewById(R.id.imagemview);
			imagemview.setImageResource(item.getIconeRid());
			
			return convertView;
		}
	}
	
	/**
	 * Holds one podium row: its label and the drawable resource id of its icon.
	 */
	public class ItemListView {
		
		private String texto; // texto
		private int ImageId; // id do icone nos resources

		public ItemListView() {
			super();
		}

		public ItemListView(String texto, int iconeRid) {
			this.texto = texto;
			this.ImageId = iconeRid;
		}

		public int getIconeRid() {
			return ImageId;
		}

		public void setIconeRid(int iconeRid) {
			this.ImageId = iconeRid;
		}

		public String getTexto() {
			return texto;
		}

		public void setTexto(String texto) {
			this.texto = texto;
		}
		
	} 
	
	/**
	 * Called from onStart, so the list is rebuilt each time; listView must already be looked up.
	 * The query caps results at three rows, and the counter maps rows 0, 1 and 2 to the first,
	 * second and third medal icons. For example, with scores 90 and 40 only two rows are added,
	 * labelled "1º" and "2º". An empty ranking leaves Encontrou false and shows a single
	 * invitation row with the placarzero icon instead.
	 */
	private void createListView()
	{
		int cont = 0;
		Boolean Encontrou = false;
		itens = new ArrayList<ItemListView>();
		String query = "select pontos,jogador from ranking order by pontos desc limit 3";            
		Cursor cursor = database.rawQuery(query, null); 
		if (cursor.moveToFirst()) {
			do {						
				String pontos = cursor.getString(0); 
				String jogador = cursor.getString(1); 
				if (cont == 0) {
					ItemListView item = new ItemListView("1º  " + jogador + "       " + pontos + " pontos.",R.drawable.primeiro);
					itens.add(item);
					Encontrou = true;
				} 
				if (cont == 1) {
					ItemListView item = new ItemListView("2º  " + jogador + "       " + pontos + " pontos.",R.drawable.segundo);
					itens.add(item);
					Encontrou = true;
				}
				if (cont == 2) {
					ItemListView item = new ItemListView("3º  " + jogador + "       " + pontos + " pontos.",R.drawable.terceiro);
					itens.add(item);
					Encontrou = true;
				}				
				cont++;
			} while (cursor.moveToNext()); 
		} 
		cursor.close();
		if (Encontrou == false) {
			ItemListView item = new ItemListView("Você ainda não possui placar, jogue agora mesmo!",R.drawable.placarzero);
			itens.add(item);
		}		
		adapterListView = new AdapterListView(this, itens);
		listView.setAdapter(adapterListView);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}
	
	private void Categorias_Ingles() {
		String prop_nome = getResources().getString(R.string.app_name);
		if (prop_nome.equals("Questions Show")) {
		}
	}
	
	/**
	 * Stores the typed name in config.campo2 of row 1 through a bound parameter, so quotes in the
	 * name cannot break the statement. Failures only toast and log.
	 */
	private void Salvar_Jogador() { 
		try {				
			txtJogador = (EditText)this.findViewById(R.id.txtJogador);         
			String query = "update config set campo2 = ? where _id = 1";            
				database.execSQL(query, new Object[] { txtJogador.getText().toString() });
		} catch (SQLiteException ex) {
			Toast.makeText(this, "Erro ao salvar jogador.", Toast.LENGTH_SHORT).show();
			Log.i("Ocorreu um erro. Motivo: ", ex.toString());
		}  
  }
   
  /**
   * Puts the stored name back in the box; _id is the primary key, so the loop runs at most once.
   */
  private void Buscar_Ultimo_Jogador() { 
		try {					
            String query = "select campo2 from config where _id = 1";            
            Cursor cursor = database.rawQuery(query, null); 
            if (cursor.moveToFirst()) { 
                do { 
                	String ultimo_jogador = cursor.getString(0);
                	txtJogador = (EditText)this.findViewById(R.id.txtJogador);
        			txtJogador.setText(ultimo_jogador);
                } while (cursor.moveToNext());      
            } 	
            cursor.close();
		} catch (SQLiteException ex) {
			Toast.makeText(this, "Erro ao buscar último jogador.", Toast.LENGTH_SHORT).show();
			Log.i("Ocorreu um erro. Motivo: ", ex.toString());
		} 
  } 
  
	/**
	 * An empty name shows an alert whose OK button only closes it, and nothing is launched.
	 * Otherwise the name is saved first, so the next visit pre-fills it. Every subject code is
	 * then reset to "Z1" before mathematics is set to "M", and all codes plus the player name go
	 * to FrmJogo.
	 */
	public void Comecar(View view) {
		txtJogador = (EditText)this.findViewById(R.id.txtJogador);
		if (txtJogador.getText().length() == 0) {
			 Builder builder = new AlertDialog.Builder(this);  
			 String msg1 = getResources().getString(R.string.uTextoAtencao);
			 String msg2 = getResources().getString(R.string.uTextoJogador);
			 builder.setTitle(msg1);  
	         builder.setMessage(msg2);  
	         builder.setPositiveButton("OK", new OnClickListener() {

	        	 public void onClick(DialogInterface arg0, int arg1) {  
	        	 }  
	         });  
    		 alerta = builder.create();  
    		 alerta.show();
		} else { 
			Salvar_Jogador();
			Variedades = "Z1";
	    	Portugues = "Z1";
	    	Matematica = "Z1";
	    	Ingles = "Z1";
	    	Historia = "Z1";
	    	Geografia = "Z1";
	    	Espanhol = "Z1";
	    	Ciencias = "Z1";
	    	Matematica = "M";
			Intent it = new Intent(this, FrmJogo.class); 
			it.putExtra("variedades", Variedades);
			it.putExtra("portugues",Portugues);
			it.putExtra("matematica", Matematica);
			it.putExtra("ingles", Ingles);
			it.putExtra("historia", Historia);
			it.putExtra("geografia", Geografia);
			it.putExtra("espanhol", Espanhol);
			it.putExtra("ciencias", Ciencias);
			it.putExtra("jogador", txtJogador.getText().toString());
			startActivity(it);
					
		} 	     
	}
	
	@Override
	public void onPause() {
	  if (this.adView != null) {
	    this.adView.pause();
	  }
	  super.onPause();
	}

	@Override
	public void onResume() {
	  super.onResume();
	  if (this.adView != null) {
	    this.adView.resume();
	  }
	}

	/**
	 * Releases the banner before closing the helper, which closes the database opened in onCreate.
	 */
	@Override
	public void onDestroy() { 
	  if (this.adView != null) {
	    this.adView.destroy();
	  }
	  helper.close();
	  super.onDestroy();
	}
	
	/**
	 * Runs on every return to the screen: replays the button animation and refreshes the top-three
	 * list.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.anim_botao);
		btnIniciar.startAnimation(animTranslate);
		listView = (ListView) this.findViewById(R.id.list);	  
		createListView();
	}
	
	
}
