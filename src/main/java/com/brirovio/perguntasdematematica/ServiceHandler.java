/*
 * Opens a connection to the given address, reads the whole response body into memory in 4096-byte
 * chunks and decodes it as UTF-8. Any IOException, a timeout included, is logged and turned into a
 * null result.
 */
package com.brirovio.perguntasdematematica;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes an HTTP request to the ranking server and returns the body, or null when nothing answers.
 */
public class ServiceHandler {
	// The screens only ever ask for method 1, a GET.
	public final static int GET = 1;

	public String makeServiceCall(String url, int method) {
		HttpURLConnection conexao = null;
		try {
			conexao = (HttpURLConnection) new URL(url).openConnection();
			conexao.setRequestMethod("GET");
			// Connecting and reading each give up after 15 seconds, which surfaces as an
			// IOException.
			conexao.setConnectTimeout(15000);
			conexao.setReadTimeout(15000);
			InputStream entrada = conexao.getInputStream();
			ByteArrayOutputStream saida = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int lidos;
			while ((lidos = entrada.read(buffer)) != -1) {
				saida.write(buffer, 0, lidos);
			}
			entrada.close();
			return saida.toString("UTF-8");
		} catch (IOException e) {
			Log.i("Erro conexão.", e.toString());
			return null;
		} finally {
			if (conexao != null) {
				// Runs on both the success path and the error path, so the connection is always
				// released.
				conexao.disconnect();
			}
		}
	}
}
