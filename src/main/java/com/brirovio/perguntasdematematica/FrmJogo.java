/*
 * Runs one quiz game. onCreate reads the player's name and the eight subject codes from the
 * intent, opens the database and reads the timer setting, then Proxima_Pergunta draws, marks and
 * shows a question for the current round. Responder compares the tapped button with the stored
 * right answer, then either adds the round's value and draws again or hands over to Fim_Jogo,
 * which the countdown also calls when it runs out. Fim_Jogo stops the timer, locks the buttons,
 * records the score and the game count, and shows a dialog whose OK finishes the activity. All
 * these steps share the open database, the round number, the score and the answer fields.
 */
package com.brirovio.perguntasdematematica;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The game: ten rounds worth 1000 to 10000, one question of the chosen subjects each. A right
 * answer adds the round's value; a wrong one, or the time running out, ends the game.
 */
public class FrmJogo extends Activity {

	/**
	 * These are the intent extra keys for the subjects. Their order fixes the order of the bound
	 * arguments, and the eight placeholders in the queries below must match the array's length.
	 */
	private static final String[] CATEGORIAS = new String[] { "variedades", "portugues",
			"matematica", "ingles", "historia", "geografia", "espanhol", "ciencias" };
	/**
	 * A right answer in this round wins the game instead of drawing another question.
	 */
	private static final int ULTIMA_RODADA = 10;

	DbHelper helper;
	private SQLiteDatabase database;
	private String[] materias = new String[CATEGORIAS.length];
	private String jogador;
	/**
	 * Starts at 1. The round times 1000 gives both the question level (tipo) and the points a
	 * right answer adds.
	 */
	private int rodada = 1;
	private int pontos = 0;
	/**
	 * Position 1 to 4 of the right answer among the buttons, read from the question's certa
	 * column.
	 */
	private int certa;
	/**
	 * Text of the right answer, kept so the losing dialog can show it.
	 */
	private String resposta_certa;
	private boolean usar_tempo = false;
	/**
	 * Set only while a countdown runs and null otherwise, which Parar_Tempo relies on.
	 */
	private CountDownTimer timer;

