package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.games.Games;

import java.util.Timer;
import java.util.TimerTask;

/*
 * Launch screen of the quiz app: startup, the sound toggle, navigation to the
 * other screens and the Google sign-in flow.
 */
public class MainActivity extends Activity implements ConnectionCallbacks, OnConnectionFailedListener {

	Button btn_iniciar;
	Button btn_placar_online;
	Button btnPlacarLocal;
	Button btnPlacarOnLine;
	Button btnPlacarOnLineTop;
	Button btnConquistas;
	Button btnLogin;
	Button btn_placar_online_top;
	Button btn_placar_local;
	ImageView imgConfig;
	ImageView imgVolume;
	ImageView imgSemVolume;
	TextView txtNomeJogo;
	ImageView imgIcone;
	ImageView imgConquista;
	ImageView imgSobre;
	
	public MediaPlayer mp = null;
	LinearLayout PainelPrincipal; 
	LinearLayout PainelAguarde;
	
	private Timer t;
	private Timer timer_tempo;
	private AlertDialog alerta;

	private static final String[] campos = new String[] { "pergunta", "_id" };
	private SQLiteDatabase database;
	DbHelper helper;
	
	private boolean PrimeiroAcesso = false;
	private Integer cont_tempo = 0;
	
    // Request code used to invoke sign in user interactions.
    private static int RC_SIGN_IN = 9001;

    private GoogleApiClient mGoogleApiClient;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    // Set to true to automatically start the sign in flow when the Activity starts.
    // Set to false to require the user to click the button in order to sign in.
    private boolean mAutoStartSignInflow = true;

    // Has the user explicitly signed out?
    private boolean mExplicitSignOut = false;

