/*
 * Runs the launch screen of a math quiz: on first run it seeds the local SQLite database with a
 * config row and graded questions, then reveals the menu and applies column migrations. A one-shot
 * timer started in onCreate calls Atualizar on the UI thread, and onStart plays or silences the
 * theme music according to the sound flag. The database handle, the MediaPlayer and the
 * GoogleApiClient are fields shared by every method, and several methods close and replace the
 * database handle. Sign-in state is kept in the config row's google column and in the login
 * button's label, and a per-second timer polls the connection after each connect attempt.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

	/**
	 * Several of these fields come from findViewById in onCreate or Esconder; btn_iniciar must be
	 * set by Esconder before onStart animates it.
	 */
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
	
	/**
	 * Single player for the theme music, shared by the sound, navigation and lifecycle methods;
	 * each of them stops and releases it inside a try that swallows errors, so a null or already
	 * released player is tolerated.
	 */
	public MediaPlayer mp = null;
	/**
	 * Main menu panel, kept hidden behind PainelAguarde until Atualizar has finished the first-run
	 * seeding.
	 */
	LinearLayout PainelPrincipal; 
	LinearLayout PainelAguarde;
	
	/**
	 * One-shot startup timer: its task cancels it on the first tick and then runs Atualizar.
	 */
	private Timer t;
	/**
	 * Polls the Google connection once per second after Conectar_Google; Limpar_Tempo and onStop
	 * cancel it.
	 */
	private Timer timer_tempo;
	/**
	 * Holds the most recently built dialog (login, no network or rating prompt); each new dialog
	 * overwrites it.
	 */
	private AlertDialog alerta;

	/**
	 * Columns for the perguntas queries; Iniciar and Atualizar only use the row count, to tell
	 * whether questions were seeded.
	 */
	private static final String[] campos = new String[] { "pergunta", "_id" };
	/**
	 * Writable handle opened by Abrir_BD; AtualizarBD to AtualizarBD8 and Ja_Avaliou replace it
	 * with a fresh handle, so no method keeps its own copy.
	 */
	private SQLiteDatabase database;
	DbHelper helper;
	
	/**
	 * Set to true only when Atualizar seeds an empty database.
	 */
	private boolean PrimeiroAcesso = false;
	/**
	 * Tick counter for the connection poll; it is a field that only the poll increments, so it
	 * keeps counting across repeated Conectar_Google calls.
	 */
	private Integer cont_tempo = 0;
	
    // Request code used to invoke sign in user interactions.
    private static int RC_SIGN_IN = 9001;

    /**
     * Built in onCreate but not connected there; onStart, Atualizar, the login dialog and
     * onActivityResult start connections.
     */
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
    

	/**
	 * Builds the window, the Google client and the database, shows the waiting panel and schedules
	 * the one-shot startup work.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_main);
		
		// Registers this activity for both connected and failed callbacks, so a failed connect
		// lands in onConnectionFailed, which may start the sign-in resolution.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
        .build();
		
		// Opens the database before onStart runs, since onStart reads the sound and google flags
		// from it.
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
		// Starts with the menu hidden and the waiting panel shown; Atualizar swaps them once
		// seeding is done.
		Esconder();
		t = new Timer();
		// Although scheduled at a fixed rate, the task cancels the timer on its first tick, so
		// Atualizar runs exactly once, about one second after onCreate, on the UI thread through
		// runOnUiThread because it touches views.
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

	
	/**
	 * DbHelper creates the schema when needed; a SQLiteException is only logged, which leaves
	 * database null for the later queries.
	 */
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
	 * Stops any playing theme, then reads campo3 of config row 1: "1" shows the speaker icon and
	 * starts the theme, any other value, null included, shows the muted icon. Example: after
	 * Volume writes '0', the player is released and the muted icon is shown.
	 */
	private void Buscar_Som_Atual() {
		try {
			// mp may be null or already released by its completion listener; the empty catch
			// absorbs the resulting exceptions so the read below still runs.
			mp.stop();
			mp.release();
			mp = null;
		} catch (Exception e) {
		}
		try {
			String query = "select campo3 from config where _id = 1";
			Cursor registros = database.rawQuery(query, null);
			if (registros.moveToFirst()) {
				do {
					String ch_som_atual;
					// A null campo3 counts as "0", so sound stays off until Salvar_Som or Volume
					// writes "1".
					if (registros.isNull(0)) {
						ch_som_atual = "0";
					} else {
						ch_som_atual = registros.getString(0);
					}
					if (ch_som_atual.equals("1")){
						imgVolume.setVisibility(ImageView.VISIBLE);
						imgSemVolume.setVisibility(ImageView.GONE);
						mp = MediaPlayer.create(this, R.raw.tema);
						// Stops and releases the player when the theme ends, so the track plays
						// once and is not looped.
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
			registros.close();
		} catch (Exception ex) {
			Log.i("Erro som atual. Motivo: ", ex.toString());
		}
	}
	
	
	/**
	 * Click handler for the sound toggle: it flips the icons, stores the new flag in campo3 and
	 * lets Buscar_Som_Atual re-read the flag, which sets the icons again and starts or stops the
	 * music.
	 */
	public void Volume(View view) {
		try {
			// The speaker icon being shown means sound is currently on.
			if (imgVolume.getVisibility() == View.VISIBLE) {
				imgVolume.setVisibility(ImageView.GONE);
				imgSemVolume.setVisibility(ImageView.VISIBLE);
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
	
	/**
	 * Opens a store listing only for the argument "1"; any other value does nothing. A missing
	 * store app throws ActivityNotFoundException, which is logged.
	 */
	private void Mais_Jogos(String Jogo) {
		if (Jogo.equals("1")) {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.example.moregames"));
	        try {
	        	startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	        	Log.i("Erro mais jogos", e.toString());
	        }
		}
	}
	

    /**
     * Connection success only logs; the poll in Conectar_Google is what notices isConnected,
     * relabels the button and stores the flag.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
    	Log.i("GOOGLE", "Google Play Conectada.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	Log.i("GOOGLE", "Google Play Falha.");
         // While a resolution screen is open, further failures are ignored until onActivityResult
         // clears this flag.
         if (mResolvingConnectionFailure) {
            // já esta resolvendo.
            return;
        }

        // se a opção de retomada automatica está ativa, ou o usuário pediu o login,
        // tenta resolver a falha de conexão ao google play.
        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            Log.i("GOOGLE", "Google Play tentando resolver erro.");
            // O resultado leva a onActivityResult().
            if (!resolveConnectionFailure(this,
                    mGoogleApiClient, result,
                    RC_SIGN_IN, "ERRO DESCONHECIDO!")) {
                // No resolution screen was started, so nothing will call onActivityResult; the
                // flag is cleared here so the next failure can be handled.
                mResolvingConnectionFailure = false;
            }
        }
    }
    
    /**
     * Returns true only when a resolution activity was started for requestCode. Otherwise it
     * either reconnects after a SendIntentException, shows the Play services error dialog, or
     * shows fallbackErrorMessage when no such dialog exists, and returns false.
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
    
    /**
     * Plain alert with a single OK button that just closes it.
     */
    public static void showAlert(Activity activity, String message) {
        (new AlertDialog.Builder(activity)).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The resolution screen has closed, so a later failure may be resolved again.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            // Only a successful resolution reconnects; a cancelled one leaves the client
            // disconnected.
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            }
        }
    }

	@Override
	public void onConnectionSuspended(int arg0) {
		Log.i("GOOGLE", "Google Play Suspensa.");		
	}

	
	/**
	 * Looks up the menu views used by onStart and Atualizar and shows the waiting panel in place
	 * of the main menu.
	 */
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
	
	/**
	 * The value is bound as a parameter; "1" means sound on, anything else off, as read by
	 * Buscar_Som_Atual.
	 */
	public void Salvar_Som(String som) {
		try {
			database.execSQL("update config set campo3 = ? where _id = 1", new Object[] { som });
		} catch (SQLiteException e) {
			Log.i("Erro som", e.toString());
		}
	}
	
	
	/**
	 * Plays the theme once on a new player; the completion listener releases it at the end and any
	 * error is swallowed.
	 */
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

	
	/**
	 * Runs on every return to this screen: it replays the entry animations, re-applies the stored
	 * sound state and reconnects when the stored google flag is "1".
	 */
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
		if (Conectado_Google()) {
			Conectar_Google();
		}	
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels the connection poll first so its task does not touch the client after the
		// disconnect below.
		Limpar_Tempo();
		try {
			if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e) {
		}
		
		try {
			mp.stop();
			mp.release();
			mp = null;
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Closes the current handle, which may be the one last reopened by a migration or by
	 * Ja_Avaliou.
	 */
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

	
	/**
	 * Opens the player screen only when the perguntas table has at least one row; with zero rows
	 * it shows a toast asking the user to reinstall and stays here.
	 */
	public void Iniciar(View view) {
		Boolean EncontrouRegistro = false;
		Cursor registros = database.query("perguntas", campos, null, null, null, null, null);
		if (registros.getCount() > 0) {
	    	EncontrouRegistro = true;
		} else {
			EncontrouRegistro = false;
			Toast.makeText(this, "Desculpa, problemas com o aplicativo. Instalar novamente.", Toast.LENGTH_SHORT).show();
		}
		registros.close();
		Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		// The theme is stopped before leaving so it does not keep playing under the next screen.
		if (EncontrouRegistro) {
			try {
				mp.stop();
				mp.release();
				mp = null;
			} catch (Exception e) {
			}
			Intent it = new Intent(this, FrmJogador.class);
			startActivity(it);
		}
	}

	/**
	 * The Placar, PlacarTop, PlacarLocal and Config handlers all play the same fade animation on
	 * the tapped view and then open their screen.
	 */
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
	
	/**
	 * Passes "1", the only value for which Mais_Jogos opens a listing.
	 */
	public void Sobre(View view) {
	    Animation animTranslate = AnimationUtils.loadAnimation(this,R.anim.anim_alpha);
		view.startAnimation(animTranslate);
		Mais_Jogos("1");
	}
	
	
	/**
	 * The button text doubles as sign-in state: "Sair" or "Exit" means signed in. Tapping it then
	 * restores the login label for the app's language, disconnects and stores google = "0" so
	 * onStart and Atualizar stop reconnecting; any other label starts the login dialog.
	 */
	public void LoginGoogleBotao(View view) {
		
        if (btnLogin.getText().equals("Sair") || btnLogin.getText().equals("Exit")) {
        	String Salvar = "Fazer login";
        	
    		// The English label is chosen when app_name equals the English title; every other
    		// app_name gets the Portuguese label.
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

	/**
	 * Shows a confirm dialog only when not connected. Yes sets mSignInClicked so that a failed
	 * connect is resolved in onConnectionFailed even after the automatic attempt was used up; No
	 * just closes the dialog.
	 */
	private void LoginGoogle() {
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
								mSignInClicked = true;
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

    /**
     * timer_tempo is null until the first Conectar_Google, and the empty catch absorbs that case.
     */
    private void Limpar_Tempo() {
        try {
            timer_tempo.cancel();
        } catch (Exception e) {
        }

    }

    // Conecta ao Google e verifica a conexão a cada segundo, por até 15 tentativas.
    private void Conectar_Google() {
        // Each tick on the UI thread checks the client: once connected it relabels the button,
        // stops polling and stores google = "1"; otherwise it calls connect again. The previous
        // poll is cancelled first so two polls never run at once.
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
                            if (getResources().getString(R.string.app_name)
                                    .equals("Questions Show")) {
                                Sair = "Exit";
                            } else {
                                Sair = "Sair";
                            }
                            if (mGoogleApiClient.isConnected()) {
                                btnLogin.setText(Sair);
                                timer_tempo.cancel();
                                Salvar_Google("1");
                            } else {
                                // The counter is shared across calls: a first call stops after 15
                                // unconnected ticks, and since the counter stays at 15 or more, a
                                // later call stops on its first unconnected tick. The stopping
                                // tick still issues one more connect.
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
     * Writes the google column that Conectado_Google reads, "1" after a successful connect and "0"
     * on sign-out.
     */
    private void Salvar_Google(String tipo) {

        try {
            database.execSQL("update config set google = ? where _id = 1",
                    new Object[] { tipo });
        } catch (SQLiteException e) {
            Log.i("Erro salvar google.", e.toString());
        }
    }

    /**
     * Three outcomes: no network shows a warning, network without a connected client opens the
     * login dialog, and a connected client opens the achievements screen.
     */
    public void Conquistas(View v) {
        Animation animTranslate = AnimationUtils.loadAnimation(
                MainActivity.this, R.anim.anim_alpha);
        v.startAnimation(animTranslate);

        if (verificaConexao() == true) {
            if (mGoogleApiClient.isConnected()) {
                // Request code 0 differs from RC_SIGN_IN, so onActivityResult ignores the result
                // of this screen.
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
            String mensagem = getResources().getString(R.string.uSemInternet);
            // define o título
            builder.setTitle(atencao);
            // define a mensagem
            builder.setMessage(mensagem);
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

    /**
     * Opens this app's store listing; without an app that can handle the link it shows a toast and
     * logs.
     */
    public void Avaliar(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("market://details?id=com.brirovio.perguntasdematematica"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "Erro ao avaliar.",
                    Toast.LENGTH_SHORT).show();
            Log.i("Erro avaliar", ex.toString());
        }
    }

    /**
     * Sends a plain-text message through the system chooser, so the user picks the target app.
     */
    public void Compartilhar(View v) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Baixe o jogo Perguntas de Matemática: https://play.google.com/store/apps/details?id=com.brirovio.perguntasdematematica");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,
                    getResources().getText(R.string.send_to)));
        } catch (Exception e) {
            Log.i("Erro compartilhar", e.toString());
        }
    }

    /**
     * Same three-way flow as Conquistas, but opens the leaderboard whose id comes from a string
     * resource.
     */
    public void Ranking(View v) {
        Animation animTranslate = AnimationUtils.loadAnimation(
                MainActivity.this, R.anim.anim_alpha);
        v.startAnimation(animTranslate);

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
            String mensagem = getResources().getString(R.string.uSemInternet);
            // define o título
            builder.setTitle(atencao);
            // define a mensagem
            builder.setMessage(mensagem);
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

    /**
     * Startup step run once from the onCreate timer. An empty perguntas table triggers seeding of
     * the config row and the question sets, sound is switched on and the theme started. Every run
     * then resets campo4, reveals the menu, applies the column migrations, may show the rating
     * prompt and reconnects when google is "1".
     */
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
            reg.close();
            if (EncontrouRegistro == false) {
                // Cadastrar_Parametros must run before Salvar_Som and the later updates, since
                // they all target config row _id = 1.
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

            // Only SQLiteException is caught here, so a failure at this point or earlier leaves
            // the waiting panel shown.
            database.execSQL("update config set campo4 = '0' where _id = 1");
            PainelAguarde.setVisibility(View.GONE);
            PainelPrincipal.setVisibility(View.VISIBLE);
            // The migrations run before Avaliar and Conectado_Google because those select
            // qtde_jogos, ja_avaliou and google, which AtualizarBD, AtualizarBD2 and AtualizarBD6
            // add; on a database without them the selects fail and are only logged.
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
     * which is swallowed, so the step is repeatable. It also closes helper and replaces it and
     * database with a fresh writable handle. The same holds for AtualizarBD2 through AtualizarBD8.
     */
    private void AtualizarBD() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN qtde_jogos text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Adds ja_avaliou, which Avaliar reads and Ja_Avaliou sets.
     */
    private void AtualizarBD2() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN ja_avaliou text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD3() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN partidas text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD4() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN ganhou_moedas_exibir text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD5() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN moedas text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Adds google, the sign-in flag read by Conectado_Google and written by Salvar_Google.
     */
    private void AtualizarBD6() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN google text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD7() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN remover_anuncios text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    private void AtualizarBD8() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            String generalSQL = "ALTER TABLE config ADD COLUMN ganhou_moedas text";
            database.execSQL(generalSQL);
        } catch (SQLiteException e) {
        }
    }

    /**
     * Returns true only when the google column of config row 1 is "1"; null counts as "0". A
     * SQLiteException, as on a database where the column has not been added yet, is logged and the
     * result stays false.
     */
    private Boolean Conectado_Google() {
        Boolean retorno = false;

        try {

            String query = "select google from config where _id = 1";
            Cursor cursor = database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String Valor;

                    if (cursor.isNull(0) == true) {
                        Valor = "0";
                    } else {
                        Valor = cursor.getString(0);
                    }

                    if (Valor.equals("1")) {

                        retorno = true;
                        break;
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (SQLiteException e) {
            Log.i("Erro campo google.", e.toString());
        }

        return retorno;

    }

    /**
     * Prompts for a rating when qtde_jogos of row 1 is at least 8 and ja_avaliou is not "1".
     * Example: "8" and null gives the prompt, "7" gives none. A value that is not a number throws
     * NumberFormatException, which the outer catch logs.
     */
    private void Avaliar() {

        try {

            String query = "select qtde_jogos,ja_avaliou from config where _id = 1";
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
                    if ((!ja_avaliou.equals("1")) && (AvaliarAgora)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MainActivity.this);

                        String titulo = getResources().getString(
                                R.string.uAvaliarUsuario);
                        // define o título
                        builder.setTitle(titulo);

                        String mensagem = getResources().getString(
                                R.string.uAvaliarUsuario2);

                        // define a mensagem
                        builder.setMessage(mensagem);

                        String sim = getResources().getString(R.string.uSim);
                        String nao = getResources().getString(R.string.uNao);

                        // define um botão como positivo
                        builder.setPositiveButton(sim,
                                new DialogInterface.OnClickListener() {
                                    // Ja_Avaliou is only reached when startActivity succeeds; if
                                    // it throws, the flag stays unset and the prompt can return on
                                    // a later launch.
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        try {
                                            Intent intent = new Intent(
                                                    Intent.ACTION_VIEW);
                                            intent.setData(Uri
                                                    .parse("market://details?id=com.brirovio.perguntasdematematica"));
                                            startActivity(intent);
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

                                        // Declining also marks the app as rated, so either answer
                                        // stops the prompt on later launches.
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
            cursor.close();

        } catch (Exception e) {
            Log.i("Erro avaliar. Motivo: ", e.toString());
        }

    }

    /**
     * Closes the old handle, opens a fresh writable one and replaces database before writing the
     * flag.
     */
    private void Ja_Avaliou() {
        try {
            helper.close();
            helper = new DbHelper(MainActivity.this);
            database = helper.getWritableDatabase();
            database.execSQL("update config set ja_avaliou = '1'"
                    + " where _id = 1");
        } catch (Exception e) {
            Log.i("Erro avaliar. Motivo: ", e.toString());
        }
    }

    /**
     * Creates config row 1, which every config read and update targets. Empty strings leave sound
     * off, because Buscar_Som_Atual only plays on "1". If the row already exists, the insert fails
     * with a SQLiteException, which is only logged.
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

    /**
     * True when the active network is connected; Conquistas and Ranking need it.
     */
    public boolean verificaConexao() {
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Inserts one mathematics ('M') question of level tipo; certa is the number of the right
     * answer, 1 to 4. The values are bound, never spliced into the SQL.
     */
    private void Inserir_Pergunta(String tipo, String pergunta, String resp1, String resp2,
            String resp3, String resp4, String certa) {
        try {
            database.execSQL("insert into perguntas (pergunta,resp1,resp2,resp3,resp4,certa,tipo,flag,ja_foi,materia)"
                    + " values (?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { pergunta, resp1, resp2, resp3, resp4, certa, tipo, "0", "0", "M" });
        } catch (SQLiteException e) {
            Log.i("Erro pergunta.", e.toString());
        }
    }

    /**
     * Each Cadastrar_Perguntas method inserts five questions with one tipo value. Here 2 + 3 lists
     * 4, 5, 6, 7 with certa "2", the second answer, 5.
     */
    public void Cadastrar_Perguntas_1000() {
        Inserir_Pergunta("1000", "Quanto é 2 + 3?", "4", "5", "6", "7", "2");
        Inserir_Pergunta("1000", "Quanto é 4 x 2?", "6", "10", "8", "12", "3");
        Inserir_Pergunta("1000", "Quanto é 9 - 4?", "5", "4", "6", "3", "1");
        Inserir_Pergunta("1000", "Quanto é 3 x 3?", "6", "12", "8", "9", "4");
        Inserir_Pergunta("1000", "Quanto é 7 + 6?", "12", "14", "13", "11", "3");
    }

    /**
     * Second set; 6 x 7 lists 36, 48, 42, 49 with certa "3", which picks 42.
     */
    public void Cadastrar_Perguntas_2000() {
        Inserir_Pergunta("2000", "Quanto é 15 + 27?", "41", "42", "43", "32", "2");
        Inserir_Pergunta("2000", "Quanto é 6 x 7?", "36", "48", "42", "49", "3");
        Inserir_Pergunta("2000", "Quanto é 50 - 18?", "32", "28", "22", "38", "1");
        Inserir_Pergunta("2000", "Quanto é 36 ÷ 4?", "8", "6", "12", "9", "4");
        Inserir_Pergunta("2000", "Quanto é 8 x 5?", "45", "40", "35", "13", "2");
    }

    /**
     * Third set; 12 x 11 has certa "2", pointing at 132.
     */
    public void Cadastrar_Perguntas_3000() {
        Inserir_Pergunta("3000", "Quanto é 12 x 11?", "121", "132", "122", "144", "2");
        Inserir_Pergunta("3000", "Quanto é 144 ÷ 12?", "11", "14", "12", "13", "3");
        Inserir_Pergunta("3000", "Quanto é 125 + 375?", "400", "450", "490", "500", "4");
        Inserir_Pergunta("3000", "Quanto é o dobro de 37?", "74", "64", "84", "72", "1");
        Inserir_Pergunta("3000", "Quanto é 1000 - 456?", "644", "544", "546", "554", "2");
    }

    /**
     * Fractions and decimals; 1/2 + 1/4 has certa "2", pointing at 3/4.
     */
    public void Cadastrar_Perguntas_4000() {
        Inserir_Pergunta("4000", "Quanto é 1/2 + 1/4?", "2/6", "3/4", "1/3", "2/4", "2");
        Inserir_Pergunta("4000", "Quanto é a metade de 3/5?", "3/10", "6/5", "3/2", "1/5", "1");
        Inserir_Pergunta("4000", "Quanto é 2/3 de 18?", "6", "9", "12", "27", "3");
        Inserir_Pergunta("4000", "Quanto é 0,5 + 0,25?", "0,30", "0,7", "0,525", "0,75", "4");
        Inserir_Pergunta("4000", "Quanto é 25 x 4 x 3?", "300", "250", "350", "400", "1");
    }

    /**
     * Percentages and discounts; 15% off 200 leaves 170, the second answer, hence certa "2".
     */
    public void Cadastrar_Perguntas_5000() {
        Inserir_Pergunta("5000", "Quanto é 10% de 250?", "2,5", "25", "250", "0,25", "2");
        Inserir_Pergunta("5000", "Quanto é 25% de 80?", "25", "40", "20", "8", "3");
        Inserir_Pergunta("5000", "Quanto é 3/4 - 1/3?", "5/12", "2/7", "1/12", "7/12", "1");
        Inserir_Pergunta("5000", "Um produto de R$ 200 tem 15% de desconto. Qual o novo preço?", "R$ 185", "R$ 170", "R$ 30", "R$ 175", "2");
        Inserir_Pergunta("5000", "Quanto é 1,2 x 0,5?", "6", "0,06", "1,7", "0,6", "4");
    }

    /**
     * Powers; 2 to the 5th is 32, the third answer, hence certa "3".
     */
    public void Cadastrar_Perguntas_6000() {
        Inserir_Pergunta("6000", "Quanto é 2 elevado a 5?", "10", "25", "32", "64", "3");
        Inserir_Pergunta("6000", "Quanto é 3 ao cubo?", "9", "27", "6", "81", "2");
        Inserir_Pergunta("6000", "Quanto é 10 elevado a 4?", "1000", "40", "10000", "100000", "3");
        Inserir_Pergunta("6000", "Quanto é 5² + 12²?", "169", "144", "289", "119", "1");
        Inserir_Pergunta("6000", "Quanto é 7² - 4²?", "9", "11", "3", "33", "4");
    }

    /**
     * Roots; √49 + √16 = 7 + 4 = 11, the first answer, hence certa "1".
     */
    public void Cadastrar_Perguntas_7000() {
        Inserir_Pergunta("7000", "Qual é a raiz quadrada de 81?", "8", "9", "7", "18", "2");
        Inserir_Pergunta("7000", "Qual é a raiz quadrada de 169?", "12", "14", "13", "16", "3");
        Inserir_Pergunta("7000", "Qual é a raiz cúbica de 64?", "8", "4", "16", "6", "2");
        Inserir_Pergunta("7000", "Quanto é √49 + √16?", "11", "65", "√65", "13", "1");
        Inserir_Pergunta("7000", "Quanto é √(9 x 16)?", "25", "144", "7", "12", "4");
    }

    /**
     * Linear equations; 5x + 3 = 2x + 18 gives 3x = 15, x = 5, the second answer.
     */
    public void Cadastrar_Perguntas_8000() {
        Inserir_Pergunta("8000", "Se x + 7 = 15, quanto vale x?", "22", "8", "7", "9", "2");
        Inserir_Pergunta("8000", "Se 3x = 27, quanto vale x?", "9", "24", "81", "30", "1");
        Inserir_Pergunta("8000", "Se 2x - 5 = 11, quanto vale x?", "3", "6", "8", "16", "3");
        Inserir_Pergunta("8000", "Se x / 4 = 6, quanto vale x?", "1,5", "10", "2", "24", "4");
        Inserir_Pergunta("8000", "Se 5x + 3 = 2x + 18, quanto vale x?", "3", "5", "7", "21", "2");
    }

    /**
     * Mixed steps; 20% of 1000 is 200 and 15% of that is 30, the first answer.
     */
    public void Cadastrar_Perguntas_9000() {
        Inserir_Pergunta("9000", "Quanto é 15% de 20% de 1000?", "30", "35", "300", "3", "1");
        Inserir_Pergunta("9000", "Quanto é 2 elevado a 10?", "512", "1024", "2048", "100", "2");
        Inserir_Pergunta("9000", "Se 4x + 2 = 3(x + 5), quanto vale x?", "17", "3", "13", "7", "3");
        Inserir_Pergunta("9000", "Quanto é (2/3) x (9/4)?", "11/7", "3/2", "6/12", "8/27", "2");
        Inserir_Pergunta("9000", "Um valor de R$ 400 aumentou 25%. Qual o novo valor?", "R$ 425", "R$ 450", "R$ 525", "R$ 500", "4");
    }

    /**
     * Last set; 2x + y = 10 and x - y = 2 add up to 3x = 12, so x = 4, the third answer, hence
     * certa "3".
     */
    public void Cadastrar_Perguntas_10000() {
        Inserir_Pergunta("10000", "Quanto é √(2⁴ x 3²)?", "12", "36", "6", "72", "1");
        Inserir_Pergunta("10000", "Se x² = 196 e x > 0, quanto vale x?", "13", "14", "16", "98", "2");
        Inserir_Pergunta("10000", "Se 2x + y = 10 e x - y = 2, quanto vale x?", "2", "3", "4", "6", "3");
        Inserir_Pergunta("10000", "Quanto é 3⁴ - 2⁶?", "15", "17", "19", "145", "2");
        Inserir_Pergunta("10000", "Quanto é 40% de 3/4 de 200?", "50", "80", "75", "60", "4");
    }

}