	private TextView txtPergunta;
	private TextView txtValor;
	private TextView txtPontos;
	private TextView txtTempo;
	private Button[] botoes;
	private AlertDialog alerta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.frmjogo);

		helper = new DbHelper(this);
		// Kept open for the activity's whole life and closed in onDestroy.
		database = helper.getWritableDatabase();

		for (int i = 0; i < CATEGORIAS.length; i++) {
			materias[i] = getIntent().getStringExtra(CATEGORIAS[i]);
		}
		jogador = getIntent().getStringExtra("jogador");

		txtPergunta = (TextView) findViewById(R.id.txtPergunta);
		txtValor = (TextView) findViewById(R.id.txtValor);
		txtPontos = (TextView) findViewById(R.id.txtPontos);
		txtTempo = (TextView) findViewById(R.id.txtTempo);
		botoes = new Button[] { (Button) findViewById(R.id.btnResp1), (Button) findViewById(R.id.btnResp2),
				(Button) findViewById(R.id.btnResp3), (Button) findViewById(R.id.btnResp4) };

		// Read only once here, so a settings change affects only games started afterwards.
		usar_tempo = Buscar_Tempo();
		txtTempo.setVisibility(usar_tempo ? View.VISIBLE : View.GONE);
		// The first question is drawn only after the views and the timer setting are ready,
		// because drawing fills the views and may start the countdown.
		Proxima_Pergunta();
	}

	/** True when config campo1 of row 1 is "1" (the "Tempo" box of FrmConfig). */
	private boolean Buscar_Tempo() {
		try {
			Cursor cursor = database.rawQuery("select campo1 from config where _id = 1", null);
			// With no config row the result is false, the same as an unchecked box.
			if (cursor.moveToFirst()) {
				return "1".equals(cursor.getString(0));
			}
		} catch (SQLiteException e) {
			// A query error is logged and treated as timer off.
			Log.i("Erro buscar tempo.", e.toString());
		}
		return false;
	}

	/** tipo, then the eight subject codes, as bound arguments for the queries below. */
	private String[] Argumentos(String tipo) {
		String[] args = new String[materias.length + 1];
		args[0] = tipo;
		// The subjects follow tipo, so args[1] to args[8] bind the eight in-list placeholders in
		// CATEGORIAS order.
		System.arraycopy(materias, 0, args, 1, materias.length);
		return args;
	}

	private Cursor Sortear(String tipo) {
		// Picks one random unasked question of the level among the chosen subjects, and the cursor
		// is empty when none is left. Proxima_Pergunta reads the columns by index: 0 is _id, 1 the
		// question, 2 to 5 the answers and 6 certa.
		return database.rawQuery("select _id,pergunta,resp1,resp2,resp3,resp4,certa from perguntas"
				+ " where tipo = ? and materia in (?,?,?,?,?,?,?,?) and ja_foi = '0'"
				+ " order by random() limit 1", Argumentos(tipo));
	}

	/** Draws a question of this round's level that has not been asked yet and shows it. */
	private void Proxima_Pergunta() {
		// Round 3, for example, gives tipo "3000".
		String tipo = String.valueOf(rodada * 1000);
		Cursor cursor = Sortear(tipo);
		if (!cursor.moveToFirst()) {
			// Every question of the level was asked: they all go back into the draw.
			database.execSQL("update perguntas set ja_foi = '0'"
					+ " where tipo = ? and materia in (?,?,?,?,?,?,?,?)", Argumentos(tipo));
			// Second draw after the reset. If it is still empty, the level has no question at all
			// for these subjects.
			cursor = Sortear(tipo);
			if (!cursor.moveToFirst()) {
				// In that case nothing new is shown or timed, and the previous screen stays as it
				// was.
				return;
			}
		}
		// Marked as asked at once, so later draws skip it until the level runs out and is reset.
		database.execSQL("update perguntas set ja_foi = '1' where _id = ?", new Object[] { cursor.getLong(0) });
		txtPergunta.setText(cursor.getString(1));
		for (int i = 0; i < botoes.length; i++) {
			// Columns 2 to 5 hold resp1 to resp4, one per button in order.
			botoes[i].setText(cursor.getString(2 + i));
		}
		certa = Integer.parseInt(cursor.getString(6));
		// Column 1 + certa is the right answer: certa 1 gives column 2 (resp1), and certa 4 gives
		// column 5 (resp4).
		resposta_certa = cursor.getString(1 + certa);
		txtValor.setText("Valendo: " + (rodada * 1000));
		txtPontos.setText("Pontos: " + pontos);
		Iniciar_Tempo();
	}

	private void Iniciar_Tempo() {
		// Cancels any running countdown first, so two timers never run at once and an old one
		// cannot end the game.
		Parar_Tempo();
		if (usar_tempo) {
			txtTempo.setText("Tempo: 30");
			timer = new CountDownTimer(30000, 1000) {
				@Override
				public void onTick(long restante) {
					// Rounds up to whole seconds: 29001 ms left shows 30, and 28500 ms shows 29.
					txtTempo.setText("Tempo: " + ((restante + 999) / 1000));
				}

				@Override
				public void onFinish() {
					txtTempo.setText("Tempo: 0");
					// Running out of time counts as a loss.
					Fim_Jogo(false);
				}
			};
			timer.start();
		}
	}

	private void Parar_Tempo() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** Bound to the four answer buttons; the tapped one's place (1 to 4) is compared with certa. */
	public void Responder(View view) {
		// Stays 0 if the view is none of the four buttons. Since 0 never equals certa, that counts
		// as a wrong answer.
		int escolhida = 0;
		for (int i = 0; i < botoes.length; i++) {
			if (botoes[i] == view) {
				escolhida = i + 1;
			}
		}
		if (escolhida != certa) {
			Fim_Jogo(false);
		} else {
			// The round's value is added before the win check, so winning all ten rounds gives
			// 1000 + 2000 + ... + 10000 = 55000.
			pontos += rodada * 1000;
			if (rodada == ULTIMA_RODADA) {
				Fim_Jogo(true);
			} else {
				rodada++;
				Proxima_Pergunta();
			}
		}
	}

	/** Saves the score and the game count, then shows the end dialog, whose OK closes the game. */
	private void Fim_Jogo(boolean ganhou) {
		// Stopped first so the countdown cannot call Fim_Jogo a second time while the dialog is
		// up.
		Parar_Tempo();
		for (Button botao : botoes) {
			// Disabled so no further tap reaches Responder after the game has ended.
			botao.setEnabled(false);
		}
		// The score is saved before the dialog appears, so it is stored even if the dialog is
		// never answered.
		Salvar_Pontos();
		String mensagem;
		if (ganhou) {
			mensagem = "Parabéns, você ganhou!\nPontos: " + pontos;
		} else {
			mensagem = "Você perdeu! A resposta certa era: " + resposta_certa + "\nPontos: " + pontos;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ganhou ? "Você ganhou!" : "Fim de jogo");
		builder.setMessage(mensagem);
		// Not cancelable, so only OK closes it, and OK finishes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		alerta = builder.create();
		alerta.show();
	}

	private void Salvar_Pontos() {
		try {
			// The date is kept as an eight-digit number, year then month then day, so a later day
			// is always a larger number.
			String data = new SimpleDateFormat("yyyyMMdd").format(new Date());
			database.execSQL("insert into ranking (jogador,pontos,data) values (?,?,?)",
					new Object[] { jogador, pontos, Integer.parseInt(data) });
			// ifnull makes a missing count start from 0, so the first game stores 1.
			database.execSQL("update config set qtde_jogos = ifnull(qtde_jogos, 0) + 1 where _id = 1");
		} catch (SQLiteException e) {
			// A write error is only logged, and the end dialog still shows.
			Log.i("Erro salvar pontos.", e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled before the database closes, so a late onFinish cannot try to write to it.
		Parar_Tempo();
		database.close();
	}
}