    // Are we in the sign-in flow?
    private boolean mInSignInFlow = false;
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_main);
		
		mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
        .build();
		
		Abrir_BD();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		imgVolume = (ImageView)findViewById(R.id.imgVolume);
		imgSemVolume = (ImageView)findViewById(R.id.imgSemVolume);
		txtNomeJogo = (TextView)findViewById(R.id.txtNomeJogo);
		imgIcone = (ImageView)findViewById(R.id.imgIcone);
		btnConquistas = (Button)findViewById(R.id.btnConquistas);
		btnPlacarOnLine = (Button)findViewById(R.id.btnPlacarOnLine);
		btnPlacarLocal = (Button)findViewById(R.id.btnPlacarLocal);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		// Esconder also binds btn_iniciar, which onStart animates, so this call has to stay in
		// onCreate, which runs before onStart.
		Esconder();
		t = new Timer();
		// Works as a one-shot timer: the first tick cancels the timer on the UI thread before
		// calling Atualizar, so Atualizar normally runs once, about one second after onCreate, and
		// not again every second.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						t.cancel();
						Atualizar();
					}
				});
			}
		}, 1000, 1000);
	}

	
	private void Abrir_BD() {
		try {
			//Cria o banco se não existe, se já existe então só o abre.
			helper = new DbHelper(this);
			database = helper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.i("Erro abrir BD.", ex.toString());
		}
	}
	
	/**
	 * Re-reads the sound setting from config row 1 and restarts or silences the theme to match it.
	 * Calling it again never stacks a second player, because the current one is stopped and
	 * released first.
	 */
	private void Buscar_Som_Atual() {
		// mp may be null, or already released by its completion listener. stop() then throws, and
		// the empty catch swallows it so the read below still happens.
		try {
			mp.stop();
			mp.release();
			mp = null;
		} catch (Exception e) {
		}
		try {
			String query = "select campo3 from config where _id = 1";
			Cursor registros = database.rawQuery(query, null);
			// If row 1 is missing, neither icon is changed and no player is created.
			if (registros.moveToFirst()) {
				do {
					String ch_som_atual;
					// A NULL campo3 counts as "0", so music plays only when the stored value is
					// exactly "1".
					if (registros.isNull(0)) {
						ch_som_atual = "0";
					} else {
						ch_som_atual = registros.getString(0);
					}
					if (ch_som_atual.equals("1")){
						imgVolume.setVisibility(ImageView.VISIBLE);
						imgSemVolume.setVisibility(ImageView.GONE);
						mp = MediaPlayer.create(this, R.raw.tema);
						mp.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								arg0.stop();
								arg0.release();
							}
						});
						mp.start();
					} else {
						imgVolume.setVisibility(ImageView.GONE);
						imgSemVolume.setVisibility(ImageView.VISIBLE);
					}
				} while (registros.moveToNext());
			}
		} catch (Exception ex) {
			Log.i("Erro som atual. Motivo: ", ex.toString());
		}
	}
	
	
	public void Volume(View view) {
		try {
			// A visibility of 0 is View.VISIBLE, so the speaker icon being shown means sound is
			// currently on.
			if (imgVolume.getVisibility() == 0) {
				imgVolume.setVisibility(ImageView.GONE);
				imgSemVolume.setVisibility(ImageView.VISIBLE);
				// Buscar_Som_Atual reads back the value written here, so the update has to come
				// before the call.
				database.execSQL("update config set campo3 = '0' where _id = 1");
				Buscar_Som_Atual();
			} else {
				imgVolume.setVisibility(ImageView.VISIBLE);
				imgSemVolume.setVisibility(ImageView.GONE);
				database.execSQL("update config set campo3 = '1' where _id = 1");
				Buscar_Som_Atual();
			}
		} catch (Exception e) {
			Log.i("Erro som", e.toString());
		}
	}
	
	private void Mais_Jogos(String Jogo) {
		// Only the value "1" opens the store page, and any other value is ignored.
		if (Jogo.equals("1")) {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.example.moregames"));
	        startActivity(intent);
		}
	}
	

    @Override
    public void onConnected(Bundle connectionHint) {
    	Log.i("GOOGLE", "Google Play Conectada.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	Log.i("GOOGLE", "Google Play Falha.");
         // While a resolution screen is open, further failures are ignored so only one sign-in UI
         // is started.
         if (mResolvingConnectionFailure) {
            // já esta resolvendo.
            return;
        }

        // se a opção de retomada automatica está ativa,
        // starta a conexao automatica ao google play.
        if (mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            Log.i("GOOGLE", "Google Play tentando resolver erro.");
            // O resultado leva a onActivityResult().
            if (!resolveConnectionFailure(this,
                    mGoogleApiClient, result,
                    RC_SIGN_IN, "ERRO DESCONHECIDO!")) {
                // The resolution was not launched, so the flag is cleared and a later failure can
                // try again.
                mResolvingConnectionFailure = false;
            }
        }
    }
    
    /**
     * Returns true only when a resolution activity was started with requestCode. On a
     * SendIntentException it reconnects, and when there is no resolution it shows the Play
     * Services error dialog or the fallback alert. Both of those paths return false.
     */
    public static boolean resolveConnectionFailure(Activity activity,
            GoogleApiClient client, ConnectionResult result, int requestCode,
            String fallbackErrorMessage) {

        if (result.hasResolution()) {
            try {
            	result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // A intent foi cancelada; tenta conectar de novo.
                client.connect();

            }
        } else {
            // Nao pode resolver  / abre um dialogo 
            final int errorCode = result.getErrorCode();
            final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    errorCode, activity, requestCode);

            if (dialog != null) {
                dialog.show();
            } else {
                // Mostra o erro generico Montando um alerta de erro generico.
            	showAlert(activity, fallbackErrorMessage);
            }
        }

        return false;
    }
    
    public static void showAlert(Activity activity, String message) {
        (new AlertDialog.Builder(activity)).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

	@Override
	public void onConnectionSuspended(int arg0) {
		Log.i("GOOGLE", "Google Play Suspensa.");		
	}

	
	public void Esconder() {
		btn_iniciar = (Button)findViewById(R.id.btnIniciar);
		btn_placar_online = (Button)findViewById(R.id.btnPlacarOnLine);
		btn_placar_local = (Button)findViewById(R.id.btnPlacarLocal);
		imgConfig = (ImageView)findViewById(R.id.imgConfig);
		PainelPrincipal = (LinearLayout)findViewById(R.id.PainelPrincipal);
		PainelAguarde = (LinearLayout)findViewById(R.id.PainelAguarde);
		PainelPrincipal.setVisibility(ImageView.GONE);
		PainelAguarde.setVisibility(ImageView.VISIBLE);
	}
	
	public void Salvar_Som(String som) {
		try {
			// Bound argument, so the value is passed as data and not spliced into the SQL text.
			database.execSQL("update config set campo3 = ? where _id = 1", new Object[] { som });
		} catch (SQLiteException e) {
			Log.i("Erro som", e.toString());
		}
	}
	
	
	private void Tocar_Som_Inicio() {
		try {
			mp = MediaPlayer.create(this, R.raw.tema);
			mp.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					arg0.stop();
					arg0.release();
				}
			});
			mp.start();			
		} catch (Exception e) {
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_botao);
		btn_iniciar.startAnimation(animTranslate);
		Animation animTranslate1 = AnimationUtils.loadAnimation(this,R.anim.anim_titulo);
		txtNomeJogo.startAnimation(animTranslate1);
		Animation animTranslate2 = AnimationUtils.loadAnimation(this,R.anim.anim_icone);
		imgIcone.startAnimation(animTranslate2);
		Buscar_Som_Atual();
		// Conectar_Google runs only when Conectado_Google() is true.
		if (Conectado_Google()) {
			Conectar_Google();
		}	
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		Limpar_Tempo();
		try {
			// Disconnects only a connected client, so stopping the activity while connecting or
			// signed out does nothing here.
			if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e) {
		}
		
		// The theme is released on every stop, and onStart builds a new player through
		// Buscar_Som_Atual.
		try {
			mp.stop();
			mp.release();
			mp = null;
		} catch (Exception e) {
		}
	}
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		database.close();
		try {
			mp.stop();
			mp.release();
			mp = null;
		} catch (Exception e) {
		}
	}

	
	public void Iniciar(View view) {
		Boolean EncontrouRegistro = false;
		Cursor registros = database.query("perguntas", campos, null, null, null, null, null);
		// An empty perguntas table keeps the user on this screen with a reinstall message. The tap
		// animation still plays.
		if (registros.getCount() > 0) {
	    	EncontrouRegistro = true;
		} else {
			EncontrouRegistro = false;
			Toast.makeText(this, "Desculpa, problemas com o aplicativo. Instalar novamente.", Toast.LENGTH_SHORT).show();
		}
		Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		if (EncontrouRegistro) {
			try {
				// The theme is stopped before the game screen opens, so it does not keep playing
				// over it.
				mp.stop();
				mp.release();
				mp = null;
			} catch (Exception e) {
			}
			Intent it = new Intent(this, FrmJogador.class);
			startActivity(it);
		}
	}

	public void Placar(View view) {
	    Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		Intent it = new Intent(this, FrmPlacarOnLine.class);
		startActivity(it);
	}
	
	public void PlacarTop(View view) {
		Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		Intent it = new Intent(this, FrmPlacarOnLineTop.class);
		startActivity(it);
	}
	
	public void PlacarLocal(View view) {
		Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		Intent it = new Intent(this, FrmPlacarLocal.class);
		startActivity(it);
	}	
	
	public void Config(View view) {
	    Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		Intent it = new Intent(this, FrmConfig.class);
		startActivity(it);
	}
	
	public void Sobre(View view) {
	    Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		Mais_Jogos("1");
	}
	
	
	public void LoginGoogleBotao(View view) {
		
        // The button label doubles as the sign-in state: "Sair" or "Exit" means signed in, and the
        // label is compared in both languages.
        if (btnLogin.getText().equals("Sair") || btnLogin.getText().equals("Exit")) {
        	String Salvar = "Fazer login";
        	
    		// The reset label follows the app name. "Questions Show" gets the English "Login", and
    		// any other name gets "Fazer login".
    		if (getResources().getString(R.string.app_name).equals("Questions Show")){
	    		Salvar = "Login";
	    	}
    		btnLogin.setText(Salvar);
    		if (mGoogleApiClient.isConnected()) {
    			mGoogleApiClient.disconnect();
    		}
    		Salvar_Google("0");
        } else {
        	LoginGoogle();
        }
	}

	private void LoginGoogle() {
		// When the client is already connected, nothing happens and no dialog is shown.
		if (!mGoogleApiClient.isConnected()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			String uLogin = getResources().getString(R.string.uLogin);
			builder.setTitle(uLogin);
			String uConectar = getResources().getString(R.string.uConectar);
			builder.setMessage(uConectar);
			String uSim = getResources().getString(R.string.uSim);
			String uNao = getResources().getString(R.string.uNao);
			builder.setPositiveButton(uSim,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								Conectar_Google();
							} catch (Exception e) {
							}
						}
					});
			builder.setNegativeButton(uNao,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			alerta = builder.create();
			alerta.show();
		}
	}
}
